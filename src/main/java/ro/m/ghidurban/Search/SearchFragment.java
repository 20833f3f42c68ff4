/*
 * Shows a search form with city, period and rating spinners, fetches matching places over HTTP and
 * lists them on the second child of a ViewAnimator. renderForm polls Dropdowns every 200 ms, then
 * initializes ConsPeriods and Rateings and fills the spinners through getArrayAdapter, which puts
 * a prompt at position 0. The search button requires a real city. renderPOIs then switches the
 * animator, and loadData builds the query with positions shifted down by one, sends it under
 * reqObjTag, parses the reply in buildData and shows it in renderData. Tapping a result stores it
 * in Vars and opens the details fragment.
 */
package ro.m.ghidurban.Search;

import a.Anim;
import a.HttpReq;
import a.HttpRsp;
import a.O;
import a.U;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.m.ghidurban.DB.Cities;
import ro.m.ghidurban.DB.ConsPeriods;
import ro.m.ghidurban.DB.Dropdowns;
import ro.m.ghidurban.DB.Rateings;
import ro.m.ghidurban.FragmentBase;
import ro.m.ghidurban.MainActivity;
import ro.m.ghidurban.Others.Settings;
import ro.m.ghidurban.POI.POIAdapter;
import ro.m.ghidurban.POI.POIRowData;
import ro.m.ghidurban.R;
import ro.m.ghidurban.Vars;

public class SearchFragment extends Fragment implements FragmentBase
{
	private ArrayList<POIRowData> data;
	/**
	 * Base address; loadData appends the city, period and rating query parameters.
	 */
	private final String dataUrl = "http://api.example/ghid_urban_ws/search.php";
	/**
	 * One tag is shared by every search request from this fragment, so cancelling it drops any
	 * pending earlier search.
	 */
	private Object reqObjTag = new Object(); 
	private POIAdapter adapter = null;
	private View rootView = null;
	private MainActivity mainActivity = null;
	private ProgressBar contentLoader = null;
	private boolean isLoaderNeeded = false;
	private boolean isFormLoaderNeeded = false;
	private ViewAnimator searchAnimator = null;
	private LinearLayout showFormButtonContainer = null;
	private Button showFormButton = null;
	private boolean isPOIsVisible = false;
	private int citiesSelPos = 0;
	/**
	 * Spinner positions, where 0 is the prompt entry and real choices start at 1.
	 */
	private int consPeriodsSelPos = 0;
	private int rateingsSelPos = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		U.setupLocale(getResources());
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_search, container, false);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		mainActivity = (MainActivity)getActivity();
		
		Dropdowns.init(mainActivity);
		
		renderForm();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Releases the rows; loadData allocates a fresh list for the next search.
		if (data != null) {
			data.clear();
			data = null;
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public boolean onBackPressed()
	{
		boolean r = false;
		
		if (!mainActivity.isDetailsShowed() && !mainActivity.isMapShowed() && isPOIsVisible) {
			showForm();
			r = true;
		}
		
		return r;
	}
	
	@Override
	public void onReloadData()
	{
	}
	
	private void renderForm()
	{
		try {
			if (!Dropdowns.isDataLoaded()) {
				showFormLoader();
				
				// retry until the dropdowns data is loaded
				final Handler h = new Handler();
				h.postDelayed(new Runnable(){
					@Override
					public void run() {
						renderForm();
					}
				}, 200);
			} else {
				hideFormLoader();
				
				// Initialized only after Dropdowns reports loaded, and read immediately by the
				// spinner setup below.
				ConsPeriods.init(mainActivity);
				Rateings.init(mainActivity);
				
				Spinner c = (Spinner)rootView.findViewById(R.id.citiesSearch);
				c.setAdapter(getArrayAdapter(Cities.getNames(), R.string.search_city_choose_msg));
				c.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						citiesSelPos = pos;
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				
				Spinner cp = (Spinner)rootView.findViewById(R.id.periodSearch);
				cp.setAdapter(getArrayAdapter(ConsPeriods.getNames(), R.string.search_cons_period_choose_msg));
				cp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						consPeriodsSelPos = pos;
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				
				Spinner r = (Spinner)rootView.findViewById(R.id.rateingSearch);
				r.setAdapter(getArrayAdapter(Rateings.getNames(), R.string.search_rateing_choose_msg));
				r.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						rateingsSelPos = pos;
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				
				Button searchButton = (Button)rootView.findViewById(R.id.searchButton);
				searchButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Position 0 is the prompt, so a city must be picked; period and rating
						// may stay at the prompt.
						if (citiesSelPos > 0) {
							renderPOIs();
						} else {
							AlertDialog.Builder b = new AlertDialog.Builder(mainActivity);
							b.setTitle(R.string.search_from_errors_title);
							b.setMessage(R.string.search_from_required_msg);
							b.setCancelable(true);
							AlertDialog alert = b.create();
							alert.show();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showForm()
	{
		isPOIsVisible = false;
		
		searchAnimator.setInAnimation(Anim.getInFromLeft());
		searchAnimator.setOutAnimation(Anim.getOutToRight());
		searchAnimator.setDisplayedChild(0);
	}
	
	private void renderPOIs()
	{
		isPOIsVisible = true;
		
		clearData();
		hideNoDataMsg();
		
		if (showFormButtonContainer == null) {
			showFormButtonContainer = (LinearLayout)mainActivity.findViewById(R.id.showFormButtonContainer);
			showFormButtonContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showForm();
				}
			});
			
			showFormButton = (Button)mainActivity.findViewById(R.id.showFormButton);
			showFormButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showForm();
				}
			});
		}
		
		// The animator switches before the request is sent, so the results pane is visible while
		// the loader shows.
		if (searchAnimator == null) {
			searchAnimator = (ViewAnimator)mainActivity.findViewById(R.id.searchAnimator);
		}
		
		searchAnimator.setInAnimation(Anim.getInFromRight());
		searchAnimator.setOutAnimation(Anim.getOutToLeft());
		searchAnimator.setDisplayedChild(1);
		
		loadData();
	}
	
	private void loadData()
	{
		// Each search gets a new list, and the response callback fills whichever list data holds
		// when the reply arrives.
		data = new ArrayList<POIRowData>();
		showLoader();
		
		// selected positions are offset by the "choose" entry at index 0
		String url = dataUrl+"?"+
			"oras="+Cities.getId(citiesSelPos-1)+
			"&"+"perioade="+ConsPeriods.getId(consPeriodsSelPos-1)+
			"&"+"rating="+Rateings.getId(rateingsSelPos-1)
		;
		
		// An earlier search still pending is dropped, so its answer cannot fill this list.
		HttpReq.cancel(reqObjTag);
		// hideLoader runs first, so a reply arriving within 300 ms stops the delayed spinner from
		// appearing; the parsed rows are then rendered.
		HttpReq.get(url, reqObjTag, new HttpRsp() {
			@Override
			public void onRsp(String text) {
				hideLoader();
				buildData(data, text);
				renderData();
			}
		});
	}
	
	private void buildData(ArrayList<POIRowData> rows, String jsonText)
	{
		// A null reply adds no rows, so renderData shows the no-data message.
		if (jsonText == null) {
			return;
		}
		
		try {
			// The reply must be a JSON array of objects; a parse failure midway keeps the rows
			// already added.
			JSONArray arr = new JSONArray(jsonText);
			int arrLen = arr.length();
			
			for (int i=0; i<arrLen; i++) {
				JSONObject item = arr.getJSONObject(i);
				POIRowData r = new POIRowData();
				
				r.id = item.optInt("id", 0);
				// The name key depends on the language code, for example the code en reads the
				// name_en field.
				r.name = item.optString("name_"+Settings.getLangCode(), "").trim();
				r.address = item.optString("address", "").trim();
				r.photo = item.optString("photo_tn", "").trim();
				r.gpslat = item.optDouble("gpslat", 0);
				r.gpslong = item.optDouble("gpslong", 0);
				
				// Thumbnails shorter than 20 characters, including an absent one that becomes an
				// empty string, fall back to the default picture.
				if (r.photo.length() < 20) {
					r.photo = "http://api.example/ghid_urban_ws/default_picture/default_picture.png";
				}
				
				rows.add(r);
			}
		} catch (Exception e) {
		}
	}
	
	private void renderData()
	{
		try {
			// Empty results show the message, and the list keeps the adapter emptied by clearData.
			if (data.size() == 0) {
				showNoDataMsg();
			} else {
				ListView list = (ListView)rootView.findViewById(R.id.searchPOIList);
				
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
						if (U.isClickPermited()) {
							showDetails(position);
						}
					}
				});
				
				// A new adapter over the current data list is created for each result set.
				adapter = new POIAdapter(
					getActivity().getApplicationContext(), R.layout.fragment_poi_list_row, data, mainActivity
				);
				
				list.setAdapter(adapter);
			}
		} catch (Exception e) {
		}
	}
	
	private void clearData()
	{
		try {
			// Empties the previous results adapter so old rows vanish while the new request is
			// pending.
			if (adapter != null) {
				adapter.clear();
			}
		} catch (Exception e) {
		}
	}
	
	public void showDetails(int position)
	{
		try {
			// Vars is set before the details fragment gets the id, so the stored row and the flag
			// are in place when details are shown.
			POIRowData r = data.get(position);
			if (r != null) {
				Vars.isNearbyListing = false;
				Vars.lastClickedPOIRowData = r;
				mainActivity.getPOIDetailsFragment().setParams(r.id);
				mainActivity.showDetails();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Shows the content spinner only if hideLoader has not run within 300 ms, checked through
	 * isLoaderNeeded.
	 */
	public void showLoader()
	{
		isLoaderNeeded = true;
		
		final Handler h = new Handler();
		h.postDelayed(new Runnable(){
			@Override
			public void run() {
				showLoaderDelayed();
			}
		}, 300);
	}
	
	public void showLoaderDelayed()
	{
		if (isLoaderNeeded) {
			if (contentLoader == null) {
				contentLoader = (ProgressBar)rootView.findViewById(R.id.contentLoader);
			}
			if (contentLoader != null) {
				contentLoader.setVisibility(View.VISIBLE);
			}
			
			TextView t = (TextView)rootView.findViewById(R.id.noDataMsg);
			if (t != null) {
				t.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void hideLoader()
	{
		isLoaderNeeded = false;
		
		if (contentLoader != null) {
			contentLoader.setVisibility(View.GONE);
		}
	}
	
	public void showFormLoader()
	{
		isFormLoaderNeeded = true;
		
		final Handler h = new Handler();
		h.postDelayed(new Runnable(){
			@Override
			public void run() {
				showFormLoaderDelayed();
			}
		}, 300);
	}
	
	public void showFormLoaderDelayed()
	{
		if (isFormLoaderNeeded) {
			rootView.findViewById(R.id.formLoader).setVisibility(View.VISIBLE);
		}
	}
	
	public void hideFormLoader()
	{
		isFormLoaderNeeded = false;
		rootView.findViewById(R.id.formLoader).setVisibility(View.GONE);
	}
	
	public void showNoDataMsg()
	{
		O.visible(rootView, R.id.noDataMsg);
	}
	
	public void hideNoDataMsg()
	{
		O.gone(rootView, R.id.noDataMsg);
	}
	
	// prepends the "choose" message as the first spinner entry
	private ArrayAdapter<String> getArrayAdapter(ArrayList<String> names, int chooseMessage)
	{
		int len = names.size();
		// For names [A, B] the result is [prompt, A, B], so every real entry sits one position
		// higher, which loadData undoes by subtracting one.
		String[] r = new String[len + 1];
		r[0] = mainActivity.getString(chooseMessage);
		for (int i=0; i<len; i++) {
			r[i+1] = names.get(i);
		}
		return new ArrayAdapter<String>(mainActivity, android.R.layout.simple_spinner_item, r);
	}
}
