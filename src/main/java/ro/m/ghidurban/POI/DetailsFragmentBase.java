/*
 * Interface for details fragments taking parameters and a start-loading delay in milliseconds.
 */
package ro.m.ghidurban.POI;

public interface DetailsFragmentBase {

	public void setParams();
	public void setStartLoadingDelay(long millis);

}
