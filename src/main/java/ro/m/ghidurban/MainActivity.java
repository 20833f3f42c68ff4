/*
 * Hosts the whole single-screen UI: a sliding side menu, a listing container, and a ViewAnimator
 * that slides between the listing, POI details, a map and details opened from that map. onStart
 * waits 500 ms, then registers a connectivity receiver; each broadcast runs updateOnlineStatus,
 * which shows an offline dialog or, on the first online state, runs init() to wire the views and
 * open the NEARBY section. Three flags (details, map, details-from-map) mirror which animator
 * child is in front, and onBackPressed unwinds them in reverse order before a double-press exit.
 * Fragments and toolbar state also depend on the static Vars.selectedPageIdx, and location updates
 * flow into Vars.userLat/userLng.
 */
package ro.m.ghidurban;

import a.Anim;
import a.D;
import a.GAPILocation;
import a.GAPILocationEventsListener;
import a.HttpReq;
import a.L;
import a.U;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import ro.m.ghidurban.About.AboutFragment;
import ro.m.ghidurban.DB.Cities;
import ro.m.ghidurban.DB.LastRsp;
import ro.m.ghidurban.Others.Settings;
import ro.m.ghidurban.Others.SettingsFragment;
import ro.m.ghidurban.POI.CitiesAdapter;
import ro.m.ghidurban.POI.POIDetailsFragment;
import ro.m.ghidurban.POI.POIDetailsMapFragment;
import ro.m.ghidurban.POI.POIFragment;
import ro.m.ghidurban.Search.INGSearchFragment;
import ro.m.ghidurban.Search.SearchFragment;

public class MainActivity extends FragmentActivity {
	/**
	 * Filled by setupOthers inside init(), so it is null until the device is first seen online;
	 * child 0 is the listing, 1 the details, 2 the map.
	 */
	private ViewAnimator animator;
	/**
	 * Looked up lazily by showSlideIndicator and hideSlideIndicator rather than in init().
	 */
	private LinearLayout contentSlideIndicator;
	private CustomSlidingPaneLayout slidePane;
	
	/**
	 * Stays null until the first showFragment; showFragment compares against it to tell a tap on
	 * the already-open section from a section switch.
	 */
	private FragmentNames currentFragmentName = null;
	private ViewGroup selectedMenuView = null;
	
    /**
     * These three flags record which animator child is in front and drive the back-navigation
     * order.
     */
    private boolean isDetailsShowed = false;
    private boolean isMapShowed = false;
    private boolean isDetailsFromMapShowed = false;
    /**
     * Rebuilt on every getPOIDetailsFragment call, whereas poiMapFragment is cached until
     * cleanUpDetailsMap clears it.
     */
    private POIDetailsFragment poiDetailsFragment = null;
    private POIDetailsMapFragment poiMapFragment = null;
    private POIDetailsFragment poiDetailsFromMapFragment = null;
    /**
     * Each current* field holds the fragment attached to one container; null means there is
     * nothing to remove there.
     */
    private FragmentBase currentFragment = null;
    private Fragment currentDetailsFragment = null;
    private Fragment currentMapFragment = null;
    private Fragment currentDetailsFromMapFragment = null;    
    private LinearLayout toolbarSlideButtonContainer = null;
    private LinearLayout toolbarBackButtonContainer = null;
    private LinearLayout toolbarMapButtonContainer = null;
    private ListView citiesListMenu = null;
    private CitiesAdapter citiesAdapter = null;
    
    /**
     * Time in milliseconds of the last back press that showed the exit toast.
     */
    private long lastBackTime = 0;
    private NetworkReceiver receiver = null;
    private boolean isOnline = false;
    private boolean isMobileConnected = false;
    
    /**
     * Set at the start of init() so later connectivity broadcasts do not run setup again.
     */
    private boolean isInited = false;
    private AlertDialog alert = null;
    private boolean isAlertVisible = false;
    
    /**
     * -1 means no city was picked; loadCityPOI sets it and the COUNTRY branch of showFragment
     * consumes it and resets it to -1.
     */
    private int lastSelCityPOIPos = -1;
    /**
     * Keeps the GAPILocation object to one per activity instance, even though onStart runs on
     * every return to the foreground.
     */
    private boolean isSetupUserLocationCalled = false;
    
    private boolean isUserLocationDisabled = false;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Settings and locale are applied before setContentView, so the layout it inflates
    	// resolves strings in the chosen language.
    	setupSettings();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);               
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// All network and location setup runs 500 ms after onStart, on the main thread's Handler.
    	new Handler().postDelayed(new Runnable() {	
            @Override
            public void run() {
            	onStart2();
            }
        }, 500);
    }
    private void onStart2() {
    	try {
    		// CONNECTIVITY_ACTION is a sticky broadcast, so registering normally delivers the
    		// current state at once and triggers the first updateOnlineStatus.
    		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            receiver = new NetworkReceiver();
            registerReceiver(receiver, filter);
    	} catch (Exception ex) {
    		// If registration fails, the status is checked once directly so init() can still run.
    		updateOnlineStatus();
    	}
    	
    	// The location object is built once, but it is started on every start and stopped in
    	// onStop.
    	if (!isSetupUserLocationCalled) {
    		isSetupUserLocationCalled = true;    		
    		setupUserLocation();   		
    	}
    	Vars.userLocation.start();
    }
    
    @Override
    protected void onRestart() {    	
    	// The locale is applied again before super.onRestart so a language changed elsewhere is in
    	// effect when the activity comes back.
    	U.setupLocale(this.getResources());
    	super.onRestart();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
	protected void onStop() {
    	L.trace("onStop");
    	
   		// receiver is non-null only once onStart2 has run.
   		if (receiver != null) {
   			unregisterReceiver(receiver);
   		}
   		
   		Vars.userLocation.stop();
   		
		super.onStop();
	}

    @Override
    public void onDestroy() {
    	L.trace("main.onDestroy");
    	
    	super.onDestroy();
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Acts as a menu-key toggle for the side pane; returning false means no options menu is
    	// ever shown.
    	if (isOnline && slidePane != null) {
	    	if (!slidePane.isOpen()) {    	
		    	openSlidePane();
	    	} else {
	    		slidePane.closePane();
	    	}
    	}
    	
        return false;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		if (item.getItemId() == android.R.id.home && !slidePane.isOpen()) {
			openSlidePane();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		
		// Before init() or while offline the view fields may be unset, so back presses are ignored
		// entirely.
		if (!isInited || !isOnline) {
			
			return;
		}
		
		if (slidePane.isOpen()) {
			
			slidePane.closePane();
			hideSlideIndicator();
			
		} else {
			
			boolean wasEventConsumed = false;
			// The visible section fragment gets the first chance to handle back; only if it
			// returns false does the activity navigate.
			if (currentFragment != null) {
				wasEventConsumed = currentFragment.onBackPressed();
			} 
			
			if (!wasEventConsumed) {
				
				// Screens close from the top down: details opened from the map, then the map, then
				// the details.
				if (isDetailsFromMapShowed) {
					
					hideDetailsFromMap();
					
				} else {
				
					if (isMapShowed) {
					
						hideMap();					
						
					} else {
						
						if (isDetailsShowed) {
							
							hideDetails();
								
						} else {
						
							long nowTime = System.currentTimeMillis();
							// Example: a first press at 10000 ms stores the time and shows the
							// toast; a second at 12500 ms gives 2500 < 3000 and exits, while one
							// at 14000 ms gives 4000, so the toast shows again and the time
							// resets.
							if (nowTime - lastBackTime < 3000) {
								super.onBackPressed();
							} else {
								lastBackTime = nowTime;
								
								Toast.makeText(this, R.string.app_exit_message, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}			
		}
	}
	
	public boolean isOnline() {
		return isOnline;
	}
	
	/**
	 * Retry re-runs updateOnlineStatus, which builds a new dialog if still offline; Exit and
	 * cancelling both finish the activity.
	 */
	public void showOfflineMessage() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.app_offline_title);
		b.setMessage(R.string.app_offline_message);
		b.setPositiveButton(R.string.app_offline_try_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	updateOnlineStatus();
            }});
		b.setNegativeButton(R.string.app_offline_exit_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	finish();
            }});
		b.setCancelable(true);
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();				
			}
		});
		alert = b.create();
		alert.show();
		// Lets hideOfflineMessage know there is a dialog to dismiss once the network returns.
		isAlertVisible = true;
	}
	
	public void hideOfflineMessage() {
		if (isAlertVisible) {
			isAlertVisible = false;
			if (alert != null) {
				alert.dismiss();
			}
		}
	}

    public void toolbarSlideButtonOnClick(View v) {
    	if (!slidePane.isOpen()) {
    		showSlideIndicator();
	    	openSlidePane();
    	}
    }
    
    public void toolbarBackButtonOnClick(View v) {
    	onBackPressed();
    }
    
    public void toolbarMapButtonOnClick(View v) {
    	// Page 0 loads the nearby POI markers and any other page loads ATM markers; calling the
    	// getter first also ensures poiMapFragment exists, which showMap requires.
    	if (Vars.selectedPageIdx == 0) {
    		getPOIDetailsMapFragment().setNearbyAllMarkers();
    		
    	} else {
    		getPOIDetailsMapFragment().setATMNearbyAllMarkers();    		
    	}
    	
    	showMap();
    }
    /**
     * Returns a new fragment each time and stores it, and showDetails attaches whatever instance
     * this stored last, so callers must call this before showDetails.
     */
    public POIDetailsFragment getPOIDetailsFragment() {
    	poiDetailsFragment = new POIDetailsFragment();    	
    	return poiDetailsFragment;
    }
    /**
     * Cached between calls so the map keeps its state; cleanUpDetailsMap clears it so the next
     * call builds a fresh one.
     */
    public POIDetailsMapFragment getPOIDetailsMapFragment() {
    	if (poiMapFragment == null) {
    		poiMapFragment = new POIDetailsMapFragment();
    	}
    	return poiMapFragment;
    }
    /**
     * Same pattern as getPOIDetailsFragment: the stored instance is the one showDetailsFromMap
     * attaches.
     */
    public POIDetailsFragment getPOIDetailsFromMapFragment() {
    	poiDetailsFromMapFragment = new POIDetailsFragment();
    	return poiDetailsFromMapFragment;
    }
    
    /**
     * Jumps straight back to the listing with animations cleared, so no slide plays.
     */
    public void showFirstChild() {
    	hideBackButton();
    	
    	if (animator != null && animator.getDisplayedChild() > 0) {
			animator.setInAnimation(null);
			animator.setOutAnimation(null);
	    	animator.setDisplayedChild(0);
		}
    }
    
    public boolean isDetailsShowed() {
    	return isDetailsShowed;
    }
    /**
     * Does nothing after the buttons if no details fragment was prepared; the flag is set only
     * when the fragment is actually attached.
     */
    public void showDetails() {
    	L.trace("showDetails");
    	
    	if (!isDetailsShowed) {
    		showBackButton();
    		hideMapButton();
    		
	    	if (poiDetailsFragment != null) {
	    		isDetailsShowed = true;
	    		currentDetailsFragment = poiDetailsFragment;
	    		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	            transaction.replace(R.id.contentDetailsFragmentContainer, currentDetailsFragment);
	            transaction.commit();
	            
	        	animator.setInAnimation(Anim.getInFromRight());
				animator.setOutAnimation(Anim.getOutToLeft());
				// showNext moves one child forward, from the listing to the details container.
				animator.showNext();
	    	}
    	}
    }
    public void hideDetails() {
    	L.trace("hideDetails");
    	
    	hideBackButton();
		// The map button comes back only for the first pager page of a POI listing.
		if (Vars.selectedPageIdx == 0 && currentFragment instanceof POIFragment) {
			showMapButton();
		} else {
			hideMapButton();
		}
		isDetailsShowed = false;
    	animator.setInAnimation(Anim.getInFromLeft());
		animator.setOutAnimation(Anim.getOutToRight());
		animator.showPrevious();
		
		// Removal is deferred 200 ms, so the details fragment is still attached while the animator
		// slides it out.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {	
            @Override
            public void run() {
            	cleanUpDetails();
            }
        }, 200);    	
    }
    
    public boolean isMapShowed() {
    	return isMapShowed;
    }
    public void showMap() {
    	L.trace("showMap");    	
    	if (!isMapShowed) {
    		
    		// Only proceeds once poiMapFragment exists, normally created by
    		// toolbarMapButtonOnClick.
    		if (poiMapFragment != null) {
    			showBackButton();
        		hideMapButton();
        		
        		isMapShowed = true;
        		
        		// The map fragment is attached only once; later shows reuse it until
        		// cleanUpDetailsMap removes it.
        		if (currentMapFragment == null) {
    	    		currentMapFragment = poiMapFragment;
    	    		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    	            transaction.replace(R.id.contentDetails2FragmentContainer, currentMapFragment);
    	            transaction.commit();
        		}
                
	        	animator.setInAnimation(Anim.getInFromRight());
				animator.setOutAnimation(Anim.getOutToLeft());
				animator.setDisplayedChild(2);
				
				Handler h = new Handler();
				// renderMap runs 800 ms after the switch and reads poiMapFragment at that moment.
				h.postDelayed(new Runnable() {	
		            @Override
		            public void run() {		            	
		            	poiMapFragment.renderMap();
		            }
		        }, 800);
    		}
    	}
    }
    public void hideMap() {
    	L.trace("hideMap");
    	
    	// When the map was opened from details, going back returns to the details child and keeps
    	// the back button visible.
    	if (isDetailsShowed) {
    		
    		isMapShowed = false;
        	animator.setInAnimation(Anim.getInFromLeft());
    		animator.setOutAnimation(Anim.getOutToRight());
    		animator.setDisplayedChild(1);
    		
    	} else {    		
    		
    		hideBackButton();
    		// Outside details, the map button is restored only for the two POI sections.
    		if (currentFragmentName == FragmentNames.NEARBY || currentFragmentName == FragmentNames.COUNTRY) {
    			showMapButton();
    		}
    		
    		isMapShowed = false;
        	// Returning to the listing is instant, with no animation.
        	animator.setInAnimation(null);
    		animator.setOutAnimation(null);
    		animator.setDisplayedChild(0);
    	}
    }
    
    public void showDetailsFromMap() {
    	L.trace("showDetailsFromMap");
    	
    	isDetailsFromMapShowed = true;    	
		// Uses the instance last built by getPOIDetailsFromMapFragment.
		currentDetailsFromMapFragment = poiDetailsFromMapFragment;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.contentDetailsFromMapFragmentContainer, currentDetailsFromMapFragment);
        transaction.commit();
        	        	
    	animator.setInAnimation(Anim.getInFromRight());
		animator.setOutAnimation(Anim.getOutToLeft());
		// Moves one child past the map container.
		animator.showNext();
    }
    public void hideDetailsFromMap() {
    	L.trace("hideDetailsFromMap");
    	
		isDetailsFromMapShowed = false;
    	animator.setInAnimation(Anim.getInFromLeft());
		animator.setOutAnimation(Anim.getOutToRight());
		animator.showPrevious();
		
		Handler h = new Handler();
		h.postDelayed(new Runnable() {	
            @Override
            public void run() {
            	cleanUpDetailsFromMap();
            }
        }, 200);
    }
    /**
     * Goes from the map straight to the listing; only the details fragment is removed, so the map
     * fragment stays attached for reuse.
     */
    public void hideBothDetails() {
    	hideBackButton();
    	showMapButton();    	
    	
    	isDetailsShowed = false;
    	isMapShowed = false;
    	animator.setInAnimation(Anim.getInFromLeft());
		animator.setOutAnimation(Anim.getOutToRight());
		animator.setDisplayedChild(0);
    	
    	Handler h = new Handler();
		h.postDelayed(new Runnable() {	
            @Override
            public void run() {
            	cleanUpDetails();
            }
        }, 200);
    }
    
    /**
     * The slide and back buttons share one toolbar slot, and these two methods keep exactly one of
     * them visible.
     */
    public void showBackButton() {
    	toolbarSlideButtonContainer.setVisibility(View.GONE);
    	toolbarBackButtonContainer.setVisibility(View.VISIBLE);
    }
    public void hideBackButton() {
    	toolbarSlideButtonContainer.setVisibility(View.VISIBLE);
    	toolbarBackButtonContainer.setVisibility(View.GONE);    	
    }
    public void showMapButton() {
    	L.trace("showMapButton");
    	
    	if (toolbarMapButtonContainer != null) {
    		toolbarMapButtonContainer.setVisibility(View.VISIBLE);
    	}
    	
    	ImageView mapIcon = (ImageView)this.findViewById(R.id.toolbarMapButton);
    	ImageView ingMapIcon = (ImageView)this.findViewById(R.id.toolbarIngMapButton);
    	
    	if (mapIcon != null && ingMapIcon != null) {
			// Picks the icon by pager page: page 0 shows the regular map icon, page 2 the ING
			// icon, and any other page hides both while the container stays visible.
			switch (Vars.selectedPageIdx) {
			case 0: {
				mapIcon.setVisibility(View.VISIBLE);
				ingMapIcon.setVisibility(View.GONE);
			} break;
			case 2: {
				mapIcon.setVisibility(View.GONE);
				ingMapIcon.setVisibility(View.VISIBLE);
			} break;
			default: {
				mapIcon.setVisibility(View.GONE);
				ingMapIcon.setVisibility(View.GONE);
			}
			}
		}
    	
    }
    public void hideMapButton() {
    	if (toolbarMapButtonContainer != null) {
    		// INVISIBLE rather than GONE keeps the button's space in the toolbar, so the layout
    		// does not shift.
    		toolbarMapButtonContainer.setVisibility(View.INVISIBLE);
    	}
    }    
    
    /**
     * Removes the map fragment and then the details fragment, ignoring any failure; switchLanguage
     * calls this before recreating the activity.
     */
    public void cleanUp() {
    	try {
    		cleanUpDetailsMap();
    		cleanUpDetails();	
    	} catch (Exception e) {
    	}
    }
    public void cleanUpDetails() {
    	try {			
			if (currentDetailsFragment != null) {
				// commit() schedules the removal, and the reference is cleared at once, so a
				// second call does nothing.
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.remove(currentDetailsFragment);
				transaction.commit();
				
				currentDetailsFragment = null;
				System.gc();
			}
    		
    	} catch (Exception e) {
    	
    	}
    }
    public void cleanUpDetailsMap() {
    	try {
    		L.trace("cleanUpDetailsMap");
			if (currentMapFragment != null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.remove(currentMapFragment);
				transaction.commit();
				
				currentMapFragment = null;
				// Dropping the cached map fragment makes the next getPOIDetailsMapFragment build a
				// new one.
				poiMapFragment = null;
				System.gc();
				
				L.trace("cleanUpDetailsMap done");
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    public void cleanUpDetailsFromMap() {
    	try {
			if (currentDetailsFromMapFragment != null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.remove(currentDetailsFromMapFragment);
				transaction.commit();
				
				currentDetailsFromMapFragment = null;
				System.gc();
			}
    	} catch (Exception e) {
    	
    	}
    }
    
    public boolean isMobileConnected() {
    	return isMobileConnected;
    }
    
    
    
    /**
     * Must run before super.onCreate and before anything that reads Settings or the locale.
     */
    private void setupSettings() {
    	Settings.init(this);
    	U.setupLocale(this.getResources());
    	D.init();    	    	
    }
    private void init() {
    	isInited = true;
    	
    	// The HTTP and data helpers are initialised before the menu, because setupMenu immediately
    	// shows the NEARBY fragment.
    	HttpReq.init(this.getApplicationContext());    	
    	LastRsp.init(this);
    	Cities.init(this);
    	
    	setupOthers();
    	setupSlidingPanel();
    	setupMenu(FragmentNames.NEARBY);
    	setupMenuCitiesList();
    }
    private void setupOthers() {
    	animator = (ViewAnimator)this.findViewById(R.id.contentAnimator);
    	toolbarSlideButtonContainer = (LinearLayout)this.findViewById(R.id.toolbarSlideButtonContainer);
    	toolbarBackButtonContainer = (LinearLayout)this.findViewById(R.id.toolbarBackButtonContainer);
    	toolbarMapButtonContainer = (LinearLayout)this.findViewById(R.id.toolbarMapButtonContainer);
    }
    private void setupMenuCitiesList() {
    	citiesListMenu = (ListView)this.findViewById(R.id.citiesListMenu);
    	// Tapping a city highlights its row and opens it through the COUNTRY section via
    	// loadCityPOI.
    	citiesListMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				citiesAdapter.setSelectedPosition(pos);
				loadCityPOI(pos);								
			}
		});
    }
    
    
    private void resetMenuCitiesListSel() {
    	if (citiesAdapter != null) {
    		citiesAdapter.setSelectedPosition(-1);
    	}
    }
    private void setupSlidingPanel() {
    	slidePane = (CustomSlidingPaneLayout)findViewById(R.id.slidingPaneLayout);
    	slidePane.setParallaxDistance(50);
    	slidePane.setPanelSlideListener(new SliderListener());
    	// The fade color has alpha 0, so the content behind the open pane is not dimmed.
    	slidePane.setSliderFadeColor(Color.argb(0, 255, 255, 255));
    }
    private void showSlideIndicator() {
    	// A translucent blue overlay (alpha 150 of 255) marks the content while the pane is open.
    	int color = Color.argb(150, 8, 127, 176);
		
    	if (contentSlideIndicator == null) {
    		contentSlideIndicator = (LinearLayout)findViewById(R.id.contentSlideIndicator);
    	}
		if (contentSlideIndicator != null) {
			contentSlideIndicator.setBackgroundColor(color);
			contentSlideIndicator.setVisibility(View.VISIBLE);
		}
    }
    private void hideSlideIndicator() {
    	if (contentSlideIndicator == null) {
    		contentSlideIndicator = (LinearLayout)findViewById(R.id.contentSlideIndicator);
    	}
    	if (contentSlideIndicator != null) {
			contentSlideIndicator.setVisibility(View.INVISIBLE);
		}
    }
    
    private void openSlidePane() {
    	// The adapter is built on the first open, when Cities.init has already run inside init().
    	if (citiesAdapter == null) {
    		citiesAdapter = new CitiesAdapter(this, R.layout.fragment_cities_list_row, Cities.getNames());
    		citiesListMenu.setAdapter(citiesAdapter);
    	}
		slidePane.openPane();
    }
    
    private void setupMenu(FragmentNames fragmentName) {
    	// Every item is passed bottomMenuRes 0, so no bottom-menu listener is attached; only the
    	// item that matches fragmentName is highlighted and its fragment shown.
    	setupMenuItem(fragmentName, FragmentNames.SEARCH, R.id.searchMenu, 0);
    	setupMenuItem(fragmentName, FragmentNames.NEARBY, R.id.nearbyPOIMenu, 0);
    	setupMenuItem(fragmentName, FragmentNames.COUNTRY, R.id.countryPOIMenu, 0);
    	
    	setupMenuItem(fragmentName, FragmentNames.ING_SEARCH, R.id.atmSearchMenu, 0);
    	
    	setupMenuItem(fragmentName, FragmentNames.SETTINGS, R.id.settingsMenu, 0);
    	setupMenuItem(fragmentName, FragmentNames.ABOUT, R.id.aboutMenu, 0);
    }
    
	private void setupMenuItem(FragmentNames selName, final FragmentNames name, final int menuRes, final int bottomMenuRes) {
    	LinearLayout linLay = (LinearLayout)this.findViewById(menuRes);
		linLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(name, menuRes, bottomMenuRes);				
			}
		});	
    	
    	// This is the only place the initial section gets selected and displayed.
    	if (selName == name) {
    		selectedMenuView = linLay;
        	selectMenu(selectedMenuView);
        	showFragment(selName, menuRes, bottomMenuRes);
    	}
    	
    	// A value of 0 means the item has no bottom-menu twin.
    	if (bottomMenuRes > 0) {
    		linLay = (LinearLayout)this.findViewById(bottomMenuRes);
    		linLay.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				showFragment(name, menuRes, bottomMenuRes);				
    			}
    		});	
    	}
    }
    private void selectMenu(ViewGroup vg) {
    	if (vg != null) {
	    	// Each menu item is expected to hold two icons: selecting hides the first ImageView
	    	// and shows the rest, and unselectMenu does the reverse. Example: [normal icon, label,
	    	// selected icon] becomes label light on blue with the selected icon visible.
	    	vg.setBackgroundColor(Color.rgb(99, 194, 235));
	    	int count = vg.getChildCount();
	    	View v = null;
	    	int countImage = 0;
	    	ImageView iv;
	    	
	    	for (int i = 0; i < count; i++) {
	    		v = vg.getChildAt(i);
	    		if (v instanceof TextView) {
	    			((TextView)v).setTextColor(Color.rgb(237, 248, 253));
	    		} else if (v instanceof ImageView) {
	    			iv = ((ImageView)v);
	    			countImage++;
	    			if (countImage==1) {
	    				iv.setVisibility(View.GONE);
	    			} else {
	    				iv.setVisibility(View.VISIBLE);
	    			}	    			
	    		}
	    	}
    	}
    }
    private void unselectMenu(ViewGroup vg) {
    	if (vg != null) {
	    	vg.setBackgroundColor(Color.rgb(255, 255, 255));
	    	int count = vg.getChildCount();
	    	View v = null;
	    	int countImage = 0;
	    	ImageView iv;
	    	
	    	for (int i = 0; i < count; i++) {
	    		v = vg.getChildAt(i);
	    		if (v instanceof TextView) {
	    			((TextView)v).setTextColor(Color.rgb(154, 154, 154));
	    		} else if (v instanceof ImageView) {
	    			iv = ((ImageView)v);
	    			countImage++;
	    			if (countImage==1) {
	    				iv.setVisibility(View.VISIBLE);
	    			} else {
	    				iv.setVisibility(View.GONE);
	    			}	    			
	    		}
	    	}
    	}
    }
    private void showFragment(FragmentNames name, final int menuRes, int bottomMenuRes) {
    	boolean isTimeToShowFirstChild = false;
    	
    	// Tapping the section already open only closes the map or details; switching sections also
    	// returns the animator to the listing 100 ms later.
    	if (currentFragmentName == name) {
    		
    		if (isMapShowed) {
    			hideBothDetails();
    		} else if (isDetailsShowed) {
    			hideDetails();
    		}    		
		} else {
			isTimeToShowFirstChild = true;
		}
    	
		try {	
			// unselect last selected from menu
			if (selectedMenuView != null) {
				// When called from loadCityPOI with menuRes 0 and no matching view is found, the
				// old item is still unselected and nothing new is highlighted.
				unselectMenu(selectedMenuView);
			}
	    	// show selection in menu
	    	ViewGroup vg = (ViewGroup)this.findViewById(menuRes);
	    	if (vg != null) {
	    		selectedMenuView = vg;
	    		selectMenu(selectedMenuView);	    		
	    	}
	    	hideSlideIndicator();
	    	Handler h = new Handler();
			// The pane closes 700 ms after the tap.
			h.postDelayed(new Runnable() {	
	            @Override
	            public void run() {
	        		slidePane.closePane();	        		
	            }
	        }, 700);
	    	
	    	
	    	isDetailsShowed = false;
	    	currentFragmentName = name;
	    	
	    	boolean isReplaceNeetToBeDone = false;
	    	boolean isNeededToLoadCitiesDelayed = false;
	    	
	    	// add new fragment to container
			switch (currentFragmentName) {
				case NEARBY: {
					// The new pager opens on page 0, whatever page the last one showed.
					Vars.selectedPageIdx = 0;
					showMapButton();
					resetMenuCitiesListSel();
					currentFragment = new POIFragment();					
					isReplaceNeetToBeDone = true;
				} break;
				case COUNTRY: {
					hideMapButton();
					// If a POI listing is already on screen, it is reused and the chosen city is
					// loaded into it at once; -1 also clears the city highlight.
					if (currentFragment != null && (currentFragment instanceof POIFragment)) {
						if (lastSelCityPOIPos == -1) {
							resetMenuCitiesListSel();
						}
						((POIFragment)currentFragment).loadCityPOI(lastSelCityPOIPos);
						lastSelCityPOIPos = -1;						
					} else {						
						if (lastSelCityPOIPos == -1) {
							resetMenuCitiesListSel();
						}
						// A new listing is not attached yet, so its city load is deferred until
						// after the transaction is committed.
						currentFragment = new POIFragment();
						isReplaceNeetToBeDone = true;
						isNeededToLoadCitiesDelayed = true;						
					}
				} break;
				case SEARCH: {
					hideMapButton();
					resetMenuCitiesListSel();
					currentFragment = new SearchFragment();
					isReplaceNeetToBeDone = true;
				} break;
				case ING_SEARCH: {
					hideMapButton();
					resetMenuCitiesListSel();
					currentFragment = new INGSearchFragment();
					isReplaceNeetToBeDone = true;
				} break;
				case SETTINGS: {
					hideMapButton();
					resetMenuCitiesListSel();
					currentFragment = new SettingsFragment();
					isReplaceNeetToBeDone = true;
				} break;
				case ABOUT: {
					hideMapButton();
					resetMenuCitiesListSel();
					currentFragment = new AboutFragment();
					isReplaceNeetToBeDone = true;
				} break;
				default: {
					currentFragment = null;
				}
			}
			
			// clean up details view
			cleanUpDetails();
			
			if (isReplaceNeetToBeDone) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();			    
			    // Every section except a reused COUNTRY listing gets a new fragment in the listing
			    // container.
			    transaction.replace(R.id.contentListingFragmentContainer, (Fragment)currentFragment);
			    transaction.commit();
			    System.gc();
			    
			    if (isNeededToLoadCitiesDelayed) {
				    h = new Handler();
					// Loads the city 200 ms after the commit, then marks the position as consumed.
					h.postDelayed(new Runnable() {	
			            @Override
			            public void run() {
			            	((POIFragment)currentFragment).loadCityPOI(lastSelCityPOIPos);
			            	lastSelCityPOIPos = -1;
			            	
			            }
			        }, 200);
			    }
			}
			
			if (isTimeToShowFirstChild) {
				h = new Handler();
				h.postDelayed(new Runnable() {	
		            @Override
		            public void run() {
		            	showFirstChild();
		            }
		        }, 100);								
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}    	
    }

    private void updateOnlineStatus() {
    	// Both flags start false, so any failure below leaves the activity offline.
    	isOnline = false;
    	isMobileConnected = false;
    	
    	try {
	    	ConnectivityManager c = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo ni = c.getActiveNetworkInfo();
	        if (ni != null && ni.isConnected()) {
	        	isOnline = true;
	        	// The mobile flag is true only when the active network is a cellular one.
	        	isMobileConnected = ni.getType() == ConnectivityManager.TYPE_MOBILE;
	        }
    	} catch (Exception e) {
    		// fail silently
    	}
    	
        // let the user know there is no internet connection
        if(!isOnline) {
        	showOfflineMessage();
        } else {
        	hideOfflineMessage();
        	
        	// init() runs only on the first online state; later changes just toggle the dialog.
        	if (!isInited) {
        		init();
        	}
        }
    }
    
    private void loadCityPOI(int position) {
    	try {
    		// Stored so the COUNTRY branch of showFragment knows which city to load.
    		lastSelCityPOIPos = position;    		
    		showFragment(FragmentNames.COUNTRY, 0, 0);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private void setupUserLocation() {
    	L.trace("setupUserLocation");
    	
    	// Both callbacks do the same thing: they store the coordinates in Vars and set
    	// isUserLocationDisabled when the coordinates equal Cfg's disabled-location pair.
    	Vars.userLocation = new GAPILocation(this, new GAPILocationEventsListener() {
			@Override
			public void onLocationChanged(double lat, double lng) {
				isUserLocationDisabled = false;
    			
				Vars.userLat = lat;
				Vars.userLng = lng;
				
				L.trace("GAPILocation.onLocationChanged  " + 
						Vars.userLat + " " + Vars.userLng);
				
				// Exactly Cfg's disabled-location coordinates are read as a marker that location is
				// off, not as a real fix. The comparison is exact double equality, so the listener
				// must pass these precise values.
				if (lat == Cfg.disabledLocationDefaultLat && lng == Cfg.disabledLocationDefaultLng) {
					isUserLocationDisabled = true;
				}
			}
			@Override
			public void onConnected(double lat, double lng) {
				isUserLocationDisabled = false;
				
    			Vars.userLat = lat;
				Vars.userLng = lng;
				
				L.trace("GAPILocation.onConnected  " + 
						Vars.userLat + " " + Vars.userLng);
				
				// The same exact-equality check as in onLocationChanged.
				if (lat == Cfg.disabledLocationDefaultLat && lng == Cfg.disabledLocationDefaultLng) {
					isUserLocationDisabled = true;
				}
			}
		});
    }
    public boolean isUserLocationDisabled() {
    	return isUserLocationDisabled;
    }
    
    
    /**
     * Every connectivity change re-runs the online check, which either shows the offline dialog or
     * hides it and runs init() once.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {    
        	updateOnlineStatus();
        }
    }
    
    private enum FragmentNames {
    	NEARBY,
    	COUNTRY,    	
    	SEARCH,
    	ING_SEARCH,    	
    	SETTINGS,
    	ABOUT;
    }
    
    
    /**
     * A pane opened by swiping also goes through openSlidePane, so the cities adapter exists
     * before the list is seen.
     */
    private class SliderListener extends SlidingPaneLayout.SimplePanelSlideListener {
    	@Override
    	public void onPanelOpened(View panel) {
    		openSlidePane();
    	}
    	@Override
    	public void onPanelClosed(View panel) {
    		
    	}
    }
    
    
    public void switchLanguage() {
    	// Toggles between the two languages: English becomes "ro", and anything else becomes "en".
    	boolean isEn = Settings.isEn();    	
    	Settings.setLangCode(isEn?"ro":"en");
    	
    	cleanUp();    			
		// Recreation 2 s later runs onCreate again, and setupSettings there applies the new
		// language.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MainActivity.this.recreate();
			}
		}, 2000);    	
    }
}
