/*
 * One entry, holding its "valoare" number as the id and its display name.
 */
package ro.m.ghidurban.DB;

public class RateingsDataRow {
  public int id = 0;
  public String name = null;

  public RateingsDataRow() {}

  public RateingsDataRow(int id, String name) {
    this.id = id;
    this.name = name;
  }
}
