/*
 * One entry, holding its "valoare" number as the id and its display name.
 */
package ro.m.ghidurban.DB;

public class ConsPeriodsDataRow {
  public int id = 0;
  public String name = null;

  public ConsPeriodsDataRow() {}

  public ConsPeriodsDataRow(int id, String name) {
    this.id = id;
    this.name = name;
  }
}
