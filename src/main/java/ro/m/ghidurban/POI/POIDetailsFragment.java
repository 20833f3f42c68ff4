/*
 * Fetches one point of interest's details by id over HTTP, parses the first object of the returned
 * JSON array into fields, and fills a scrolling details view with them. setParams has to run
 * before the activity is created, because onActivityCreated schedules loadData 300 ms later and
 * the request reads locationId, which otherwise stays 0. Data flows loadData → buildData →
 * renderData, which then calls the image, show-on-map and rating renderers. A rating the user
 * picks goes through confirmVote to vote. The delayed spinner is coordinated through the
 * isLoaderNeeded flag, while static collections in Vars carry the gallery URLs and the ids already
 * voted on.
 */
package ro.m.ghidurban.POI;

import a.HttpReq;
import a.HttpRsp;
import a.Url;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.m.ghidurban.MainActivity;
import ro.m.ghidurban.Others.Settings;
import ro.m.ghidurban.PhotosGalleryActivity;
import ro.m.ghidurban.R;
import ro.m.ghidurban.Vars;

public class POIDetailsFragment extends Fragment
{
    /**
     * Inflated in onCreateView; every later findViewById goes through it, so no render method may
     * run before the view exists.
     */
    private View rootView;

    //-----------------------------------------------------------------------------------------------------------------
    private final String dataUrl = "http://api.example/ghid_urban_ws/details.php";
    private final String voteUrl = "http://api.example/ghid_urban_ws/vote.php";
    //-----------------------------------------------------------------------------------------------------------------

    private static Object reqObjTag = new Object();
    /**
     * Assigned in onActivityCreated and null before that, so string lookups, dialogs and activity
     * starts depend on that callback having run.
     */
    private MainActivity mainActivity = null;

    /**
     * showLoader sets it and hideLoader clears it; the spinner posted for one second later appears
     * only if the flag is still true, so a response within that second means no spinner ever
     * shows.
     */
    private boolean isLoaderNeeded = false; // if we need to show loading spinner or not
    /**
     * Becomes true only when the response array has at least one element and parsing reaches the
     * end; renderData uses it to choose between the details and the no-data message.
     */
    private boolean areDetailsLoaded = false;
    private int locationId = 0; // the POI's ID
    /**
     * Only the two-argument setParams can turn this off; renderShowOnMap reads it.
     */
    private boolean isShowOnMapVisible = true;

    //--------------------------------------------------------
    private String photo = "";
    private String title = "";
    private float stars = 0;
    private String address = "";
    private String architect = "";
    private String year = "";
    private String description = "";
    //--------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_poi_details, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // grab a reference to the main activity
        mainActivity = (MainActivity) getActivity();

        // start creating the content with a small delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 300);
    }

    public void setParams(int locationId)
    {
        this.locationId = locationId;
    }
    public void setParams(int locationId, boolean isShowOnMapVisible)
    {
        this.locationId = locationId;
        this.isShowOnMapVisible = isShowOnMapVisible;
    }

    private void loadData()
    {
        // For example, locationId 42 gives details.php?id=42.
        String url = dataUrl + "?id=" + locationId;

        // display the loader
        showLoader();

        HttpReq.get(url, reqObjTag, new HttpRsp() {
            @Override
            public void onRsp(String response) {

                // remove loader
                hideLoader();

                buildData(response);
            }
        });
    }

    private void buildData(String jsonStr)
    {
        try {
            // parse the json
            JSONArray jArr = new JSONArray(jsonStr);
            // An empty array skips all assignments and leaves areDetailsLoaded false, which leads
            // to the no-data message.
            int arrLen = jArr.length();
            if (arrLen > 0) {
                JSONObject jObj = jArr.getJSONObject(0);

                //------------------------------------------------------------------------------------------
                title = jObj.optString("name_" + Settings.getLangCode(), "").trim();
                address = jObj.optString("address" + (Settings.isEn() ? "_en" : ""), "").trim();
                photo = jObj.optString("photo", "").trim();
                architect = jObj.optString("autor", "").trim();
                year = jObj.optString("an_perioada", "").trim();
                // A missing or non-numeric rating becomes 0, which shows as an empty rating bar.
                stars = (float)jObj.optDouble("rating", 0);
                description = jObj.optString("despre_" + Settings.getLangCode(), "").trim();
                //------------------------------------------------------------------------------------------

                // check architect
                if (architect.length() < 5 || architect.equalsIgnoreCase("null")) {
                    architect = "-";
                }
                // check year
                if (year.length() < 4 || year.equalsIgnoreCase("null")) {
                    year = "-";
                }

                // set the photo urls for the gallery photos
                Vars.detailsPhotosUrls.clear();
                // Shorter than 20 characters is no picture URL; renderMainImage loads from 20 up.
                if(photo.length() < 20) {
                    // This default URL is well over 20 characters, so it passes the length test in
                    // renderMainImage.
                    photo = "http://api.example/ghid_urban_ws/default_picture/default_picture.png";
                }
                Vars.detailsPhotosUrls.add(photo);


                areDetailsLoaded = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // display the data
        renderData();
    }

    @SuppressWarnings("deprecation")
    private void renderData()
    {
        try {
            if(areDetailsLoaded) {
                // make the container visible
                ScrollView detailsContainer = (ScrollView) rootView.findViewById(R.id.detailsContainer);
                detailsContainer.setVisibility(View.VISIBLE);

                // load the photo
                renderMainImage();

                // display the eventual show on map button
                renderShowOnMap();

                // render the stars
                renderStars();

                // title
                TextView detailsTitle = (TextView) rootView.findViewById(R.id.detailsTitle);
                detailsTitle.setText(title);

                // address
                TextView detailsAddress = (TextView) rootView.findViewById(R.id.detailsAddress);
                // The text is a localized prefix, a space, then the address; an empty address
                // leaves just the prefix.
                detailsAddress.setText(mainActivity.getString(R.string.details_address_prefix) + " " + address);

                // only if present
                if(architect.length() > 1) {
                    // architect
                    TextView detailsArchitect = (TextView) rootView.findViewById(R.id.detailsArchitect);
                    detailsArchitect.setVisibility(View.VISIBLE);
                    detailsArchitect.setText(mainActivity.getString(R.string.details_architect_prefix) + " " + architect);
                }

                // only if present
                if(year.length() > 1) {
                    // year
                    TextView detailsConsYear = (TextView) rootView.findViewById(R.id.detailsConsYear);
                    detailsConsYear.setVisibility(View.VISIBLE);
                    detailsConsYear.setText(mainActivity.getString(R.string.details_cons_year_prefix) + " " + year);
                }

                // description
                TextView detailsDescription = (TextView) rootView.findViewById(R.id.detailsDescription);
                detailsDescription.setText(description);

            } else {
                // remove loader
                hideLoader();

                // display 'no details'
                showNoDataMsg();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void renderMainImage()
    {
        String url = "";

        try {
            NetworkImageView poiMainImageView = (NetworkImageView) rootView.findViewById(R.id.detailsMainImage);
            ImageView detailsPhotosGallery = (ImageView) rootView.findViewById(R.id.detailsPhotosGallery);

            // load the photo
            if(photo.length() >= 20) {
                // The photo URL passes through Url.getProxyUrl before loading; the image is capped
                // at 480×480, and the error drawable replaces it if loading fails.
                url = Url.getProxyUrl(photo);
                poiMainImageView.setMaxImageSize(480, 480);
                poiMainImageView.setImageUrl(url, HttpReq.getImageLoader());
                poiMainImageView.setErrorImageResId(R.drawable.missing_poi_photo_icon);

                // show the gallery icon
                detailsPhotosGallery.setVisibility(View.VISIBLE);

                detailsPhotosGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // open the gallery
                            Intent i = new Intent(mainActivity, PhotosGalleryActivity.class);
                            mainActivity.startActivity(i);
                        }catch (Exception e)
                        {}
                    }
                });
            } else {
                poiMainImageView.setImageResource(R.drawable.missing_poi_photo_icon);

                // hide the gallery icon
                detailsPhotosGallery.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void renderStars()
    {
        // an alert dialog to be shown once the user picks the rating stars
        RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        // The rating is set before the listener is attached, and the fromUser check also filters
        // programmatic changes, so only a user's touch opens the vote dialog.
        ratingBar.setRating(stars);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    confirmVote(rating);
                }
            }
        });
    }

    // review confirm dialog
    private void confirmVote(final float rating)
    {
        String confirmMsg = null;
        // An id already in the map gets an informational dialog with only an OK button instead of
        // the yes/no confirmation.
        boolean isVoted = Vars.votedPOIsIds.containsKey(locationId);

        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

        if (isVoted) {
            builder.setTitle(R.string.details_vote_disabled_title);
            builder.setMessage(R.string.details_vote_disabled_message);
            builder.setNeutralButton(R.string.details_vote_disabled_ok_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg) {
                }
            });
        } else {
            // The rating is formatted with Float.toString, so picking four stars shows "4.0" in
            // the message.
            confirmMsg = mainActivity.getString(R.string.details_vote_confirmed_poi_message, Float.toString(rating));
            builder.setTitle(R.string.details_vote_confirmed_poi_title);
            builder.setMessage(confirmMsg);
            builder.setPositiveButton(R.string.details_vote_confirmed_yes_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg) {
                    vote(rating);
                }
            });
            builder.setNegativeButton(R.string.details_vote_confirmed_no_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg) {
                }
            });
        }
        builder.setCancelable(true);
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    private void vote(final float rating)
    {
        // For example, id 42 with rating 3.5 requests vote.php?poi=42&stars_number=3.5.
        String url = voteUrl + "?poi=" + locationId + "&stars_number=" + rating;
        HttpReq.get(url, reqObjTag, new HttpRsp() {
            @Override
            public void onRsp(String response) {
                // Any non-null response marks the POI as voted, whatever its content; until this
                // callback arrives, another rating change can still open the confirmation dialog.
                if(response != null)
                {
                    // register this POI as voted
                    Vars.votedPOIsIds.put(locationId, true);
                }
            }
        });
    }

    private void renderShowOnMap()
    {
        // When false, the show-on-map container is neither wired nor made visible.
        if(isShowOnMapVisible) {
            LinearLayout lin = (LinearLayout) rootView.findViewById(R.id.showOnMapLinLay);

            lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // center the map on the selected POI
                        if (Vars.isNearbyListing) {
                            mainActivity.getPOIDetailsMapFragment().setNearbyMainMarker(Vars.lastClickedPOIPosition);
                        } else {
                            mainActivity.getPOIDetailsMapFragment().setCountryMarker(Vars.lastClickedPOIRowData);
                        }

                        // The map is shown only after its marker is set, so it opens centred on
                        // this POI.
                        mainActivity.showMap();
                    }catch (Exception e)
                    {}
                }
            });
            lin.setVisibility(View.VISIBLE);
        }
    }

    private void showLoader()
    {
        isLoaderNeeded = true;
        // The one-second delay keeps the spinner from flashing when the response comes back
        // quickly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showLoaderDelayed();
            }
        }, 1000);
    }
    private void showLoaderDelayed()
    {
        if(isLoaderNeeded) {
            ProgressBar contentLoader = (ProgressBar) rootView.findViewById(R.id.detailsContentLoader);
            if (contentLoader != null) {
                contentLoader.setVisibility(View.VISIBLE);
            }
            // The no-data message is hidden when the spinner appears, so the two never show
            // together.
            hideNoDataMsg();
        }
    }
    private void hideLoader()
    {
        isLoaderNeeded = false;
        // The null check lets this run safely with a layout that lacks the loader view.
        ProgressBar contentLoader = (ProgressBar) rootView.findViewById(R.id.detailsContentLoader);
        if (contentLoader != null) {
            contentLoader.setVisibility(View.GONE);
        }
    }
    private void showNoDataMsg()
    {
        TextView t = (TextView) rootView.findViewById(R.id.detailsNoDataMsg);
        if(t != null)
        {
            t.setVisibility(View.VISIBLE);
        }
    }
    private void hideNoDataMsg()
    {
        TextView t = (TextView) rootView.findViewById(R.id.detailsNoDataMsg);
        if(t != null)
        {
            t.setVisibility(View.GONE);
        }
    }
}
