package ro.m.ghidurban.DB;

/**
 * A city name paired with its index in the ING data list, so the index survives sorting.
 */
public class INGCitiesOrderedDataRow {
  public String name = null;
  public int pos = 0;

  public INGCitiesOrderedDataRow(String name, int pos) {
    this.name = name;
    this.pos = pos;
  }
}
