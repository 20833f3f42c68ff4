/*
 * Process-wide mutable static state shared between screens: user position, nearby results, gallery
 * photo URLs, selection and vote bookkeeping, and two integer distances. Nothing here synchronizes
 * access itself.
 */
package ro.m.ghidurban;

import a.GAPILocation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import ro.m.ghidurban.DB.INGLocationsDataRow;
import ro.m.ghidurban.POI.POIRowData;

public class Vars {

	public static Object globalSyncObj = new Object();



    public static double userLat = 0;
    public static double userLng = 0;
    public static String userTitle="My userLocation";




    public static ArrayList<POIRowData> nearbyPOI = null;
    public static long lastModifTimeOfNearbyPOI = 0;
    /**
     * Initialized empty rather than null, so PhotosGalleryActivity can read its size before
     * anything is added.
     */
    public static List<String> detailsPhotosUrls = new ArrayList<String>();

    public static boolean isNearbyListing = true;
    public static int lastClickedPOIPosition = -1;
    public static POIRowData lastClickedPOIRowData = null;

    public static GAPILocation userLocation=null;

    public static long lastTimeOfShowLocationDisableMsg = 0l;

    /**
     * A Hashtable, so single puts and gets are synchronized and null keys or values are rejected.
     */
    public static Hashtable<Integer,Boolean> votedPOIsIds = new Hashtable<Integer,Boolean>();

    public static int selectedPageIdx = 0;

    public static ArrayList<INGLocationsDataRow> nearbyATMLocations=null;

    public static int metersArroundUserLocation=500;
    public static int ingMetersArroundUserLocation=1000;
}
