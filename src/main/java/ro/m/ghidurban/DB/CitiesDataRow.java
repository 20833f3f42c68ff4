/*
 * One city, holding a numeric id and English and Romanian names; the empty constructor lets
 * parsing fill the fields one at a time.
 */
package ro.m.ghidurban.DB;

public class CitiesDataRow {
  public int id = 0;
  public String name_en = null;
  public String name_ro = null;

  public CitiesDataRow() {}

  public CitiesDataRow(int id, String name_en, String name_ro) {
    this.id = id;
    this.name_en = name_en;
    this.name_ro = name_ro;
  }
}
