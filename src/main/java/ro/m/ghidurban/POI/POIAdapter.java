/*
 * Binds POI rows to list items, reusing each row view through a ViewHolder kept in the view's tag.
 * Each item loads a thumbnail through Volley's NetworkImageView with the shared image loader and
 * shows the name and address. In nearby mode it also shows a time-to-arrive text. Its map link
 * opens the map fragment at that row. setIsNearbyPOI must be called before the first getView,
 * because the nearby views are only looked up when a view is inflated.
 */
package ro.m.ghidurban.POI;

import a.HttpReq;
import a.Loc;
import a.Url;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import ro.m.ghidurban.MainActivity;
import ro.m.ghidurban.R;

//--------------------- POI
public class POIAdapter extends ArrayAdapter<POIRowData> {




    /**
     * The same list given to ArrayAdapter; getCount and getView read it directly, so changes the
     * caller makes appear after notifyDataSetChanged.
     */
    private List<POIRowData> rows;
    private int              res = 0;
    private MainActivity     mainActivity         = null;
    private boolean          isNearbyPOI          = false;
    private LayoutInflater infla;

    private ImageLoader imgLoader = null;

    public POIAdapter(Context context, int resource, List<POIRowData> rows, MainActivity act) {
        super(context, resource, rows);

        this.rows = rows;
        this.mainActivity = act;
        this.res = resource;

        infla = LayoutInflater.from(context);

        // If the loader cannot be obtained, imgLoader stays null and is still passed to
        // setImageUrl.
        try {
            imgLoader   = HttpReq.getImageLoader();
        }
        catch (Exception ex) {
        }
    }

    public int getCount() {
        return rows.size();
    }

    public View getView(final int position, View v, ViewGroup parent) {
        POIRowData row = rows.get(position);
        ViewHolder holder;
        if (v == null) {
            v = infla.inflate(res, null);

            holder = new ViewHolder();

            holder.photo      = (NetworkImageView) v.findViewById(R.id.photo);
            holder.name       = (TextView) v.findViewById(R.id.rowCityName);
            holder.address    = (TextView) v.findViewById(R.id.address);

            // ttaCont and tta are looked up only in nearby mode; a holder built in the other mode
            // leaves them null.
            if (isNearbyPOI) {
                holder.ttaCont = (LinearLayout) v.findViewById(R.id.ttaCont);
                holder.tta     = (TextView) v.findViewById(R.id.tta);
            }

            holder.showOnMapLinLay        = (LinearLayout) v.findViewById(R.id.showOnMapLinLay);

            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
        }

        // The photo address passes through Url.getProxyUrl; if loading fails,
        // missing_poi_photo_icon is shown.
        String url = Url.getProxyUrl(row.photo);

        holder.photo.setMaxImageSize(200, 200);
        holder.photo.setImageUrl(url, imgLoader);
        holder.photo.setScaleTypeByAspectRatio(ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_START);
        holder.photo.setErrorImageResId(R.drawable.missing_poi_photo_icon);

        holder.name.setText(row.name);
        holder.address.setText(row.address);

        if (isNearbyPOI) {
            holder.ttaCont.setVisibility(View.VISIBLE);
            holder.tta.setText(Loc.calculateTimeToArrive(row.gpslat, row.gpslong));
        }

        // A new listener is set on every bind, so a recycled view opens the position it now shows.
        holder.showOnMapLinLay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDetails(position);
            }
        });

        return v;
    }

    // ---------------------- helpers
    public void setIsNearbyPOI(boolean isNearby) {
        isNearbyPOI = isNearby;
    }

    private static class ViewHolder {
        NetworkImageView photo;
        TextView name;
        TextView address;
        LinearLayout ttaCont;
        TextView tta;
        LinearLayout showOnMapLinLay;
    }

    // ------------------- private methods
    private void showDetails(int position) {
        try {
            // Nearby mode passes only the position to the map fragment; otherwise the row object
            // itself goes to setCountryMarker.
            if (isNearbyPOI) {
                mainActivity.getPOIDetailsMapFragment().setNearbyMainMarker(position);
            }
            else {
                POIRowData r = rows.get(position);
                mainActivity.getPOIDetailsMapFragment().setCountryMarker(r);
            }
            mainActivity.showMap();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
