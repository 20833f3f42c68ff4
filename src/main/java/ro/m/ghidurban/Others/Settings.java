/*
 * Holds the app's language code and nearby-zone radius in static fields, backed by the preferences
 * of the activity passed to init. init must run first, since every method except getLangCode and
 * isEn reads mainActivity. The radius is copied into the two Vars fields each time it is set or
 * read, so reading it also refreshes them.
 */
package ro.m.ghidurban.Others;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import ro.m.ghidurban.Vars;

public class Settings {

	private static Activity mainActivity = null;
	private static String langCode = "ro";
	private static boolean isLangEn = true;

	public static void init(Activity activity) {
		mainActivity = activity;
		SharedPreferences settings = mainActivity.getPreferences(Context.MODE_PRIVATE);
		// The stored code, default ro, is lowercased and decides isLangEn; the call below loads
		// the saved radius into Vars at startup.
		langCode = settings.getString("SettingsL", langCode).toLowerCase();
		isLangEn = langCode.equalsIgnoreCase("en");
		getNearbyZoneRadius();
	}

	public static void setLangCode(String lang) {
		langCode = lang.trim().toLowerCase();
		isLangEn = lang.equalsIgnoreCase("en");
		SharedPreferences settings = mainActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("SettingsL", langCode);
		editor.commit();
	}

	public static String getLangCode() {
		return langCode;
	}

	public static boolean isEn() {
		return isLangEn;
	}

	public static void setNearbyZoneRadius(int meters) {
		// Clamps to 100 through 3000 metres, so 50 becomes 100 and 5000 becomes 3000, before the
		// value is published and saved.
		if (meters < 100) {
			meters = 100;
		}
		if (meters > 3000) {
			meters = 3000;
		}
		Vars.metersArroundUserLocation = meters;
		Vars.ingMetersArroundUserLocation = meters;
		SharedPreferences settings = mainActivity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("SettingsNZR", meters);
		editor.commit();
	}

	public static int getNearbyZoneRadius() {
		SharedPreferences settings = mainActivity.getPreferences(Context.MODE_PRIVATE);
		// Not clamped on read; with nothing saved it returns 1000.
		int meters = settings.getInt("SettingsNZR", 1000);
		Vars.metersArroundUserLocation = meters;
		Vars.ingMetersArroundUserLocation = meters;
		return meters;
	}

}
