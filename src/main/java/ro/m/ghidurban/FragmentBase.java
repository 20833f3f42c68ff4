/*
 * Callbacks to reload data and handle back presses, reporting a boolean.
 */
package ro.m.ghidurban;

public interface FragmentBase {
	public void onReloadData();
	public boolean onBackPressed();
}
