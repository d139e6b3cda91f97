/*
 * Shows either one place or a list of places as markers on a Google map, and can draw driving
 * routes from the device's position. A newInstance factory stores a single Content or a list;
 * onCreateView then either fetches the single content by id or asks the MapView for its map
 * straight away, and onMapReady adds markers and frames the camera. Route requests go through the
 * direction client, which calls back into onDirectionSuccess to draw polylines. The device
 * position arrives from a LocationTracker callback into mDeviceLatLng, and the static
 * NAVIGATION_MODE flag, toggled by the button, decides what a marker click does.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.direction.client.DirectionCallback;
import com.direction.client.model.Direction;
import com.direction.client.model.Route;
import com.direction.client.model.Step;
import com.direction.client.request.DirectionDestinationRequest;
import com.direction.client.request.DirectionKeyRequest;
import com.direction.client.request.DirectionOriginRequest;
import com.direction.client.util.DirectionConverter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.gntutils.location.LocationTracker;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * Map fragment
 */

public class WSMapFragment extends BaseFragment implements DirectionCallback {
    private static final String TAG = WSMapFragment.class.getName();


    private MapView mMapView;
    private Button mNavigationButton;
    private Content mContent;
    private String mContentID;
    private GoogleMap mMap;
    private ArrayList<Content> mContentList;
    /**
     * Holds only the polyline added last: each route drawn in onDirectionSuccess replaces this
     * reference, so a later remove() clears just that one line.
     */
    private Polyline mPolylines;
    private DefaultSettings mSettings;
    private boolean mHasTopMargin = false;
    /**
     * Stays null until the LocationTracker callback fires; it gates route requests, the
     * device-only camera fallback and whether the navigation button is shown.
     */
    private LatLng mDeviceLatLng = null;
    private LocationTracker mLocationClient;
    /**
     * Static, so one value is shared by every instance of this fragment in the process and
     * survives the fragment being recreated.
     */
    private static boolean NAVIGATION_MODE = false;

    /**
     * Route colours are picked by route index modulo the array length, so with three entries a
     * fourth route (index 3) reuses index 0.
     */
    private String[] mColors = new String[]{
            "#fc0303",
            "#030efc",
            "#03fc92"
    };

    /**
     * Runs once the MapView's map is ready; list mode draws every content, single mode hands off
     * to moveCameraToPosition.
     */
    private OnMapReadyCallback mOnMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            mMap = googleMap;
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.setOnMarkerClickListener(mOnMarkerClickListener);
            mMap.getUiSettings().setZoomControlsEnabled(true);
            final UiSettings uiSettings = mMap.getUiSettings();
            uiSettings.setCompassEnabled(true);
            final UiSettings uiSettings2 = mMap.getUiSettings();
            uiSettings2.setMapToolbarEnabled(true);

            // The my-location layer is switched on only with location permission granted; a
            // SecurityException is still caught so a revoked permission cannot crash the callback.
            if (PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.LOCATION_PERMISSION)) {
                try {
                    mMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            MapsInitializer.initialize(mActivity);
            //  move camera to zoom on map
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            LatLng latLng = null;

            if (mContentList != null) {
                for (int i = 0; i < mContentList.size(); i++) {
                    latLng = new LatLng(mContentList.get(i).getLatitude(), mContentList.get(i).getLongitude());
                    boundsBuilder.include(latLng);
                    try {
                        // The numeric content id is stored as the marker's zIndex so the click
                        // listener can recover it; for id "42" the zIndex is 42.0 and the click
                        // turns it back into "42". A non-numeric id throws, so that content gets
                        // no marker, but its position was already added to the bounds.
                        int id = Integer.parseInt(mContentList.get(i).getId());
                        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                        markerOptions.zIndex(id);
                        markerOptions.title(mContentList.get(i).getTitle());
                        mMap.addMarker(markerOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The button is shown only if the device location was already known when
                        // the map became ready; with an empty list the loop never runs and it
                        // stays hidden.
                        if (mDeviceLatLng != null) {
                            mNavigationButton.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // latLng is non-null only when the list had at least one entry; an empty list
                // falls back to a zoom-9 view of the device position, or leaves the camera alone
                // if that is unknown too.
                if (latLng != null) {
                    try {

                        // Fits all content positions with 50 px padding; building bounds or
                        // fitting them before the map has been laid out can throw, which the catch
                        // absorbs.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50);
                        mMap.animateCamera(cameraUpdate);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mDeviceLatLng != null) {
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mDeviceLatLng, 9);
                        mMap.animateCamera(cameraUpdate);
                    }
                }
            } else {
                moveCameraToPosition();
            }
        }
    };

    /**
     * Single-content mode: marks mContent, adds the device position to the bounds when known and
     * asks for a route to the content.
     */
    private void moveCameraToPosition() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        LatLng latLng = null;


        // A null mContent (for example when the remote fetch has not set it) throws a
        // NullPointerException here; the catch resets latLng so the device-only fallback below is
        // used.
        try {
            latLng = new LatLng(mContent.getLatitude(), mContent.getLongitude());
            boundsBuilder.include(latLng);
            if (mDeviceLatLng != null) {
                boundsBuilder.include(mDeviceLatLng);
                requestDirection(latLng);

            }
            MarkerOptions markerOptions = new MarkerOptions().position(latLng);
            markerOptions.title(mContent.getTitle());
            mMap.addMarker(markerOptions);

        } catch (NullPointerException e) {
            e.printStackTrace();
            latLng = null;
        }


        if (latLng != null) {
            try {
                // Jumps without animation and with 150 px padding, so both the content and the
                // device position stay clear of the screen edges.
                CameraUpdate cameraUpdate =
                        CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 150);
                mMap.moveCamera(cameraUpdate);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (mDeviceLatLng != null) {
                CameraUpdate cameraUpdate =
                        CameraUpdateFactory.newLatLngZoom(mDeviceLatLng, 9);
                mMap.animateCamera(cameraUpdate);
            }
        }
    }

    /**
     * Returning false keeps the map's default marker behaviour (info window and centring) running
     * after this handler.
     */
    private GoogleMap.OnMarkerClickListener mOnMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            try {
                // In navigation mode a click asks for a route to the tapped marker; otherwise it
                // opens the content screen.
                if (NAVIGATION_MODE) {
                    //  request direction
                    requestDirection(marker.getPosition());
                } else {
                    // In single mode the stored content id is used; in list mode the id comes back
                    // from the marker's zIndex set in onMapReady.
                    if (mContent != null) {
                        WSFragmentActivity.launchLocationContent(mActivity, mContent.getId());
                    } else {
                        WSFragmentActivity.launchLocationContent(mActivity, String.valueOf((int) marker.getZIndex()));
                    }
                }

                // The route request is asynchronous, so this removes the previous route before the
                // new one is drawn by onDirectionSuccess.
                if (mPolylines != null) {
                    mPolylines.remove();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Skips the network call when mContent was given up front. Otherwise it fetches the content by
     * mContentID, and only on success requests the map. On error it just logs, so the map is never
     * requested and stays blank.
     */
    private void receiveRemoteContent() {
        try {
            if (isAdded()) {
                if (mContent == null) {
                    androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                    params.put("id", mContentID);
                    WsApi.getContent(getContext(), params, new RequestManager.SimpleCallback<Content>() {
                        @Override
                        public void onSuccess(Content content) {
                            mContent = content;
                            mMapView.getMapAsync(mOnMapReadyCallback);

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            if (throwable != null) {
                                GntLog.error(TAG, throwable.toString());
                            }
                        }
                    });
                } else {
                    mMapView.getMapAsync(mOnMapReadyCallback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request in a chain of key, origin (the device position) and destination, asks for
     * driving mode, and delivers the result to this fragment's DirectionCallback methods.
     */
    private void requestDirection(LatLng destinationLatLng) {
        //  request direction
        String serverKey = getString(R.string.google_maps_api_key);

        DirectionKeyRequest keyRequest = new DirectionKeyRequest(serverKey);

        LatLng origin = mDeviceLatLng;

        LatLng destination = destinationLatLng;

        DirectionOriginRequest requestbuilder = new DirectionOriginRequest(keyRequest.apiKey, origin);
        new DirectionDestinationRequest(requestbuilder.apiKey, requestbuilder.origin, destination)
                .transportMode("driving")
                .build()
                .execute(this);
    }

    /**
     * Single-content mode; leaving mContentList null makes onCreateView take the remote-fetch
     * path.
     */
    public static WSMapFragment newInstance(Content content, boolean hasTopMargin) {
        WSMapFragment fragment = new WSMapFragment();
        fragment.setContent(content);
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }

    /**
     * List mode; onCreateView then requests the map directly without any network call.
     */
    public static WSMapFragment newInstance(ArrayList<Content> contentList, boolean hasTopMargin) {
        WSMapFragment fragment = new WSMapFragment();
        fragment.setContentList(contentList);
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }

    /**
     * Opens the external Maps app at the content's coordinates. For latitude 48.1 and longitude
     * 11.5 the URI is "geo:48.1,11.5?q=<encoded name>&z=15". The intent is limited to that package
     * and started only if it resolves to an activity.
     */
    static void startGoogleMap(Activity activity, Content content) {
        if (activity != null) {
            if (content != null) {
                String locationName = "";
                if (!content.getLocationname().isEmpty()) {
                    locationName = content.getLocationname();
                }
                String geoLocation = "geo:" + content.getLatitude() + "," + content.getLongitude();
                android.net.Uri uri = android.net.Uri.parse(geoLocation + "?q="
                        + android.net.Uri.encode(content.getLocationname()) + "&z=15");
                android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, uri);
                intent.setPackage("com.google.android.apps.maps");
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Flips the mode, shows a hint toast only when turning it on, refreshes the button and clears
     * the current route in either direction.
     */
    View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (NAVIGATION_MODE) {
                NAVIGATION_MODE = false;
            } else {
                NAVIGATION_MODE = true;
                android.widget.Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources()
                        .getString(R.string.marker_click), android.widget.Toast.LENGTH_SHORT).show();

            }
            updateUI();
            if (mPolylines != null) {
                mPolylines.remove();
            }

        }
    };


    /**
     * Guarded by isAdded because resources and the button are only usable while attached; white
     * text means off, blue text means on.
     */
    private void updateUI() {
        if (isAdded()) {
            if (!NAVIGATION_MODE) {
                mNavigationButton.setTextColor(Color.WHITE);
                mNavigationButton.setText(mActivity.getResources().getString(R.string.navigation_off));
            } else {
                mNavigationButton.setTextColor(Color.parseColor("#2E9AFE"));
                mNavigationButton.setText(mActivity.getResources().getString(R.string.navigation_on));
            }
        }
    }

    /**
     * Creates the location tracker only when the activity supplies a Google API client; without
     * one mDeviceLatLng stays null, so routes and the navigation button never appear.
     */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
        if (mActivity.getGoogleApiClient() != null) {
            mLocationClient = new LocationTracker(mActivity,
                    mActivity.getGoogleApiClient(), new LocationTracker.LocatedCallback() {
                @Override
                public void onLocated() {
                    // Reads the coordinates from the tracker's static fields at the moment the
                    // callback fires.
                    mDeviceLatLng =
                            new LatLng(LocationTracker.LAT, LocationTracker.LONG);

                }

                @Override
                public void onLocatedFailure() {

                }
            });
        }
        // On first creation mMapView is still null here because onCreateView assigns it later, so
        // this branch only matters if the view was already created.
        if (mMapView != null) {
            try {
                mMapView.onCreate(savedInstanceState);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        super.onResume();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        try {
            mMapView = (MapView) view.findViewById(R.id.mapview);
            mNavigationButton = (Button) view.findViewById(R.id.navigation_button);
            mNavigationButton.setOnClickListener(mNavigationOnClickListener);
            // Hidden until onMapReady confirms both markers and a device position.
            mNavigationButton.setVisibility(View.GONE);
            android.widget.RelativeLayout navButtonContainer = (android.widget.RelativeLayout)
                    view.findViewById(R.id.nav_layout);

            mNavigationButton.setText(mActivity.getResources().getString(R.string.navigation_off));
            navButtonContainer.setBackgroundColor(androidx.core.content.res.ResourcesCompat.getColor(getResources(),
                    R.color.BlackTransparentAA, null));
            // The MapView must receive its lifecycle calls from the host; this one creates it with
            // the saved state.
            mMapView.onCreate(savedInstanceState);
            if (mHasTopMargin) {
                if (mSettings != null) {
                    android.widget.RelativeLayout.LayoutParams params =
                            (android.widget.RelativeLayout.LayoutParams) mMapView.getLayoutParams();
                    // The cast assumes the MapView's parent is a RelativeLayout; the margin is the
                    // settings value minus 10 px.
                    params.topMargin = mSettings.getTopMargin(mActivity) - 10;
                    mMapView.setLayoutParams(params);
                }
            }
            //  request contents
            if (mContentList == null) {
                //  single content
                receiveRemoteContent();
            } else {
                //  list of contents
                mMapView.getMapAsync(mOnMapReadyCallback);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            try {
                mMapView.onDestroy();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onDirectionFailure(Throwable t) {

    }

    /**
     * Only status "OK" is drawn. For each route, the first leg's steps are flattened into one
     * point list and drawn as a coloured polyline, so two routes give two lines in colours 0 and
     * 1. In single mode the camera is refitted to the content and device after each route.
     */
    @Override
    public void onDirectionSuccess(Direction direction, String rawBody) {
        if ("OK".equals(direction.status)) {
            for (int i = 0; i < direction.routes.size(); i++) {
                Route route = direction.routes.get(i);
                int colorIndex = i % mColors.length;
                String color = mColors[colorIndex];
                // Only the first leg is used; waypoint legs beyond it are not drawn.
                List<Step> stepList = route.legs.get(0).steps;
                ArrayList<LatLng> directionPositionList = new ArrayList<LatLng>();
                if (stepList != null && stepList.size() > 0) {
                    for (Step step : stepList) {
                        DirectionConverter.appendStepPositions(step, directionPositionList);
                    }
                }
                mPolylines = mMap.addPolyline(DirectionConverter.createPolyline(mActivity, directionPositionList, Color.parseColor(color)));
                if (mContent != null && mDeviceLatLng != null) {
                    try {
                        LatLngBounds bounds = new LatLngBounds.Builder()
                                .include(new LatLng(mContent.getLatitude(), mContent.getLongitude()))
                                .include(mDeviceLatLng).build();
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Forwards pause to the MapView before the fragment's own pause.
     */
    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    /**
     * Refreshes the button, resumes the map and, when both the content and device positions are
     * known, requests the route again on every resume.
     */
    @Override
    public void onResume() {
        if (mMapView != null) {
            try {
                updateUI();
                mMapView.onResume();
                if (mContent != null && mDeviceLatLng != null) {
                    try {
                        requestDirection(new LatLng(mContent.getLatitude(), mContent.getLongitude()));
                        if (mMap != null) {
                            // Re-enables the location layer in case permission was granted while
                            // the fragment was in the background.
                            if (PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.LOCATION_PERMISSION)) {
                                try {
                                    mMap.setMyLocationEnabled(true);
                                    mMap.getUiSettings().setMyLocationButtonEnabled(true);
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        super.onResume();
    }

    /**
     * Connects the location tracker only while the fragment is started; onStop disconnects it
     * again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mMapView != null) {
            mMapView.onStart();
        }
        if (mLocationClient != null) {
            mLocationClient.connectClient();
        }
    }

    /**
     * Stops the MapView first, then the fragment, then disconnects location updates.
     */
    @Override
    public void onStop() {
        if (mMapView != null) {
            mMapView.onStop();
        }
        super.onStop();
        if (mLocationClient != null) {
            mLocationClient.disconnectClient();
        }
    }

    /**
     * Setters are read by onCreateView and the map callback, so they must be called before the
     * view is created to take effect.
     */
    public void setContent(Content content) {
        mContent = content;
    }

    /**
     * Used by receiveRemoteContent as the id parameter when no Content object was supplied.
     */
    public void setContentID(String contentID) {
        mContentID = contentID;
    }

    public void setContentList(ArrayList<Content> contentList) {
        mContentList = contentList;
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }
}
