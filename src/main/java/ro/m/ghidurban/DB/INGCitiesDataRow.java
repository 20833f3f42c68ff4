package ro.m.ghidurban.DB;

import java.util.ArrayList;

/**
 * One city with its id, name, county and locations; locations starts as an empty list, so it is
 * not null by default.
 */
public class INGCitiesDataRow {
  public String id = null;
  public String name = null;
  public String county = null;
  public ArrayList<INGLocationsDataRow> locations = new ArrayList<INGLocationsDataRow>();
}
