/*
 * Shows the ING locations near the coordinates in Vars.userLat and Vars.userLng as a list, and
 * keeps them in order as those coordinates change. loadData shows a delayed loader and hands off
 * to loadData2, which polls every 750 ms until ING reports its data as loaded, then fetches rows
 * for the current coordinates, publishes them in Vars.nearbyATMLocations and renders them. Each
 * render installs a new adapter and starts a 10-second loop on hdl. The loop either re-sorts the
 * rows by fresh distances or reloads everything once the move exceeds
 * Vars.metersArroundUserLocation. All delayed work except the loader shares hdl, so clearing it in
 * onStop ends polling, pending loads and the loop together.
 */
package ro.m.ghidurban.POI;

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
import java.util.Comparator;

import ro.m.ghidurban.DB.ING;
import ro.m.ghidurban.DB.INGLocationsDataRow;
import ro.m.ghidurban.FragmentBase;
import ro.m.ghidurban.MainActivity;
import ro.m.ghidurban.R;
import ro.m.ghidurban.Vars;

public class NearbyINGFragment extends ListFragment implements FragmentBase {

    private ArrayList<INGLocationsDataRow> data      = null;
    private INGLocationsAdapter            adapter   = null;
    private View                           rootView  = null;
    private MainActivity                   mainActivity = null;
    /**
     * Stays true while a load is under way; the delayed loader only appears if this is still true
     * 300 ms later.
     */
    private boolean                        isLoaderNeeded = false;
    /**
     * One handler carries the resume delay, reloadData, the 750 ms data wait and the 10-second
     * loop, so one removeCallbacksAndMessages call cancels all of them.
     */
    private Handler                        hdl       = new Handler();

    // la 10 secunde recalculeaza locatia posibil modificata (mai mult de 50 de metri)
    // determinand daca trebuie reordonate sau daca trebuie sa reincarce datele
    private Runnable hdlRun = new Runnable() {
        @Override
        public void run() {
            callAutoRedraw(false);
        }
    };

    /**
     * Coordinates the current rows were loaded for; callAutoRedraw measures movement from this
     * point, and re-sorting does not move it.
     */
    private double lastLat                  = 0;
    private double lastLng                  = 0;
    private int    lastSortMetersDiff       = 0; // distanta la care au fost ordonate datele
    /**
     * Lets the first onResume skip loading, so on that first resume the data comes only from
     * reloadData.
     */
    private boolean isFirstResume           = true;

    public NearbyINGFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nearby_ing_list, container, false);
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
        L.trace("NearbyINGFragment.onResume");

        // Later resumes reload after 200 ms on hdl, so onStop can still cancel the load before it
        // runs.
        if (!isFirstResume) {
            hdl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 200);
        }

        isFirstResume = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        L.trace("NearbyINGFragment.onStop");
        // Stops the 10-second polling so hdlRun does not keep running while the fragment is not
        // visible, and drops pending loads and data waits; onResume loads again.
        stopAutoRedraw();
        hdl.removeCallbacksAndMessages(null);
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
        // Deferred by 500 ms on hdl, so a stop that comes first removes it.
        hdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 500);
    }
    public void redrawData() {
    }
    public boolean onBackPressed() { return false; }
    public void onReloadData() {}

    //-------------------- reincarca (si reconstruieste) datele
    private void loadData() {
        // ING.init runs on every load; loadData2 then waits until ING reports its data as loaded.
        ING.init(mainActivity);
        hideNoDataMsg();
        hideLocationDisabledMsg();
        showLoader();
        loadData2();
    }
    // asteapta pana cand datele ING sunt incarcate
    private void loadData2() {
        if (ING.isDataLoaded()) {
            // The coordinates used for the query become the reference point for callAutoRedraw.
            lastLat = Vars.userLat;
            lastLng = Vars.userLng;
            data = ING.getLocationsByGPSCoord(lastLat, lastLng);
            Vars.nearbyATMLocations = data;
            renderData();
        }
        else {
            // Not loaded yet, so retry in 750 ms; polling continues until ING reports data or
            // onStop clears hdl.
            hdl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData2();
                }
            }, 750);
        }
    }

    //--------------------- reconstruieste datele
    private void renderData() {
        // Any exception before startAutoRedraw is swallowed, and the 10-second loop then stays
        // unstarted.
        try {
            // Clearing isLoaderNeeded first makes a still-pending delayed loader do nothing, so it
            // cannot hide the message shown just below.
            hideLoader();

            if (data.size() == 0) {
                // nu exista locatii: informeaza ca serviciile de localizare sunt inchise sau ca nu exista date
                if (mainActivity.isUserLocationDisabled()) {
                    showLocationDisabledMsg();
                }
                else {
                    showNoDataMsg();
                }
            }

            getListView().setVisibility(View.VISIBLE);
            // A new adapter replaces the old one on every render, even when data is empty, so
            // stale rows do not remain in the list.
            adapter = new INGLocationsAdapter(getActivity().getApplicationContext(), R.layout.fragment_ing_locations_list_row, data, mainActivity);
            adapter.setNearby(true);
            setListAdapter(adapter);

            startAutoRedraw();
        }
        catch (Exception ex) {
        }
    }
    private void startAutoRedraw() {
        // Removing any queued hdlRun first keeps only one loop alive; the first pass below only
        // schedules the next check.
        stopAutoRedraw();
        callAutoRedraw(true);
    }
    /**
     * Re-checks position every 10 seconds. If Loc.calculateMetersDiff(lastLat, lastLng) exceeds
     * Vars.metersArroundUserLocation, the method reloads and does not reschedule, because the
     * render after the reload starts the loop again. Otherwise, if that value differs by more than
     * 50 from the value at the last sort, it recomputes each row's distance to the current
     * coordinates and sorts nearest first. Example with a radius of 1000, seen in turn: 30 does
     * nothing, 80 sorts and stores 80, 120 does nothing (a difference of 40), and 1200 reloads.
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
                // Reference point and sort distance are reset before the reload; loadData2 sets
                // lastLat and lastLng again when the data arrives.
                lastLat = Vars.userLat;
                lastLng = Vars.userLng;
                lastSortMetersDiff = 0;
                isPostDelayedActive = false;
                stopAutoRedraw();
                loadData();
            }
            else {
                int sortMetersDiff = metersDiff - lastSortMetersDiff;
                if (Math.abs(sortMetersDiff) > 50) {
                    lastSortMetersDiff = metersDiff;
                    int sizeOfLD = data.size();
                    double lat = Vars.userLat;
                    double lng = Vars.userLng;
                    INGLocationsDataRow r;
                    for (int i = 0; i < sizeOfLD; i++) {
                        r = data.get(i);
                        r.calculatedMetersDistance = Loc.calculateMetersDiff(lat, lng, r.map_latitude, r.map_longitude);
                    }
                    adapter.sort(new Comparator<INGLocationsDataRow>() {
                        @Override
                        public int compare(INGLocationsDataRow l1, INGLocationsDataRow l2) {
                            // Ascending by calculatedMetersDistance, returning only -1, 0 or 1.
                            int diff = l1.calculatedMetersDistance - l2.calculatedMetersDistance;
                            return (diff == 0 ? 0 : (diff < 0 ? -1 : 1));
                        }
                    });
                }
            }
        }
        // Cleared only on the reload path, where the render that follows restarts the loop.
        if (isPostDelayedActive) {
            hdl.postDelayed(hdlRun, 10000);
        }
    }
    private void stopAutoRedraw() {
        hdl.removeCallbacks(hdlRun);
    }
    private void showDetails(int position) {
        try {
            // position indexes data and goes unchanged to setATMNearbyMainMarker; an out-of-range
            // index throws, and the catch swallows it.
            INGLocationsDataRow r = data.get(position);
            if(r != null){
                mainActivity.getPOIDetailsMapFragment().setATMNearbyMainMarker(position);
                mainActivity.showMap();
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
