package ro.m.ghidurban.DB;

/**
 * One location from the ING data, holding a name, contact fields, boolean service flags and a map
 * position.
 */
public class INGLocationsDataRow {
  public String name = null;
  public String address = null;
  public String phone_f = null;
  public String fax_f = null;
  public String phone_j = null;
  public String fax_j = null;
  public String email = null;
  public String schedule = null;
  public boolean retail_pf = false;
  public boolean retail_pfa = false;
  public boolean retail_imm = false;
  public boolean wholesale_corp = false;
  public boolean wholesale_imm = false;
  public boolean self_bank = false;
  public boolean casierie = false;
  public boolean atm_24 = false;
  public boolean atm_ron = false;
  public boolean atm_euro = false;
  public double map_latitude = 0;
  public double map_longitude = 0;
  public int map_zoom_level = 0;
  public String type = null;
  public String id = null;
  /**
   * Set by ING.getLocationsByGPSCoord only for rows within range and kept until the next call
   * overwrites it; 0 before that.
   */
  public int calculatedMetersDistance = 0;
}
