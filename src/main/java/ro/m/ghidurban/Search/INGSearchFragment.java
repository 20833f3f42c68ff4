/*
 * Lists city names and, once a city is tapped, slides a ViewAnimator to a list of that city's
 * locations; tapping a location hands it to the map fragment. renderForm polls ING.isDataLoaded
 * every 250 ms and builds the cities list once the data is ready. citiesSelPos carries the tapped
 * index into ING.getLocationsByCityPos in loadData, and isPOIsVisible records which animator child
 * is up so a back press can return to the cities list. onActivityCreated has to run first, because
 * every later step uses mainActivity.
 */
package ro.m.ghidurban.Search;

import a.Anim;
import a.O;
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

import ro.m.ghidurban.DB.ING;
import ro.m.ghidurban.DB.INGLocationsDataRow;
import ro.m.ghidurban.FragmentBase;
import ro.m.ghidurban.MainActivity;
import ro.m.ghidurban.POI.CitiesAdapter;
import ro.m.ghidurban.POI.INGLocationsAdapter;
import ro.m.ghidurban.R;

public class INGSearchFragment extends Fragment implements FragmentBase
{
	/**
	 * Locations for the selected city, replaced on each loadData call; the list adapter is built
	 * over this same list, so showDetails can index it by row position.
	 */
	private ArrayList<INGLocationsDataRow> data;
	private INGLocationsAdapter adapter = null;
	private CitiesAdapter citiesAdapter = null;
	private View rootView = null;
	private MainActivity mainActivity = null;
	private ProgressBar contentLoader = null;
	/**
	 * Set by showLoader and cleared by hideLoader; the delayed showLoaderDelayed checks it, so the
	 * spinner never appears if hideLoader runs within the 300 ms.
	 */
	private boolean isLoaderNeeded = false;
	private boolean isFormLoaderNeeded = false;
	private ViewAnimator searchAnimator = null;
	private LinearLayout showFormButtonContainer = null;
	private Button showFormButton = null;
	/**
	 * True while animator child 1 (the locations list) is displayed; onBackPressed uses it.
	 */
	private boolean isPOIsVisible = false;
	/**
	 * Index into ING.getCitiesNames(), which is also the cities list's row order, so it is passed
	 * unchanged to ING.getLocationsByCityPos.
	 */
	private int citiesSelPos = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		U.setupLocale(getResources());
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_ing_search, container, false);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		mainActivity = (MainActivity)getActivity();
		
		ING.init(mainActivity);
		
		renderForm();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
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
		
		// The press is taken only when neither details nor map is shown and the locations list is
		// up; in every other case this returns false.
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
			// Each retry calls showFormLoader again, but the loader only shows if the data is
			// still missing 300 ms after a call, so a load within that time never flashes it.
			if (!ING.isDataLoaded()) {
				showFormLoader();
				
				// retry until the locations data is loaded
				final Handler h = new Handler();
				h.postDelayed(new Runnable(){
					@Override
					public void run() {
						renderForm();
					}
				}, 250);
			} else {
				hideFormLoader();
				
				// Built only after the data is loaded, because getCitiesNames supplies the rows.
				citiesAdapter = new CitiesAdapter(mainActivity, R.layout.fragment_cities_list_row, ING.getCitiesNames());
				ListView citiesList = (ListView)rootView.findViewById(R.id.citiesList);
				
				citiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						// The row is marked as selected first, and renderPOIs runs 50 ms later
						// through the handler rather than inside the click callback.
						citiesAdapter.setSelectedPosition(pos);
						citiesSelPos = pos;
						
						final Handler h = new Handler();
						h.postDelayed(new Runnable(){
							@Override
							public void run() {
								renderPOIs();
							}
						}, 50);
					}
				});
				
				citiesList.setAdapter(citiesAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showForm()
	{
		isPOIsVisible = false;
		
		// searchAnimator is set by loadData, which renderPOIs calls after registering the button
		// listeners and setting isPOIsVisible, so it is non-null whenever this is reached.
		searchAnimator.setInAnimation(Anim.getInFromLeft());
		searchAnimator.setOutAnimation(Anim.getOutToRight());
		searchAnimator.setDisplayedChild(0);
	}
	
	private void renderPOIs()
	{
		isPOIsVisible = true;
		
		clearData();
		hideNoDataMsg();
		
		// The lookup and listener setup run only on the first renderPOIs call, so each view keeps
		// a single listener.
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
		
		loadData();
	}
	
	private void loadData()
	{
		// data must be set before renderData reads it; the animator then slides in from the right
		// to child 1.
		data = ING.getLocationsByCityPos(citiesSelPos);
		
		renderData();
		
		if (searchAnimator == null) {
			searchAnimator = (ViewAnimator)mainActivity.findViewById(R.id.searchAnimator);
		}
		
		searchAnimator.setInAnimation(Anim.getInFromRight());
		searchAnimator.setOutAnimation(Anim.getOutToLeft());
		searchAnimator.setDisplayedChild(1);
	}
	
	private void renderData()
	{
		try {
			// With no locations only the message is shown, and the list keeps whatever it showed
			// before.
			if (data.size() == 0) {
				showNoDataMsg();
			} else {
				ListView list = (ListView)rootView.findViewById(R.id.atmsSearchList);
				list.setVisibility(View.VISIBLE);
				
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
						if (U.isClickPermited()) {
							showDetails(position);
						}
					}
				});
				
				// A new adapter is created on every load, bound to the current data list.
				adapter = new INGLocationsAdapter(
					getActivity().getApplicationContext(), R.layout.fragment_ing_locations_list_row, data, mainActivity
				);
				
				list.setAdapter(adapter);
			}
		} catch (Exception e) {
		}
	}
	
	private void clearData()
	{
	}
	
	public void showDetails(int position)
	{
		try {
			// The row position maps directly to data, because the adapter was built over that
			// list.
			INGLocationsDataRow r = data.get(position);
			if (r != null) {
				mainActivity.getPOIDetailsMapFragment().setATMCountryMarker(r);
				mainActivity.showMap();
			}
		} catch (Exception e) {
		}
	}
	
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
			// Shown only if hideFormLoader has not cleared the flag in the 300 ms since
			// showFormLoader.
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
}
