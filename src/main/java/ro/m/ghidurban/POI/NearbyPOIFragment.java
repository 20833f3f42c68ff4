/*
 * Lists points of interest near Vars.userLat and Vars.userLng, fetched from a web service that
 * receives the position and Vars.metersArroundUserLocation as its radius. Every resume schedules
 * loadData. loadData empties the visible list, shows a delayed loader and sends one tagged GET.
 * The answer is parsed into lastData, sorted by distance and published in Vars.nearbyPOI, then
 * shown through one POIAdapter that is created on the first render and only notified afterwards.
 * After each render, a 10-second loop on hdl re-sorts the rows as the position changes, or reloads
 * once the move exceeds the radius. onStop ends the loop, clears hdl and cancels the request held
 * under reqObjTag.
 */
package ro.m.ghidurban.POI;

import a.HttpReq;
import a.HttpRsp;
import a.L;
import a.Loc;
import a.U;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.m.ghidurban.FragmentBase;
import ro.m.ghidurban.MainActivity;
import ro.m.ghidurban.Others.Settings;
import ro.m.ghidurban.R;
import ro.m.ghidurban.Vars;

// afiseaza lista locatiilor POI apropiate de locatia curenta

public class NearbyPOIFragment extends ListFragment implements FragmentBase {

    /**
     * Base address; loadData appends the gpslat, gpslong and raza query parameters.
     */
    private final String         dataUrl               = "http://api.example/ghid_urban_ws/nearby_poi.php";
    /**
     * Compared only by identity, this tag lets HttpReq.cancel find this fragment's requests.
     */
    private Object               reqObjTag             = new Object();
    /**
     * One list for the fragment's whole life: loadData clears it, buildData appends to it, the
     * adapter is built on it and Vars.nearbyPOI points to it, so refilling it in place keeps all
     * of them in step.
     */
    private ArrayList<POIRowData>    lastData              = new ArrayList<>();
    private POIAdapter           adapter               = null;
    private View                 rootView              = null;
    private MainActivity         mainActivity          = null;
    private boolean              isLoaderNeeded        = false;
    /**
     * Carries the resume and reload delays and the 10-second loop, so onStop can clear them with
     * one call.
     */
    private Handler              hdl                   = new Handler();

    // la 10 secunde recalculeaza locatia posibil modificata (mai mult de 50 de metri)
    // determinand daca trebuie reordonate sau daca trebuie sa reincarce datele
    private Runnable             hdlRun                = new Runnable() {
            @Override
            public void run() {
                callAutoRedraw(false);
            }
    };

    /**
     * Coordinates of the last request; callAutoRedraw measures movement from here, and a re-sort
     * leaves them unchanged.
     */
    private double lastLat                  = 0;
    private double lastLng                  = 0;
    /**
     * Reset to 0 on each reload, so the first re-sort after a load needs a change of more than 50
     * from the load point.
     */
    private int    lastSortMetersDiff       = 0; // distanta la care au fost ordonate datele



    public NearbyPOIFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nearby_poi_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        L.trace("NearbyPOIFragment.onResume");

        // Every resume, the first included, reloads after 200 ms, so coming back to this fragment
        // always fetches fresh rows.
        hdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 200);

    }

    @Override
    public void onStop() {
        super.onStop();
        L.trace("NearbyPOIFragment.onStop");
        stopAutoRedraw();
        // Pending loads and requests are dropped too; onResume loads again.
        hdl.removeCallbacksAndMessages(null);
        HttpReq.cancel(reqObjTag);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (U.isClickPermited()) {
            showDetails(position);
        }
    }

    //--------------------- intreface
    public void setParams() {
    }
    public void reloadData() {
        hdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 200);
    }
    /**
     * Redraws the rows already held without sending a request; before the first render there is no
     * adapter and nothing happens.
     */
    public void redrawData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    public boolean onBackPressed() { return false; }
    public void onReloadData() {}

    //-------------------- cere de la server locatiile apropiate si reconstruieste datele
    private void loadData() {
        // When an adapter exists, clearing and notifying empties the visible list for the duration
        // of the request instead of leaving old rows on screen.
        if (adapter != null) {
            lastData.clear();
            adapter.notifyDataSetChanged();
        }
        hideNoDataMsg();
        hideLocationDisabledMsg();
        showLoader();

        // These become both the query position and the reference for callAutoRedraw's movement
        // checks.
        lastLat = Vars.userLat;
        lastLng = Vars.userLng;

        // Example: at 45.5, 25.25 with a radius of 1000, the query is
        // ?gpslat=45.5&gpslong=25.25&raza=1000; the doubles use Java's default string form.
        String url = dataUrl + "?gpslat=" + lastLat + "&gpslong=" + lastLng + "&raza=" + Vars.metersArroundUserLocation;
        // reqObjTag groups this fragment's requests under one tag; a pending one is dropped, so
        // only this answer fills the list. The callback runs hideLoader, buildData and renderData
        // in that order, so the loader is hidden before the empty check.
        HttpReq.cancel(reqObjTag);
        HttpReq.get(url, reqObjTag, new HttpRsp() {
            @Override
            public void onRsp(String text) {
                hideLoader();
                buildData(lastData, text);
                renderData();
            }
        });
    }

    //--------------------- parseaza json-ul si construieste datele
    private void buildData(ArrayList<POIRowData> d, String jsonText) {
        // A null body adds nothing, so lastData stays empty and renderData shows one of the two
        // messages.
        if (jsonText != null) {
            // If parsing fails part-way, the rows added so far stay, but the sort and the Vars
            // update are skipped.
            try {
                JSONArray arr = new JSONArray(jsonText);
                int arrLen = arr.length();
                JSONObject o;
                POIRowData r;
                for (int i = 0; i < arrLen; i++) {
                    o = arr.getJSONObject(i);

                    r = new POIRowData();
                    // Missing keys fall back to 0 or an empty string; a row without coordinates
                    // therefore sits at 0,0, and its distance is measured from there.
                    r.id = o.optInt("id", 0);
                    r.name = o.optString("name_" + Settings.getLangCode(), "").trim();
                    r.address = o.optString("address" + (Settings.isEn() ? "_en" : ""), "").trim();
                    r.photo = o.optString("photo_tn", "").trim();
                    r.gpslat = o.optDouble("gpslat", 0);       // pentru localizare
                    r.gpslong = o.optDouble("gpslong", 0);     // pentru localizare
                    // Kept as an int; both the sort below and callAutoRedraw's re-sort order rows
                    // by this value.
                    r.calculatedMetersDistance = Loc.calculateMetersDiff(r.gpslat, r.gpslong);


                    // Any photo value shorter than 20 characters, including an empty one, is
                    // replaced by the default picture address.
                    if (r.photo.length() < 20) {
                        r.photo = "http://api.example/ghid_urban_ws/default_picture/default_picture.png";
                    }

                    d.add(r);
                }
                // sorteaza dupa distantele la care se afla
                Collections.sort(d, new Comparator<POIRowData>() {
                    @Override
                    public int compare(POIRowData l1, POIRowData l2) {
                        // Ascending by distance, returning only -1, 0 or 1.
                        int diff = l1.calculatedMetersDistance - l2.calculatedMetersDistance;
                        return (diff == 0 ? 0 : (diff < 0 ? -1 : 1));
                    }
                });

                // salveaza informatiile obtinute pentru reutilizare
                Vars.nearbyPOI = d;
                // Vars.nearbyPOI now refers to lastData itself, so later clears and re-sorts show
                // through it; the timestamp records when it was filled.
                Vars.lastModifTimeOfNearbyPOI = System.currentTimeMillis();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    //--------------------- reconstruieste datele
    private void renderData() {
        try {
            // The empty check runs after hideLoader, so a pending delayed loader cannot hide the
            // message shown here.
            if (lastData.size() == 0) {
                // show no results message
                if (mainActivity.isUserLocationDisabled()) {
                    showLocationDisabledMsg();
                }
                else {
                    showNoDataMsg();
                }
            }

            // Created once on lastData; later renders only notify it because lastData is refilled
            // in place.
            if (adapter == null) {
                adapter = new POIAdapter(getActivity().getApplicationContext(), R.layout.fragment_poi_list_row, lastData, mainActivity);
                adapter.setIsNearbyPOI(true);
                setListAdapter(adapter);
            }
            else {
                adapter.notifyDataSetChanged();
            }

            // Restarts the loop; the first pass only schedules the next check.
            startAutoRedraw();
        }
        catch (Exception ex) {
        }
    }
    private void startAutoRedraw() {
        stopAutoRedraw();
        callAutoRedraw(true);
    }
    /**
     * Runs every 10 seconds. A move beyond Vars.metersArroundUserLocation, as measured by
     * Loc.calculateMetersDiff from lastLat and lastLng, reloads the data without rescheduling,
     * because the next render restarts the loop. A smaller move that differs by more than 50 from
     * the value at the last sort recomputes each row's distance and sorts through the adapter.
     * Example with a radius of 500 and lastSortMetersDiff 0: a value of 40 does nothing, 60
     * re-sorts, and 520 reloads.
     */
    private void callAutoRedraw(boolean isFirstTime) {
        boolean isPostDelayedActive = true;
        // 1. verifica daca s-a modificat geo locatia
        //   -- daca da: a. se schimba lat/lng curente
        //              b. se reordoneaza datele
        //   -- daca nu: nu se reordoneaza datele
        // adapter poate fi null, daca nu s-au putut primi locatii
        if (!isFirstTime && adapter != null && (lastLat != Vars.userLat || lastLng != Vars.userLng)) {
            int metersDiff = Loc.calculateMetersDiff(lastLat, lastLng);
            if (metersDiff > Vars.metersArroundUserLocation) {
                lastLat = Vars.userLat;
                lastLng = Vars.userLng;
                lastSortMetersDiff = 0;
                // The reload's own render schedules the next check, so none is posted here.
                isPostDelayedActive = false;
                stopAutoRedraw();
                loadData();
            }
            else {
                int sortMetersDiff = metersDiff - lastSortMetersDiff;
                if (Math.abs(sortMetersDiff) > 50) {
                    lastSortMetersDiff = metersDiff;
                    int sizeOfLD = lastData.size();
                    double lat = Vars.userLat;
                    double lng = Vars.userLng;
                    POIRowData r;
                    for (int i = 0; i < sizeOfLD; i++) {
                        r = lastData.get(i);
                        r.calculatedMetersDistance = Loc.calculateMetersDiff(lat, lng, r.gpslat, r.gpslong);
                    }
                    adapter.sort(new Comparator<POIRowData>() {
                        @Override
                        public int compare(POIRowData l1, POIRowData l2) {
                            int diff = l1.calculatedMetersDistance - l2.calculatedMetersDistance;
                            return (diff == 0 ? 0 : (diff < 0 ? -1 : 1));
                        }
                    });
                }
            }
        }
        if (isPostDelayedActive) {
            hdl.postDelayed(hdlRun, 10000);
        }
    }
    private void stopAutoRedraw() {
        L.trace("stopAutoRedraw");
        hdl.removeCallbacks(hdlRun);
    }
    private void showDetails(int position) {
        try {
            POIRowData r = lastData.get(position);
            if(r != null){
                // Stores in Vars that details were opened from the nearby list and at which
                // position, then hands the POI id to the details fragment.
                Vars.isNearbyListing = true;
                Vars.lastClickedPOIPosition = position;

                mainActivity.getPOIDetailsFragment().setParams(r.id);
                mainActivity.showDetails();
            }
        }
        catch (Exception ex) {
        }
    }

    //-------------------- spinner vertical / gif
    private void showLoader() {
        isLoaderNeeded = true;
        // se afiseaza incarcatorul numai dupa 300 de millis
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoaderDelayed();
            }
        }, 300);
    }
    private void showLoaderDelayed() {
        // este chemata doar peste 300 de millis dar se afiseaza numai daca datele inca nu sunt reconstruite
        if (isLoaderNeeded) {
            ProgressBar contentLoader = (ProgressBar) rootView.findViewById(R.id.contentLoader);
            if (contentLoader != null) { contentLoader.setVisibility(View.VISIBLE); }
            hideNoDataMsg();
            hideLocationDisabledMsg();
        }
    }
    private void hideLoader() {
        isLoaderNeeded = false;
        ProgressBar contentLoader = (ProgressBar) rootView.findViewById(R.id.contentLoader);
        if (contentLoader != null) { contentLoader.setVisibility(View.GONE); }
    }

    // --------------------------- mesaaje de informare
    private void showNoDataMsg() {
        TextView t = (TextView) rootView.findViewById(R.id.noDataMsg);
        if (t != null) { t.setVisibility(View.VISIBLE); }
    }
    private void hideNoDataMsg() {
        TextView t = (TextView) rootView.findViewById(R.id.noDataMsg);
        if (t != null) { t.setVisibility(View.GONE); }
    }
    private void showLocationDisabledMsg() {
        TextView t = (TextView) rootView.findViewById(R.id.locationDisabledMsg);
        if (t != null) { t.setVisibility(View.VISIBLE); }
    }
    private void hideLocationDisabledMsg() {
        TextView t = (TextView) rootView.findViewById(R.id.locationDisabledMsg);
        if (t != null) { t.setVisibility(View.GONE); }
    }

};
