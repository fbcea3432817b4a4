/*
 * Keeps a remembered parking spot: a map shows the user's position, and the car's coordinates, a
 * photo flag and a photo path are kept in the activity's private preferences under the keys below.
 * Location fixes from the network and GPS providers arrive in onLocationChanged, which recenters
 * the map and redraws the markers. The save and redo buttons open dialogs that either store the
 * current position at once or start the camera. A good camera result in onActivityResult then
 * stores the position with a photo. After each change, configButtons reads the HAS_LOCATION and
 * HAS_PHOTO flags back to choose which buttons show.
 */
package net.lanranor.appgrade.obsolete.parkinglot;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.Camera;
import net.lanranor.util.ResourceManager;

public class ParkingLotFragment extends ContentFragment implements LocationListener {


    /**
     * Preference keys; HAS_LOCATION and HAS_PHOTO drive configButtons, and the coordinates and
     * photo path are written only by saveLocation.
     */
    private static final String HAS_LOCATION = "hasLocation";
    private static final String HAS_PHOTO = "hasPhoto";
    private static final String PHOTO_PATH = "photoPath";
    private static final String SAVED_LATITUDE = "savedLatitude";
    private static final String SAVED_LONGITUDE = "savedLongitude";
    /**
     * Last known position, which saveLocation copies into preferences and showUserLocation uses
     * for the user marker.
     */
    private float mCurrentLat;
    private float mCurrentLng;
    private LocationManager mLocationManager;
    private GoogleMap mMap;
    private Button mOpenPictureButton;
    private Button mRemakeButton;
    private Button mSaveParkingLotButton;
    private Button mTakePictureButton;
    private View mView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	
        
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.save_parking_lot));

        mView = inflater.inflate(R.layout.fragment_parking_lot, container, false);
        ((TextView) mView.findViewById(R.id.parking_lot_title)).setText(ResourceManager.getString(R.string.parking_lot_remember));
        ((TextView) mView.findViewById(R.id.parking_lot_description)).setText(ResourceManager.getString(R.string.parking_lot_description));
        
        // setButtonsListeners must run first, because it assigns the four button fields that
        // configButtons then shows or hides.
        setButtonsListeners();
        configButtons();

        // The maps system is initialized before the child map fragment's GoogleMap is fetched and
        // used below.
        MapsInitializer.initialize(getActivity()); 
        mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map_parking_lot)).getMap();

        // The camera opens on the event's coordinates from string resources, and Float.parseFloat
        // throws if those strings are not numbers. makeUseOfNewLocation reuses the same zoom,
        // bearing and tilt.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                        new LatLng(Float.parseFloat(ResourceManager.getString(R.string.event_latitude)), Float.parseFloat(ResourceManager.getString(R.string.event_longitude))))
                .zoom(15.5f)
                .bearing(300)
                .tilt(50)
                .build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        mMap.moveCamera(cameraUpdate);
        mMap.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(ResourceManager.getString(R.string.event_latitude)),
        		Float.parseFloat(ResourceManager.getString(R.string.event_longitude)))).title(ResourceManager.getString(R.string.parking_you)).icon(tint(R.drawable.parking_user)));
        // Until the first fix, a save stores this place, where the marker above puts the user.
        mCurrentLat = Float.parseFloat(ResourceManager.getString(R.string.event_latitude));
        mCurrentLng = Float.parseFloat(ResourceManager.getString(R.string.event_longitude));
        
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // The dialog only offers the settings screen; updates are requested from both providers
        // either way.
        if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            buildAlertMessageNoGps();
        }
        // Register the listener with the Location Manager to receive location updates
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        // Both providers use a zero minimum time and distance, so every fix from either one
        // reaches onLocationChanged; onDestroyView removes this listener.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

        return mView;

    }

	private void setButtonsListeners() {
    
		mSaveParkingLotButton = (Button) mView.findViewById(R.id.save_parking_lot_button);
		mSaveParkingLotButton.setText(ResourceManager.getString(R.string.parking_lot_save));
		mSaveParkingLotButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Analytics.sendClickEvent("Parking", "Parking", "Save Location");
				
				createDialogSaveLocation();
				
			}
		});
        
        mOpenPictureButton = (Button) mView.findViewById(R.id.open_picture_button);
        mOpenPictureButton.setText(ResourceManager.getString(R.string.parking_lot_see_picture));
        mOpenPictureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Swaps the map for the image view and decodes the stored photo, sampled to the
				// screen size in pixels. This button shows only when HAS_PHOTO is set, and
				// saveLocation writes PHOTO_PATH in the same commit that sets it.
				SharedPreferences mPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
				Analytics.sendClickEvent("Parking", "Parking", "Open Photo");
				ImageView imageView = (ImageView) mView.findViewById(R.id.imageView1);
				imageView.setVisibility(View.VISIBLE);
				LinearLayout mapLayout = (LinearLayout) mView.findViewById(R.id.mapLayout);
				mapLayout.setVisibility(View.GONE);
				String filePath = mPreferences.getString(PHOTO_PATH, "");
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				imageView.setImageBitmap(BitmapUtils.decodeSampledBitmapFromFile(filePath, displaymetrics.widthPixels, displaymetrics.heightPixels));
				
			}
		});
               
        mRemakeButton = (Button) mView.findViewById(R.id.remake_parking_lot_button);
        mRemakeButton.setText(ResourceManager.getString(R.string.parking_lot_redo));
        mRemakeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Analytics.sendClickEvent("Parking", "Parking", "Remake Parking");
				
				// The dialog returns at once, so configButtons here sees the flags before any
				// choice; each choice that changes the flags refreshes the buttons itself.
				createDialogRemakeLocation();

				configButtons();
			}
		});
      
        mTakePictureButton = (Button) mView.findViewById(R.id.take_picture_button);
        mTakePictureButton.setText(ResourceManager.getString(R.string.parking_lot_take_picture));
        mTakePictureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Analytics.sendClickEvent("Parking", "Parking", "Remake Photo");
				// Nothing is stored here; saving happens in onActivityResult on a RESULT_OK for
				// Camera.REQUEST_CODE.
				Camera.start(ParkingLotFragment.this, "parking");

				configButtons();

			}
		});
	}

	/**
	 * Three states: with no saved location only Save shows; with a location but no photo, Redo and
	 * Take picture show; with both, See picture and Redo show.
	 */
	private void configButtons() {
		
		if (!hasLocation()){
			mSaveParkingLotButton.setVisibility(View.VISIBLE);
			mOpenPictureButton.setVisibility(View.GONE);
			mRemakeButton.setVisibility(View.GONE);
			mTakePictureButton.setVisibility(View.GONE);
		}
		else{
			if (!hasPhoto())
			{
				mSaveParkingLotButton.setVisibility(View.GONE);
				mOpenPictureButton.setVisibility(View.GONE);
				mRemakeButton.setVisibility(View.VISIBLE);
				mTakePictureButton.setVisibility(View.VISIBLE);
			}
			else
			{
				mSaveParkingLotButton.setVisibility(View.GONE);
				mOpenPictureButton.setVisibility(View.VISIBLE);
				mRemakeButton.setVisibility(View.VISIBLE);
				mTakePictureButton.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * Both flags are read from the activity's private preferences, so the fragment must be
	 * attached when these run; a missing key reads as false.
	 */
	private boolean hasPhoto() {
		
		SharedPreferences mPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		return mPreferences.getBoolean(HAS_PHOTO, false);
	}

	private boolean hasLocation() {
		
		SharedPreferences mPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		return mPreferences.getBoolean(HAS_LOCATION, false);

	}

	/**
	 * Runs on every fix. It recenters with the camera settings from onCreateView, then clears all
	 * markers, so the user marker and, when a spot is saved, the car marker must be drawn again.
	 */
	private void makeUseOfNewLocation(Location location) {
		
    	// Kept as float because preferences store them with putFloat. Until the first fix they
    	// hold the event's place, set in onCreateView. Near latitude 23, float spacing is 2^-19
    	// degrees, about 0.2 m.
    	mCurrentLat = (float) location.getLatitude();
    	mCurrentLng = (float) location.getLongitude();
        
    	
    	CameraPosition cameraPosition = new CameraPosition.Builder().target(
                new LatLng(mCurrentLat, mCurrentLng))
        .zoom(15.5f)
        .bearing(300)
        .tilt(50)
        .build();
    	CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
    	mMap.moveCamera(cameraUpdate);
    	mMap.clear();
    	showUserLocation();
    	if (hasLocation())
    		showCarLocation();

	}

	private void showUserLocation() {
		
		mMap.addMarker(new MarkerOptions().position(new LatLng(mCurrentLat, mCurrentLng)).title(ResourceManager.getString(R.string.parking_you)).icon(tint(R.drawable.parking_user)));
		
	}

	/**
	 * Builds a marker icon the size of the pin bitmap. The pin is drawn through an SRC_ATOP filter
	 * in AppgradeApplication.listSectionColor, which recolours its painted pixels and keeps its
	 * transparent ones. The given icon is then drawn unfiltered over it from the top-left corner,
	 * and any part of the icon beyond the pin's bounds is cut off.
	 */
	private BitmapDescriptor tint(int icon) {
		
		Bitmap baseMarker = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_parking_pin);
		Bitmap customMarker = BitmapFactory.decodeResource(this.getResources(), icon);
		
		customMarker = Bitmap.createScaledBitmap(customMarker, customMarker.getWidth(), customMarker.getHeight(), false);
		
		Bitmap resultMarker = Bitmap.createBitmap(baseMarker.getWidth(), baseMarker.getHeight(), baseMarker.getConfig());
		Canvas  canvas = new Canvas(resultMarker);
		
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(AppgradeApplication.listSectionColor, PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(baseMarker, 0, 0, paint);

		canvas.drawBitmap(customMarker, 0, 0, new Paint());
		
		return BitmapDescriptorFactory.fromBitmap(resultMarker);
	}

	private void showCarLocation() {
		
		SharedPreferences mPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		// The zero defaults apply only to absent keys; callers run this after saveLocation commits
		// or when HAS_LOCATION is true, and both cases mean the coordinates were written.
		float lat = mPreferences.getFloat(SAVED_LATITUDE, 0);
		float lng = mPreferences.getFloat(SAVED_LONGITUDE, 0);

		mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(ResourceManager.getString(R.string.parking_your_car)).icon(tint(R.drawable.parking_car)));
		
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        super.onActivityResult(requestCode, resultCode, data);
        
        // configButtons runs after any result, including a cancelled camera, which leaves the
        // flags unchanged.
        if (requestCode == Camera.REQUEST_CODE) {
            if (resultCode == getActivity().RESULT_OK) {
            	saveLocation(true); //taking picture too
            }
        }
        
        configButtons();

    }

	private void saveLocation(boolean hasPhoto) {
		
		SharedPreferences mPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		
		// Coordinates are written only when no spot is stored, so a later photo keeps the first
		// position. Example: No in the save dialog stores the current point with HAS_PHOTO false.
		// A later photo result calls saveLocation(true), which keeps that point, sets HAS_PHOTO
		// and writes the path.
		if (!mPreferences.getBoolean(HAS_LOCATION, false)){
			editor.putFloat(SAVED_LATITUDE, mCurrentLat);
			editor.putFloat(SAVED_LONGITUDE, mCurrentLng);
			editor.putBoolean(HAS_LOCATION, true);
		}

		editor.putBoolean(HAS_PHOTO, hasPhoto);
		if(hasPhoto)
			editor.putString(PHOTO_PATH, Camera.sPhotoFolder + "parking.jpg");
		// commit writes before returning, so showCarLocation and configButtons below read the new
		// values.
		editor.commit();
		showCarLocation();
		
		configButtons();
	}
	
	/**
	 * Clears only HAS_LOCATION; the old coordinates stay in preferences, but the next saveLocation
	 * overwrites them because of its HAS_LOCATION check.
	 */
	private void cancelLocation() {
		SharedPreferences mPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(HAS_LOCATION, false);
		editor.commit();
	}

	
	@Override
	public void onLocationChanged(Location location) {
		// Called when a new location is found by a registered location provider.
	    if (location != null) {
	        makeUseOfNewLocation(location);
	    }
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

    private void createDialogSaveLocation() {

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(ResourceManager.getString(R.string.save_parking_lot))
    		.setMessage(ResourceManager.getString(R.string.parking_saved))
    		.setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
    			
    			public void onClick(DialogInterface dialog, int id) {
                    // Yes starts the camera without saving, and the position is stored with the
                    // photo in onActivityResult; No stores the position at once without a photo.
                    Camera.start(ParkingLotFragment.this, "parking");
                    configButtons();
                    dialog.dismiss();
                }
    			
    		}).setNegativeButton(ResourceManager.getString(R.string.no), new DialogInterface.OnClickListener() {
    			
    			public void onClick(DialogInterface dialog, int id) {
    				saveLocation(false);
    				dialog.cancel();
    			}
    		});
    	
    	builder.show();  
    }

	private void createDialogRemakeLocation() {
    
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	    	
    	builder.setTitle(ResourceManager.getString(R.string.parking_remake_title))
    	.setItems(new String[]{ResourceManager.getString(R.string.parking_save_photo), ResourceManager.getString(R.string.parking_save_photo_and_space), ResourceManager.getString(R.string.cancel)}, new DialogInterface.OnClickListener() {
    	           @Override
    	           public void onClick(DialogInterface dialog, int which) {
    	        	   
    	               switch(which){
    	               	   case 0:	//Save photo
    	               		   // The saved coordinates are kept, since HAS_LOCATION stays true;
    	               		   // only the photo is taken again.
    	               		   Camera.start(ParkingLotFragment.this, "parking");
    	               		   configButtons();
    	               		   dialog.dismiss();
    	               		   break;
    	               		   
    	               	   case 1:	//Save photo and space
    	               		   // Order matters. saveLocation(false) runs first and clears
    	               		   // HAS_PHOTO while HAS_LOCATION is still true, so it writes no new
    	               		   // coordinates. cancelLocation then clears HAS_LOCATION, so the next
    	               		   // save stores the position current at that time.
    	               		   saveLocation(false); //false mainly to reset hasPhoto
    	               		   cancelLocation();
    	           				configButtons();

    	           				dialog.dismiss();
    	           				break;
    	            		   
    	               	   case 2:	// Cancel
    	               		   dialog.dismiss();
    	           				break;
    	            		   
    	               }
    	           }
    	    });

    	builder.show();  
    	
    }
    
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be cancelled, so the user must choose: yes opens the system location
        // settings screen, and no just closes the dialog.
        builder.setMessage(ResourceManager.getString(R.string.parking_gps_disabled))
               .setCancelable(false)
               .setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                       startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                   }
               })
               .setNegativeButton(ResourceManager.getString(R.string.no), new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                   }
               });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mView.setVisibility(View.INVISIBLE);
		// Stops the updates registered in onCreateView, since onLocationChanged uses the map and
		// the activity.
		if(mLocationManager != null)
			mLocationManager.removeUpdates(this);
	}

	@Override
	protected String getPageName() {
		return "Parking";
	}     

}
