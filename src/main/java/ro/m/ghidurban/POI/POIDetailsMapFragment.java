/*
 * Shows points of interest or ATM locations as markers on a Google map that is built on the first
 * renderMap call and added to the activity's mapContainer. Callers first pick a mode with one of
 * the set methods, which set two flags and either a list position or a single row, and then call
 * renderMap. showMarkers installs the map listeners once, clears the map and draws one of four
 * modes chosen by those flags. Nearby modes read the shared lists in Vars and record each marker's
 * list index in markers, which the info-window builders and the details action look up by marker
 * id.
 */
package ro.m.ghidurban.POI;

import a.L;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Hashtable;

import ro.m.ghidurban.DB.INGLocationsDataRow;
import ro.m.ghidurban.MainActivity;
import ro.m.ghidurban.R;
import ro.m.ghidurban.Vars;

public class POIDetailsMapFragment extends Fragment
{
	private LayoutInflater infl = null;
	private View rootView;
	private MainActivity mainActivity = null;
	private MapFragment mapFragment = null;
	private GoogleMap map = null;
	/**
	 * Index in the current nearby list whose marker is highlighted and gets its info window
	 * opened; -1 matches no entry, so the camera centres on the user instead.
	 */
	private int mainNearbyMarkerPosition = -1;
	/**
	 * True when one stored row (countryPOI or countryATM) is drawn instead of a nearby list; with
	 * isATMMarkerEnabled it selects one of four drawing modes.
	 */
	private boolean isCountryMarkerEnabled = false;
	/**
	 * Chooses ATM location rows over POI rows for drawing, for the info-window layout and for what
	 * an info-window click does.
	 */
	private boolean isATMMarkerEnabled = false;
	private POIRowData countryPOI = null;
	private INGLocationsDataRow countryATM = null;
	/**
	 * Snippet shown under POI marker titles, read from resources when the map is first created;
	 * ATM markers get none.
	 */
	private String snippetText = "";
	/**
	 * Maps a marker id to its index in Vars.nearbyPOI or Vars.nearbyATMLocations; rebuilt on every
	 * nearby draw, while the single-row draws leave it untouched.
	 */
	private Hashtable<String, Integer> markers = new Hashtable<String, Integer>();
	/**
	 * Lets onResume skip the recentering on the fragment's first resume only.
	 */
	private boolean isFirstResume = true;

	public POIDetailsMapFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		infl = inflater;
        rootView = infl.inflate(R.layout.fragment_poi_map, container, false);
        return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		mainActivity = (MainActivity)getActivity();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		L.trace("POIDetailsMapFragment.onResume");
		// From the second resume on, both nearby modes pan to the stored user position after 250
		// ms, while single-row modes keep their camera; centerCameraOnUserLocation does nothing
		// while map is still null.
		if(!isFirstResume)
		{
			if(!isCountryMarkerEnabled)
			{
				//Nearby markers, center camera to user location slightly delayed
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run() {
						centerCameraOnUserLocation();
					}
				}, 250);
			}
		}
        isFirstResume=false;
	}

	
	/**
	 * The mode setters only record state and draw nothing until renderMap runs. Here nearby POIs
	 * are chosen with one highlighted, e.g. position 2 turns the third entry of Vars.nearbyPOI
	 * yellow.
	 */
	public void setNearbyMainMarker(int position)
	{
		isCountryMarkerEnabled = false;
		isATMMarkerEnabled = false;
		mainNearbyMarkerPosition = position;
	}
	
	/**
	 * -1 matches no loop index, so no marker is highlighted and the camera goes to the user's
	 * position.
	 */
	public void setNearbyAllMarkers()
	{
		isCountryMarkerEnabled = false;
		isATMMarkerEnabled = false;
		mainNearbyMarkerPosition = -1;
	}
	
	/**
	 * mainNearbyMarkerPosition is left as it is and is not read in this mode.
	 */
	public void setCountryMarker(POIRowData r)
	{
		isCountryMarkerEnabled = true;
		isATMMarkerEnabled = false;
		countryPOI = r;
	}
	
	public void setATMNearbyMainMarker(int position)
	{
		isCountryMarkerEnabled = false;
		isATMMarkerEnabled = true;
		mainNearbyMarkerPosition = position;
	}
	
	public void setATMNearbyAllMarkers()
	{
		isCountryMarkerEnabled = false;
		isATMMarkerEnabled = true;
		mainNearbyMarkerPosition = -1;
	}
	
	/**
	 * Like setCountryMarker, this keeps the other mode's stored row; only the flags decide which
	 * one is drawn.
	 */
	public void setATMCountryMarker(INGLocationsDataRow r)
	{
		isCountryMarkerEnabled = true;
		isATMMarkerEnabled = true;
		countryATM = r;
	}
	
	/**
	 * The first call builds a MapFragment with compass, rotation and tilt off, adds it through the
	 * activity's framework FragmentManager and waits for the map to be ready; later calls redraw
	 * at once. mainActivity must already be set by onActivityCreated, and any exception is printed
	 * and swallowed.
	 */
	public void renderMap()
	{
		try 
    	{
    		if(mapFragment == null)
    		{
    			//Create map
    			snippetText = mainActivity.getString(R.string.map_marker_snippet);
    			
    			GoogleMapOptions options = new GoogleMapOptions()
    			.mapType(GoogleMap.MAP_TYPE_NORMAL)
    			.compassEnabled(false)
    			.rotateGesturesEnabled(false)
    			.tiltGesturesEnabled(false)
    			.zoomControlsEnabled(true)
    			.zoomGesturesEnabled(true)
    			.scrollGesturesEnabled(true);

    	        
    			mapFragment = MapFragment.newInstance(options);
        		FragmentTransaction t = mainActivity.getFragmentManager().beginTransaction();
        		t.add(R.id.mapContainer, mapFragment);
        		t.commit();
        		// Markers are drawn 200 ms after the map is ready, and showMarkers reads
        		// mapFragment.getMap() rather than the callback's map argument.
        		mapFragment.getMapAsync(new OnMapReadyCallback()
        		{
					@Override
					public void onMapReady(GoogleMap googleMap) 
					{
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run() {
								showMarkers();
							}
						}, 200);
					}
        		});
    		}
    		else
    		{
				//Map already exists
				showMarkers();
    		}
    	}
    	catch (Exception e) 
        {
    		e.printStackTrace();
		}
	}
	
	/**
	 * The map and its listeners are set up only the first time. Each call then clears every marker
	 * and draws the current mode, so repeated calls never stack duplicate markers.
	 */
	private void showMarkers()
	{
		try 
    	{
			if(map == null)
			{
	    		map = mapFragment.getMap();
	            // Needs location permission; without it the map goes on with no my-location
	            // layer, and the listeners below are still set up.
	            try
	            {
	            	map.setMyLocationEnabled(true);
	            }
	            catch (SecurityException e)
	            {
	            	e.printStackTrace();
	            }
	            map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener()
	            {
					@Override
					public boolean onMyLocationButtonClick() 
					{
						centerCameraOnUserLocation();
						// Returning true consumes the click, so the built-in recentering is
						// replaced by centerCameraOnUserLocation, which keeps the current zoom.
						return true;
					}
				});
	            
	            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
		        {
	                @Override
	                public View getInfoWindow(Marker marker) 
	                {
	                	// Null keeps the default window frame and makes the map ask
	                	// getInfoContents for the inner view.
	                	return null;
	                }
	                
	                @Override
	                public View getInfoContents(Marker m) 
	                {
	                	return getInfoCont(m);
	                }
		        });
	            
	            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
	            {
					@Override
					public void onInfoWindowClick(Marker marker) 
					{
						// POI markers get a choice dialog; ATM markers go straight to navigation.
						if(!isATMMarkerEnabled)
							openMarkerOptionsDialog(marker);
						else
							openGoogleMapsNavigation(marker);
					}
				});
			}
			
			// Removes all markers, but the listeners set above stay in place.
			map.clear();
			if(!isATMMarkerEnabled)
			{
				if(isCountryMarkerEnabled)
					showCountryMarkers();
				else
					showNearbyMarkers();
			}
			else
			{
				if(isCountryMarkerEnabled)
					showATMCountryMarkers();
				else
					showATMNearbyMarkers();
			}
    	}
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the position stored in Vars rather than the map's own location fix; a call before
	 * showMarkers has set map does nothing.
	 */
	private void centerCameraOnUserLocation()
	{
		if(map != null)
        	map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(Vars.userLat, Vars.userLng)));
	}
	
	/**
	 * Adds one marker per Vars.nearbyPOI entry: the entry at mainNearbyMarkerPosition is yellow
	 * and opaque, the rest orange at 75% alpha. With a highlight the camera animates to it at zoom
	 * 16 and its info window opens; otherwise it animates to the user's position. An empty list
	 * draws nothing and still centres on the user.
	 */
	private void showNearbyMarkers()
	{
		try 
    	{
    		// Without clearing, ids from the previous draw would still point at indexes of the old
    		// list.
    		markers.clear();
    		Marker marker;
    		Marker currentMarker = null;
    		double currentMarkerLat = 0;
    		double currentMarkerLng = 0;
    		double lat;
    		double lng;
    		POIRowData r;
    		int len = Vars.nearbyPOI.size();
    		for(int i=0;i<len;i++)
    		{
    			r = Vars.nearbyPOI.get(i);
    			
    			lat = r.gpslat;
    			lng = r.gpslong;
    			
    			// A position of -1 or past the list end matches no i, leaving currentMarker null.
    			if(i==mainNearbyMarkerPosition)
    			{
    				currentMarkerLat = lat;
    				currentMarkerLng = lng;
    				currentMarker = map.addMarker(
            				new MarkerOptions()
            				.position(new LatLng(lat, lng))
            				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW))
            				.snippet(snippetText)
            				.title(r.name));
    				markers.put(currentMarker.getId(), i);
    			}
    			else
    			{
    				marker = map.addMarker(
            				new MarkerOptions()
            				.position(new LatLng(lat, lng))
            				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
            				.alpha(0.75f)
            				.snippet(snippetText)
            				.title(r.name));
    				markers.put(marker.getId(), i);
    			}
    		}
    		
    		if(currentMarker == null)
    		{
    			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Vars.userLat, Vars.userLng), 16));	
    		}
    		else
    		{
    			currentMarker.showInfoWindow();
    			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentMarkerLat, currentMarkerLng), 16));
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	}
	
	/**
	 * Same flow as showNearbyMarkers over Vars.nearbyATMLocations, but every marker uses the ATM
	 * pin icon with no snippet, so the highlighted one differs only by its open info window.
	 */
	private void showATMNearbyMarkers()
	{
		try 
    	{
    		markers.clear();
    		Marker marker;
    		
    		
    		Marker currentMarker = null;
    		double currentMarkerLat = 0;
    		double currentMarkerLng = 0;
    		double lat;
    		double lng;
    		INGLocationsDataRow r;
    		
    		int len = Vars.nearbyATMLocations.size();
    		for(int i=0;i<len;i++)
    		{
    			r = Vars.nearbyATMLocations.get(i);
    			
    			lat = r.map_latitude;
    			lng = r.map_longitude;
    			
    			if(i==mainNearbyMarkerPosition)
    			{
    				currentMarkerLat = lat;
    				currentMarkerLng = lng;
    				currentMarker = map.addMarker(
            				new MarkerOptions()
            				.position(new LatLng(lat, lng))
            				.icon(BitmapDescriptorFactory.fromResource(R.drawable.atm_location_pin_icon))
            				.title(r.name));
    				markers.put(currentMarker.getId(), i);
    			}
    			else
    			{
    				marker = map.addMarker(
            				new MarkerOptions()
            				.position(new LatLng(lat, lng))
            				.icon(BitmapDescriptorFactory.fromResource(R.drawable.atm_location_pin_icon))
            				.title(r.name));
    				markers.put(marker.getId(), i);
    			}
    		}
    		
    		if(currentMarker == null)
    		{
    			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Vars.userLat, Vars.userLng), 16));	
    		}
    		else
    		{
    			currentMarker.showInfoWindow();
    			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentMarkerLat, currentMarkerLng), 16));
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	}
	
	/**
	 * Draws only countryPOI as a yellow marker and jumps to it at zoom 16 with no animation; a
	 * null countryPOI throws before addMarker, the exception is printed and the cleared map stays
	 * empty.
	 */
	private void showCountryMarkers()
	{
		try 
		{
			POIRowData r = countryPOI;
			double lat = r.gpslat;
			double lng = r.gpslong;
			double currentMarkerLat = lat;
			double currentMarkerLng = lng;
			
			Marker currentMarker = map.addMarker(
        			new MarkerOptions()
        			.position(new LatLng(lat, lng))
        			.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW))
        			.snippet(snippetText)
        			.title(r.name));
			currentMarker.showInfoWindow();
			
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentMarkerLat, currentMarkerLng), 16));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * ATM counterpart of showCountryMarkers, using countryATM and the pin icon.
	 */
	private void showATMCountryMarkers()
	{
		try 
		{
			INGLocationsDataRow r = countryATM;
			double lat = r.map_latitude;
			double lng = r.map_longitude;
			double currentMarkerLat = lat;
			double currentMarkerLng = lng;
			
			Marker currentMarker = map.addMarker(
        			new MarkerOptions()
        			.position(new LatLng(lat, lng))
        			.icon(BitmapDescriptorFactory.fromResource(R.drawable.atm_location_pin_icon))
        			.title(r.name));
			currentMarker.showInfoWindow();
			
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentMarkerLat, currentMarkerLng), 16));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	private void openMarkerOptionsDialog(final Marker m)
	{
		// Only reached in POI modes, so this picks map_marker_options_1 for the single-POI mode
		// and map_marker_options for nearby POIs.
		int itemsId = isCountryMarkerEnabled | isATMMarkerEnabled ? R.array.map_marker_options_1 : R.array.map_marker_options ;
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setTitle(R.string.map_marker_title);
		builder.setItems(itemsId, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Any index other than 0 opens details.
				if(which==0)//Start google maps
				{
					openGoogleMapsNavigation(m);
				}
				else
				{
					openDetails(m);
				}
			}
		});
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Hands the marker position and title to whichever app handles ACTION_VIEW on a geo URI; when
	 * no activity resolves, nothing happens.
	 */
	private void openGoogleMapsNavigation(Marker m)
	{
		// Create a Uri from an intent string. Use the result to create an Intent.
		try 
		{
			LatLng pos = m.getPosition();
			// Builds a geo URI with a labeled query, e.g. 44.4,26.1 titled X gives
			// "geo:44.4,26.1?q=44.4,26.1(X)"; the title is encoded, so its own signs stay in it.
			Uri gmmIntentUri = Uri.parse("geo:"+pos.latitude+","+pos.longitude+"?q="+pos.latitude+","+pos.longitude+"("+Uri.encode(m.getTitle())+")");
			// Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

			// Attempt to start an activity that can handle the Intent
			if (mapIntent.resolveActivity(mainActivity.getPackageManager()) != null)
			    startActivity(mapIntent);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the marker id back to its index in Vars.nearbyPOI and shows that POI through the
	 * activity's details fragment; an id missing from markers gives null and the click is ignored.
	 */
	private void openDetails(Marker m)
	{
		try 
		{
	    	Integer pos = markers.get(m.getId());
		    if(pos != null)
		    {
		    	POIRowData r = Vars.nearbyPOI.get(pos);
		    	if(r != null)
		    	{
		    		mainActivity.getPOIDetailsFromMapFragment().setParams(r.id, false);
		    		mainActivity.showDetailsFromMap();
		    	}
		    }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * In nearby modes the marker id becomes its list index, or -1 when unknown; single-row modes
	 * always pass -1, so the builders fall back to countryPOI or countryATM.
	 */
	private View getInfoCont(Marker m)
	{
		int pos = -1;
		if(!isCountryMarkerEnabled)
		{
			Integer p = markers.get(m.getId());
		    if(p != null)
		    	pos = p;
		    else
		    	pos = -1;
		}
		    
	    //Get proper info view
	    return !isATMMarkerEnabled ? getPOIInfoContents(pos) : getINGInfoContents(pos);
	}
	
	/**
	 * Fills the ATM info layout from the row at pos, or from countryATM when pos is negative. Each
	 * optional contact field hides its whole row only when null, so an empty string still shows an
	 * empty row; any exception is printed and the partly filled view is still returned.
	 */
	private View getINGInfoContents(int pos)
	{
		TextView name;
		TextView address;
		TextView schedule;
		LinearLayout emailLay;
		TextView email;
		LinearLayout phone1Lay;
		TextView phone1;
		LinearLayout fax1Lay;
		TextView fax1;
		LinearLayout phone2Lay;
		TextView phone2;
		LinearLayout fax2Lay;
		TextView fax2;
		TextView services;
		
		// Inflated fresh on each call, because the map asks for contents every time an info window
		// opens.
		View view = infl.inflate(R.layout.fragment_ing_map_info, null);
		try 
		{
			name = (TextView)view.findViewById(R.id.locName);
			address = (TextView)view.findViewById(R.id.locAddress);
			schedule = (TextView)view.findViewById(R.id.locSchedule);
			emailLay = (LinearLayout)view.findViewById(R.id.locEmailLay);
			email = (TextView)view.findViewById(R.id.locEmail);
			phone1Lay = (LinearLayout)view.findViewById(R.id.locPhoneFLay);
			phone1 = (TextView)view.findViewById(R.id.locPhoneF);
			fax1Lay = (LinearLayout)view.findViewById(R.id.locFaxFLay);
			fax1 = (TextView)view.findViewById(R.id.locFaxF);
			phone2Lay = (LinearLayout)view.findViewById(R.id.locPhoneJLay);
			phone2 = (TextView)view.findViewById(R.id.locPhoneJ);
			fax2Lay = (LinearLayout)view.findViewById(R.id.locFaxJLay);
			fax2 = (TextView)view.findViewById(R.id.locFaxJ);
			services = (TextView)view.findViewById(R.id.locServices);
			
			INGLocationsDataRow r;
			if(pos<0)
			{
				r = countryATM;
			}
			else
			{
				r = Vars.nearbyATMLocations.get(pos);
			}
			
			if(r != null)
			{
				name.setText(r.name);
				address.setText(r.address);
				schedule.setText(r.schedule);
				
				//Email
				if(r.email == null)
					emailLay.setVisibility(View.GONE);
				else
				{
					emailLay.setVisibility(View.VISIBLE);
					email.setText(r.email);
				}
				
				//PF Phone
				if(r.phone_f == null)
					phone1Lay.setVisibility(View.GONE);
				else
				{
					phone1Lay.setVisibility(View.VISIBLE);
					phone1.setText(r.phone_f);
				}
				
				//PF Fax
				if(r.fax_f == null)
					fax1Lay.setVisibility(View.GONE);
				else
				{
					fax1Lay.setVisibility(View.VISIBLE);
					fax1.setText(r.fax_f);
				}
				
				//PJ Phone
				if(r.phone_j == null)
					phone2Lay.setVisibility(View.GONE);
				else
				{
					phone2Lay.setVisibility(View.VISIBLE);
					phone2.setText(r.phone_j);
				}
				
				//PJ Fax
				if(r.fax_j == null)
					fax2Lay.setVisibility(View.GONE);
				else
				{
					fax2Lay.setVisibility(View.VISIBLE);
					fax2.setText(r.fax_j);
				}
				
				// Joins the set service flags with "; " by writing the separator before every item
				// but the first, e.g. retail_pf and atm_24 set give the pf text, "; ", then the
				// 24h text. With no flag set the services text is empty.
				StringBuilder sb = new StringBuilder();
				String sep = "";
				
				if(r.retail_pf)
				{
					sb.append(sep);
					sb.append(mainActivity.getString(R.string.ing_map_pf_text));
					sep = "; ";
				}
				if(r.retail_pfa)
				{
					sb.append(sep);
					sb.append(mainActivity.getString(R.string.ing_map_pfa_text));
					sep = "; ";
				}
				if(r.retail_imm)
				{
					sb.append(sep);
					sb.append(mainActivity.getString(R.string.ing_map_imm_text));
					sep = "; ";
				}
				if(r.atm_ron)
				{
					sb.append(sep);
					sb.append(mainActivity.getString(R.string.ing_map_atm_ron_text));
					sep = "; ";
				}
				if(r.atm_euro)
				{
					sb.append(sep);
					sb.append(mainActivity.getString(R.string.ing_map_atm_euro_text));
					sep = "; ";
				}
				if(r.atm_24)
				{
					sb.append(sep);
					// Last possible item, so the separator is not updated.
					sb.append(mainActivity.getString(R.string.ing_map_atm_24h_text));
				}
				
				services.setText(sb.toString());
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return view;
	}
	
	/**
	 * Fills the POI info layout with name and address only, taken from countryPOI when pos is
	 * negative; unlike the ATM builder it catches no exceptions itself.
	 */
	private View getPOIInfoContents(int pos)
	{
		POIRowData poi;
		if(pos<0)
			poi = countryPOI;
		else
			poi = Vars.nearbyPOI.get(pos);
		
		View view = infl.inflate(R.layout.fragment_poi_map_info, null);
		TextView name = (TextView)view.findViewById(R.id.poiName);
		TextView address = (TextView)view.findViewById(R.id.poiAddress);
		
		name.setText(poi.name);
		address.setText(poi.address);
		
		return view;
	}
}
