/*
 * Shows a country's cities on page 0 of a ViewAnimator and, once a city is picked, that city's
 * points of interest on page 1, fetched as JSON from a web service. A tap runs loadCityPOI, which
 * after 300 ms calls renderPOIs to slide to page 1, which after another 300 ms calls loadData;
 * buildData parses the response into lastData and renderData shows it through POIAdapter.
 * cityPosition is shared state: it picks the request id, the title and the row highlighted on
 * return to the list. renderCities must run before showCities or renderPOIs, since it sets
 * citiesAnimator and citiesAdapter.
 */
package ro.m.ghidurban.POI;

import a.Anim;
import a.HttpReq;
import a.HttpRsp;
import a.L;
import a.U;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.m.ghidurban.DB.Cities;
import ro.m.ghidurban.FragmentBase;
import ro.m.ghidurban.MainActivity;
import ro.m.ghidurban.Others.Settings;
import ro.m.ghidurban.R;
import ro.m.ghidurban.Vars;

public class CountryPOIFragment extends Fragment implements FragmentBase {

	private final String		dataUrl				= "http://poi.example/ghid_urban_ws/country_poi.php";
	private Object				reqObjTag			= new Object();
	/**
	 * Rows of the latest response; replaced by a new list at the start of each load and read by
	 * renderData and showDetails.
	 */
	private ArrayList<POIRowData>	lastData;
	private ListView			citiesList			= null;
	private CitiesAdapter		citiesAdapter		= null;
	private POIAdapter			adapter				= null;
	private View				rootView			= null;
	private MainActivity		mainActivity		= null;
	private ProgressBar			contentLoader		= null;
	/**
	 * Set by showLoader and cleared by hideLoader; the delayed showLoaderDelayed checks it, so a
	 * response arriving within 300 ms never shows the spinner.
	 */
	private boolean				isLoaderNeeded		= false;
	/**
	 * Index into Cities for the chosen city, -1 when none; loadCities resets it so the cities list
	 * highlights no row.
	 */
	private int					cityPosition		= -1;
	private ViewAnimator		citiesAnimator		= null;
	private LinearLayout		allCitiesButtonContainer = null;
	private Button				allCitiesButton		= null;
	private boolean				isPOIsVisible		= false;
	private boolean				isCitiesRendered	= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_country_poi_list, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// mainActivity is assigned only here, so renderCities and the other lookups through it
		// need the activity to exist first.
		mainActivity = (MainActivity) getActivity();
	}

	public void setParams() {

	}

	public void reloadData() {

	}

	public void redrawData() {
		renderCities();
	}

	/**
	 * Returns true when the press was consumed by going from the POI page back to the cities page,
	 * false to let the caller handle it.
	 */
	@Override
	public boolean onBackPressed() {
		boolean ret = false;

		if (isPOIsVisible) {
			showCities();
			ret = true;
		}

		return ret;
	}

	@Override
	public void onReloadData() {

	}

	public void loadCities() {
		renderCities();
		cityPosition = -1;
		showCities();
	}

	public void loadCityPOI(int pos) {
		renderCities();
		cityPosition = pos;
		// renderPOIs runs 300 ms later through the current thread's message queue, so the tap
		// handler returns first.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				renderPOIs();
			}
		}, 300);
	}

	private void renderCities() {
		L.trace("renderCities");

		// The cities list is built only once
		if (!isCitiesRendered) {
			L.trace("renderCities OK");

			isCitiesRendered = true;

			isPOIsVisible = false;

			citiesAnimator = (ViewAnimator) mainActivity.findViewById(R.id.citiesAnimator);
			citiesList = (ListView) rootView.findViewById(R.id.citiesList);
			citiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					citiesAdapter.setSelectedPosition(pos);
					loadCityPOI(pos);
				}
			});

			// Row positions here serve directly as indexes for Cities.getId and Cities.getName, so
			// they follow the order of Cities.getNames.
			citiesAdapter = new CitiesAdapter(mainActivity, R.layout.fragment_cities_list_row, Cities.getNames());

			citiesList.setAdapter(citiesAdapter);
		}
	}

	private void showCities() {
		isPOIsVisible = false;
		// Restores the highlight on the city whose POIs were last shown, or none when cityPosition
		// is -1.
		citiesAdapter.setSelectedPosition(cityPosition);
		citiesAnimator.setInAnimation(Anim.getInFromLeft());
		citiesAnimator.setOutAnimation(Anim.getOutToRight());
		citiesAnimator.setDisplayedChild(0);
	}

	private void renderPOIs() {
		isPOIsVisible = true;

		clearData();
		hideNoDataMsg();

		// These back controls belong to the activity layout; their listeners are attached once, on
		// the first POI render.
		if (allCitiesButtonContainer == null) {
			allCitiesButtonContainer = (LinearLayout) mainActivity.findViewById(R.id.allCitiesButtonContainer);
			allCitiesButtonContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCities();
				}
			});

			allCitiesButton = (Button) mainActivity.findViewById(R.id.allCitiesButton);
			allCitiesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCities();
				}
			});
		}

		citiesAnimator.setInAnimation(Anim.getInFromRight());
		citiesAnimator.setOutAnimation(Anim.getOutToLeft());
		citiesAnimator.setDisplayedChild(1);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 300);
	}

	private void loadData() {
		lastData = new ArrayList<POIRowData>();
		showLoader();

		String url = dataUrl + "?id=" + Cities.getId(cityPosition);

		// reqObjTag identifies this fragment's requests to HttpReq; an earlier city's pending
		// request is dropped, so its answer cannot fill this list.
		HttpReq.cancel(reqObjTag);
		HttpReq.get(url, reqObjTag, new HttpRsp() {
			@Override
			public void onRsp(String s) {
				// hideLoader clears isLoaderNeeded, so a showLoaderDelayed still pending does
				// nothing afterwards.
				hideLoader();
				buildData(lastData, s);
				renderData();
			}
		});
	}

	private void buildData(ArrayList<POIRowData> data, String jsonText) {
		if (jsonText != null) {
			// A parse error ends the loop silently; rows added before it are kept, and a null or
			// unparsable response with no rows leads renderData to show the no-data message.
			try {
				JSONObject obj;
				JSONArray arr = new JSONArray(jsonText);
				int arrLen = arr.length();

				for (int i = 0; i < arrLen; i++) {
					obj = arr.getJSONObject(i);

					POIRowData r = new POIRowData();

					r.id = obj.optInt("id", 0);
					// The name key is name_ followed by the language code; the address key is
					// address_en in English and plain address otherwise. Missing keys give empty
					// strings, and a missing id or coordinate gives 0.
					r.name = obj.optString("name_" + Settings.getLangCode(), "").trim();
					r.address = obj.optString("address" + (Settings.isEn() ? "_en" : ""), "").trim();
					r.photo = obj.optString("photo_tn", "").trim();
					r.gpslat = obj.optDouble("gpslat", 0);
					r.gpslong = obj.optDouble("gpslong", 0);

					// Too short to be a valid picture URL, use the default picture
					if (r.photo.length() < 20) {
						r.photo = "http://poi.example/ghid_urban_ws/default_picture/default_picture.png";
					}

					data.add(r);
				}

			} catch (Exception e) {
			}
		}
	}

	private void renderData() {
		try {
			if (lastData.size() == 0) {
				showNoDataMsg();
			} else {
				TextView tv = (TextView) rootView.findViewById(R.id.cityName);
				tv.setText(Cities.getName(cityPosition));

				ListView list = (ListView) rootView.findViewById(R.id.poiList);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						if (U.isClickPermited()) {
							showDetails(position);
						}
					}
				});

				adapter = new POIAdapter(getActivity().getApplicationContext(), R.layout.fragment_poi_list_row, lastData,
						mainActivity);
				list.setAdapter(adapter);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Empties the title and the previous city's rows before the new request, so old POIs are not
	 * shown while loading.
	 */
	private void clearData() {
		try {
			((TextView) rootView.findViewById(R.id.cityName)).setText(R.string.empty);

			if (adapter != null) {
				adapter.clear();
			}
		} catch (Exception e) {
		}
	}

	public void showDetails(int position) {
		try {
			POIRowData r = lastData.get(position);

			if (r != null) {
				Vars.isNearbyListing = false;
				Vars.lastClickedPOIRowData = r;
				mainActivity.getPOIDetailsFragment().setParams(r.id);
				mainActivity.showDetails();
			}
		} catch (Exception e) {
		}
	}

	public void showLoader() {
		isLoaderNeeded = true;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showLoaderDelayed();
			}
		}, 300);
	}

	public void showLoaderDelayed() {
		if (isLoaderNeeded) {
			if (contentLoader == null) {
				contentLoader = (ProgressBar) rootView.findViewById(R.id.contentLoader);
			}

			if (contentLoader != null) {
				contentLoader.setVisibility(View.VISIBLE);
			}

			TextView t = (TextView) rootView.findViewById(R.id.noDataMsg);
			if (t != null) {
				t.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void hideLoader() {
		isLoaderNeeded = false;

		if (contentLoader != null) {
			contentLoader.setVisibility(View.GONE);
		}
	}

	public void showNoDataMsg() {
		TextView t = (TextView) rootView.findViewById(R.id.noDataMsg);

		if (t != null) {
			t.setVisibility(View.VISIBLE);
		}
	}

	public void hideNoDataMsg() {
		TextView t = (TextView) rootView.findViewById(R.id.noDataMsg);

		if (t != null) {
			t.setVisibility(View.GONE);
		}
	}

}
