/*
 * Hosts a three-page ViewPager with a circle indicator: nearby POIs, POIs by country or city, and
 * nearby ATM locations. The adapter records each child page as it is instantiated. The selected
 * index, kept current by the page-change listener and copied into Vars, routes back presses and
 * reload or redraw requests to that one child. Selecting a page also shows or hides the activity's
 * map button and refreshes pages 1 and 2.
 */
package ro.m.ghidurban.POI;

import a.U;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import ro.m.ghidurban.FragmentBase;
import ro.m.ghidurban.MainActivity;
import ro.m.ghidurban.R;
import ro.m.ghidurban.Vars;

public class POIFragment extends Fragment implements FragmentBase
{
	private View rootView;
	private MainActivity mainActivity = null;
	
	private ViewPager pager;
    private CirclePageIndicator indicator;
	/**
	 * Index of the visible page, 0 to 2; starts at 0 and changes in onPageSelected and
	 * loadCityPOI.
	 */
	private int selectedPageIndex = 0;
	
	private NearbyPOIFragment nearMeFrag = null;
	private CountryPOIFragment countryFrag = null;
	private NearbyINGFragment nearbyINGFrag = null;
	
	public POIFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		U.setupLocale(getResources());
	    super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.fragment_poi, container, false);
		mainActivity = (MainActivity)getActivity();

		setupPagers();
		
        return rootView;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public boolean onBackPressed()
	{
		//Not handled while details or map are showed,
		//otherwise pass on to the selected child page
		
		if(mainActivity.isDetailsShowed())
			return false;
		else if(mainActivity.isMapShowed())
			return false;
		else
		{
			boolean r = false;
			switch(selectedPageIndex)
			{
				case 0:
					// Child references are set as the adapter instantiates each page; one not yet
					// created leaves its field null here.
					r = nearMeFrag.onBackPressed();
					break;
				
				case 1:
					r = countryFrag.onBackPressed();
					break;
					
				case 2:
					r = nearbyINGFrag.onBackPressed();
					break;	
			}
			
			return r;
		}
	}
	
	@Override
	public void onReloadData()
	{
		reloadData();
	}
	
	public void onRedrawData()
	{
		redrawData();
	}
	
	/**
	 * Switches to page 1 and opens the city at pos, or the city list for a negative pos.
	 * countryFrag must already be instantiated when this runs.
	 */
	public void loadCityPOI(int pos)
	{
		selectedPageIndex = 1;
		//Set current page index
		pager.setCurrentItem(selectedPageIndex);
		
		if(pos > -1)	
			countryFrag.loadCityPOI(pos);
		else
			countryFrag.loadCities();
	}
	
	//------------------------- Private region -----------------------------
	private void setupPagers()
    {
         pager = (ViewPager)rootView.findViewById(R.id.pager);
         // A limit of 2 on three pages keeps every page alive once created, so the child fields
         // keep pointing at live fragments.
         pager.setOffscreenPageLimit(2);
         pager.setAdapter(new RegAdapter(getChildFragmentManager()));
         indicator = (CirclePageIndicator)rootView.findViewById(R.id.indicator);
         indicator.setViewPager(pager);

         indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
         {
			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int position) 
			{
				// Vars.selectedPageIdx shares the index with code outside this class.
				selectedPageIndex = position;
				Vars.selectedPageIdx = position;
				
				// Pages 0 and 2 show the map button and page 1 hides it; page 1 redraws and page 2
				// reloads on every selection, while page 0 does neither.
				if(selectedPageIndex == 0)
				{
					mainActivity.showMapButton();
				}
				else if(selectedPageIndex == 1)
				{
					mainActivity.hideMapButton();
					if(countryFrag != null)
						countryFrag.redrawData();
				}
				else if(selectedPageIndex == 2)
				{
					mainActivity.showMapButton();
					nearbyINGFrag.reloadData();
				}
			}
		});
    }	
	
	/**
	 * reloadData and redrawData reach only the selected child, so the other pages keep their data
	 * until they are selected or reloaded.
	 */
	private void reloadData()
	{
		switch(selectedPageIndex)
		{
			case 0:
				nearMeFrag.reloadData();
				break;
			
			case 1:
				countryFrag.reloadData();
				break;
				
			case 2:
				nearbyINGFrag.reloadData();
				break;	
		}
	}
	
	private void redrawData()
	{
		switch(selectedPageIndex)
		{
			case 0:
				nearMeFrag.redrawData();
				break;
			
			case 1:
				countryFrag.redrawData();
				break;
				
			case 2:
				nearbyINGFrag.redrawData();
				break;	
		}
	}
	
	//------------------------- Private Classes ----------------------------
	private class RegAdapter extends FragmentStatePagerAdapter
	{
		public RegAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() 
		{
			return 3;
		}

		@Override
		public Fragment getItem(int position) 
		{
			// Only positions 0 to 2 are asked for, since getCount returns 3; any other position
			// would return null.
			Fragment r = null;
			
			switch(position)
			{
				case 0:
					nearMeFrag = new NearbyPOIFragment();
					r = nearMeFrag;
					break;
				
				case 1:
					countryFrag = new CountryPOIFragment();
					r = countryFrag;
					break;
					
				case 2:
					nearbyINGFrag = new NearbyINGFragment();
					r = nearbyINGFrag;
					break;	
			}
			
			return r;
		}		
		
		/**
		 * Pages restored with the fragment's saved state skip getItem, so the child references
		 * are taken here, where every page passes.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Object r = super.instantiateItem(container, position);
			
			switch(position)
			{
				case 0:
					nearMeFrag = (NearbyPOIFragment)r;
					break;
				
				case 1:
					countryFrag = (CountryPOIFragment)r;
					break;
					
				case 2:
					nearbyINGFrag = (NearbyINGFragment)r;
					break;	
			}
			
			return r;
		}
	}
}
