/*
 * Holds one point of interest's id, name, address, photo, coordinates and distance in meters.
 */
package ro.m.ghidurban.POI;

public class POIRowData  
{
	public int id = 0;
	public String name = null;
	public String address = null;
	public String photo = null;
	public double gpslat = 0.0;
	public double gpslong = 0.0;
	public int calculatedMetersDistance = 0;
}
