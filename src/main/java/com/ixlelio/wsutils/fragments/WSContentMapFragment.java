/*
 * Shows a Google Map for one content item and draws its subcontents on it as markers, polylines or
 * polygons, with a bottom info window for the item the user taps. onCreateView inflates the
 * layout, forwards creation to the MapView and calls getData. getData either uses the content
 * passed through setContent or fetches it by the id from setContentID, and then hands over to
 * createUI. createUI asks for the map asynchronously, and onMapReady applies style, bounds, zoom
 * limits, shapes, markers, camera position and listeners. The click listeners and setInfoWindow
 * share mMap, mMarkers, mRestrictedArea and mCurrentContent. The lifecycle overrides forward each
 * event to the MapView and connect or disconnect the location tracker.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.location.LocationTracker;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.gntutils.network.RequestManager;
import com.ixlelio.gntutils.widgets.GNTLinearClickLayout;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.BaseFragment;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Map screen fragment; setContent or setContentID must run before onCreateView, because getData
 * reads them from there.
 */
public class WSContentMapFragment extends BaseFragment {

    private static final String                 TAG = WSContentMapFragment.class.getName();

    /**
     * Root content whose subcontents are drawn; it stays null if no content was set and the fetch
     * fails, and then the map opens with no shapes and falls back to the user's location.
     */
    private Content                             mContent;
    /**
     * Sent as the "id" header when mContent has to be fetched.
     */
    private String                              mContentId;
    private DefaultSettings                     mSettings;
    private View                                mView;
    private GoogleMap                           mMap;
    private ImageView                           mMyLocationIcon;
    private View                                mMyLocationButton;
    private ImageView                           mInfoWindowContentIcon, mInfoWindowIcon, mInfoWindowImage, mCancelIcon;
    private TextView                            mInfoWindowTitle;
    private View                                mInfoWindow;
    private MapView                             mMapView;
    /**
     * Box around the dashboard bound points that are not zero; null when there are no bounds, when
     * every point is skipped, or when building fails.
     */
    private LatLngBounds                        mRestrictedArea;
    /**
     * Content last shown in the info window, read by the info window click listener.
     */
    private Content                             mCurrentContent;
    /**
     * Created lazily on the first my-location request made with permission granted; onStart
     * connects it and onStop disconnects it.
     */
    private LocationTracker                     mLocationClient;
    /**
     * When true, onCreateView adds a top margin to the root view.
     */
    private boolean                             mHasTopMargin = false;
    /**
     * Markers created by initMarker, each tagged with its Content; used to toggle visibility on
     * zoom and to find a clicked marker's content.
     */
    private ArrayList<Marker>                   mMarkers = new ArrayList<>();

    /**
     * Runs each time the MapView delivers a map and rebuilds everything from mContent; mMap is
     * usable only after this has run.
     */
    private OnMapReadyCallback mOnMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(final GoogleMap googleMap) {
            mMap = googleMap;
            try {
                //first remove all created markers
                mMarkers.clear();
                //apply the map style if one is set for the content
                if(getContext() != null && mContent != null) {
                    // -1 means no style; any other value is loaded as a raw resource holding the
                    // style JSON, and a failed load is caught just below, so the map keeps its
                    // default look.
                    int mapStyle = mContent.getSettings().getMaps().getMapStyle();
                    if (mapStyle != -1) {
                        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), mapStyle));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                //check if the current map has a restricted area
                mRestrictedArea = null;
                // Points are added to the builder only inside the loop below, so without bounds
                // the builder stays empty and is never built.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                // Map type and min/max zoom are applied only inside this branch, so content
                // without bounds keeps the map's default type and zoom limits.
                if (mContent != null && mContent.getSettings().getMaps().getBounds().size() > 0) {
                    try {
                        //set the bounds (restricted area) with the bounds considered in the dashboard
                        for (Content.Settings.Maps.Bounds bound : mContent.getSettings().getMaps().getBounds()) {
                            // A point with either coordinate equal to zero is skipped, so a bound
                            // lying exactly on the equator or the prime meridian is ignored.
                            if(bound.getLatitude() != 0 && bound.getLongitude() != 0) {
                                builder.include(new LatLng(bound.getLatitude(), bound.getLongitude()));
                            }
                        }
                        // build() throws IllegalStateException when no point was included, for
                        // example when every bound was (0,0); the catch leaves mRestrictedArea
                        // null, so the camera code below treats the content as unbounded.
                        mRestrictedArea = builder.build();

                    }catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    if (mContent != null) {
                        mMap.setMapType(mContent.getSettings().getMaps().getType());
                        mMap.setMinZoomPreference(mContent.getSettings().getMaps().getZoom().getMin());
                        mMap.setMaxZoomPreference(mContent.getSettings().getMaps().getZoom().getMax());
                    }
                }


                //if the content has subcontents
                if (mContent != null && mContent.getSubcontent() != null && mContent.getSubcontent().size() > 0) {
                    // Each subcontent gets a shape through setForm and, when shown, a marker at
                    // its own latitude and longitude.
                    for (final Content content : mContent.getSubcontent()) {
                        if (content != null) {

                            // The shape is drawn whether or not the item is shown; setPolyLine and
                            // setPolygon pass isShown to the shape's own visibility.
                            setForm(content);
                            final LatLng latlng = new LatLng(content.getLatitude(), content.getLongitude());

                            try {
                                // Only shown items get a marker; their shapes are still created,
                                // just invisible.
                                if (content.getSettings().getMaps().isShown()) {
                                    final float zIndex = content.getSettings().getMaps().getZIndex();

                                    // An empty icon URL gives a marker with the default pin at
                                    // once; otherwise the marker appears only after the download
                                    // below completes.
                                    if(content.getSettings().getMaps().getIcon().getUrl().isEmpty()) {
                                        //if the url is empty, create the marker with the default icon
                                        initMarker(content, latlng, zIndex, null);
                                    }else{
                                        //otherwise get the icon from the web
                                        Thread thread = new Thread(() -> {
                                            // Any failure here, such as a network error or a
                                            // bitmap that cannot be decoded, is only printed, and
                                            // that item gets no marker at all.
                                            try {
                                                Bitmap bitmap;
                                                // The download runs on a separate thread because
                                                // Android forbids network access on the main thread;
                                                // try-with-resources closes the stream.
                                                try (InputStream inputStream = new URL(content.getSettings().getMaps().getIcon().getUrl()).openConnection().getInputStream()) {
                                                    // decodeStream returns null for data it cannot
                                                    // decode; createScaledBitmap then throws and the
                                                    // catch below skips the marker.
                                                    bitmap = BitmapFactory.decodeStream(inputStream);
                                                }

                                                //scale the downloaded bitmap with the dimension defined in the dashboard
                                                bitmap = Bitmap.createScaledBitmap(bitmap,
                                                        getMarkerIconWidth(content),
                                                        getMarkerIconHeight(content),
                                                        false);

                                                //create the marker on the ui thread
                                                final Bitmap finalBitmap = bitmap;
                                                ((Activity) getContext()).runOnUiThread(() -> initMarker(content, latlng, zIndex, finalBitmap));
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        });
                                        // Downloaded markers are added later on the UI thread,
                                        // after the camera has been placed, so mMarkers does not
                                        // follow the subcontent order.
                                        thread.start();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            //get the center where to center the content
            double latitude = 0;
            // Stays 0 when there is no content, which leads to the user-location branch below.
            double longitude = 0;
            // Three camera cases follow: bounds present moves to the dashboard center and locks
            // the camera target inside the box; no bounds but a center such as (45.1, 7.6) just
            // moves there; a center with a zero coordinate asks for the user's own position.
            if (mContent != null) {
                latitude = mContent.getSettings().getMaps().getCenter().getLatitude();
                longitude = mContent.getSettings().getMaps().getCenter().getLongitude();
            }

            //if there are some bounds
            if(mRestrictedArea != null) {
                //set the map to the center and zoom considered in the dashboard
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude),
                        mContent.getSettings().getMaps().getZoom().getCurrent()));
                //limit the camera to the restricted area
                mMap.setLatLngBoundsForCameraTarget(mRestrictedArea);
            }
            //otherwise if the content has latitude and longitude in it's center
            else if(latitude != 0 && longitude != 0) {

                //set the map to the center of the content provided in the dashboard
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude),
                        mContent.getSettings().getMaps().getZoom().getCurrent()));

            }else{
                //get and set current user position if permission is granted. If permission is not granted, ask for it
                checkLocationPermissionAndRetrieveMyLocation();
            }

            //set all the listeners
            mMap.setOnMarkerClickListener(mOnMarkerClickListener);
            // Clicks on empty map close the info window; the other listeners open it for the
            // clicked shape or marker.
            mMap.setOnMapClickListener(mOnMapClickListener);
            mMap.setOnPolylineClickListener(mOnPolylineClickListener);
            mMap.setOnPolygonClickListener(mOnPolygonClickListener);
            mMap.setOnCameraMoveListener(mOnCameraMoveListener);

            //configure the map ui settings
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            // The map's own my-location button stays off; the layout's my_location_button does
            // this job through mOnMyLocationClickListener.
            mMap.getUiSettings().setZoomControlsEnabled(true);

            // The blue location dot is turned on only if permission was already granted;
            // getMyLocation turns it on later otherwise.
            if(PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.LOCATION_PERMISSION)) {
                try {
                    mMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Called on every camera step during a move, so marker visibility follows the zoom
     * continuously.
     */
    private GoogleMap.OnCameraMoveListener mOnCameraMoveListener = new GoogleMap.OnCameraMoveListener() {
        @Override
        public void onCameraMove() {
            adaptIconsOnZoom();
        }
    };

    private GoogleMap.OnPolylineClickListener mOnPolylineClickListener = new GoogleMap.OnPolylineClickListener() {
        @Override
        public void onPolylineClick(Polyline polyline) {
            if (polyline != null) {
                //get the content attached to the polyline and show the info windows populated with it
                Content content = (Content) polyline.getTag();
                // The tag was set to the subcontent in setPolyLine; setInfoWindow does nothing
                // when it is null.
                setInfoWindow(content);
            }
        }
    };

    private GoogleMap.OnPolygonClickListener mOnPolygonClickListener = new GoogleMap.OnPolygonClickListener() {
        @Override
        public void onPolygonClick(Polygon polygon) {
            if (polygon != null) {
                //get the content attached to the polygon and show the info windows populated with it
                Content content = (Content) polygon.getTag();
                // The tag was set to the subcontent in setPolygon.
                setInfoWindow(content);
            }
        }
    };

    private GoogleMap.OnMapClickListener mOnMapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            //if the info windows is shown, close it
            if (mInfoWindow != null && mInfoWindow.getVisibility() == View.VISIBLE) {
                // Hides the window whenever the user taps the bare map.
                mInfoWindow.setVisibility(View.GONE);
            }
            // Zoom controls may have been turned off by setInfoWindow for a detail-enabled item,
            // so they are restored here.
            if (mMap != null) {
                //re-enable the ui setting disabled while a detailed info window is shown
                mMap.getUiSettings().setZoomControlsEnabled(true);
            }
        }
    };

    private GoogleMap.OnMarkerClickListener mOnMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Shows the map's own bubble with the marker title, set in initMarker, next to the
            // custom info window.
            if (marker != null) {
                marker.showInfoWindow();
                //get the content attached to the marker if the marker is one of the created markers
                Content content = null;
                // Content is taken only from markers this fragment created; any other marker
                // leaves content null and setInfoWindow ignores it.
                for(Marker mark : mMarkers) {
                    if(mark.equals(marker)) {
                        content = (Content) marker.getTag();
                    }
                }

                //set the marker info windows
                setInfoWindow(content);
            }
            // Returning true consumes the click, so the map skips its default behaviour of
            // centering on the marker.
            return true;
        }
    };

    private View.OnClickListener mOnMyLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same path as the automatic fallback in onMapReady: ask for permission, or create the
            // tracker, or center on the user.
            checkLocationPermissionAndRetrieveMyLocation();
        }
    };

    private View.OnClickListener mOnInfoWindowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //redirect the user on the content
            if(mCurrentContent != null) {
                // The listener is attached in onCreateView for every item, so this check is what
                // blocks opening items whose detail view is disabled.
                if(!mCurrentContent.getSettings().getMaps().isShowDetail())
                    return;
                // Content.resolveContentType works out where to navigate from the content and the
                // clicked view.
                Content.resolveContentType(mActivity, v, mCurrentContent);
            }
        }
    };

    /**
     * Either path ends in createUI, so the map is built even when the fetch fails, only without
     * content.
     */
    private void getData() {
        if (mContent == null) {
            //if the content is not populated with data, get the data from rest call
            androidx.collection.ArrayMap<String, String> headers = new androidx.collection.ArrayMap<>();
            headers.put("id", mContentId);
            // The last argument is passed to the request manager along with the call; onSuccess
            // replaces mContent with the fetched data.
            WsApi.getContentGroups(getContext(), headers, new RequestManager.SimpleCallback<Content>() {
                @Override
                public void onError(Throwable t) {
                    if (t != null)
                        GntLog.e(TAG, t.toString());
                    createUI();
                }

                @Override
                public void onSuccess(Content data) {
                    mContent = data;
                    createUI();
                }
            }, "wscontentmap");
        } else {
            //otherwise continue to create the ui
            createUI();
        }
    }

    /**
     * Can be reached from an asynchronous callback, so it first checks the fragment is still added
     * before touching views.
     */
    private void createUI() {
        if(!isAdded()){
            return;
        }
        //attach the listener to the map and apply the data and behaviors expected once the map is ready
        if (mMapView != null) {
            // Each call triggers mOnMapReadyCallback once the map is ready.
            mMapView.getMapAsync(mOnMapReadyCallback);
        }

        // The rest needs a Context for theming, so it stops here without one.
        if(getContext() == null){
            return;
        }

        try {
            //prepare the ui with data or behaviors
            ThemeUtils.setProminentIconColor(mInfoWindowIcon, R.drawable.icon_right);
            setCancelIconAccordingToColorScheme();
            // The tint can only be set once Picasso has placed the drawable, which is why it runs
            // in onSuccess.
            Picasso.get().load(R.drawable.ic_icon_precise_position).into(mMyLocationIcon, new Callback() {
                @Override
                public void onSuccess() {
                    if (mMyLocationIcon.getDrawable() != null) {
                        // WHITE or BLACK scheme tints the icon black with SRC_ATOP; LIGHT
                        // multiplies it with the primary color; any other scheme multiplies it
                        // with the theme background color.
                        if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE) || mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.BLACK)) {
                            mMyLocationIcon.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                        } else if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.LIGHT)) {
                            mMyLocationIcon.getDrawable().setColorFilter(mSettings.getSettings().getStyle().getColors().getPrimary_color(), PorterDuff.Mode.MULTIPLY);
                        } else {

                            mMyLocationIcon.getDrawable().setColorFilter(ThemeUtils.getBackgroundColor(getContext()), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * icon is null for the default pin; it is called from onMapReady directly or from the download
     * thread via runOnUiThread, and does nothing before mMap exists.
     */
    private void initMarker(final Content content, final LatLng latlng, final float zIndex, final Bitmap icon){
            try {
                //check if the map is not null
                if (mMap != null) {
                    //set the current marker and set the listeners
                    MarkerOptions markerOptions = new MarkerOptions().position(latlng);
                    markerOptions.zIndex(zIndex);
                    // Setting null keeps the default pin unless a downloaded bitmap replaces it
                    // just below.
                    markerOptions.icon(null);
                    markerOptions.title(content.getTitle());
                    if (icon != null) {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
                    }
                    // The starting visibility compares the root content's configured zoom, not the
                    // live camera zoom, with the item's minimum; for example configured 12 and
                    // minZoom 14 hides the marker, while minZoom 10 shows it.
                    if(mContent.getSettings().getMaps().getZoom().getCurrent() <= content.getSettings().getMaps().getMinZoom()){
                        markerOptions.visible(false);
                    }else{
                        markerOptions.visible(true);
                    }
                    // Only markers the map actually returns are tagged and tracked, so untracked
                    // markers never appear in click lookup or zoom updates.
                    Marker marker = mMap.addMarker(markerOptions);
                    if (marker != null) {
                        //set the related content of the marker
                        marker.setTag(content);
                        //add the marker to the list of created markers
                        mMarkers.add(marker);
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Same rule as initMarker, but with the live camera zoom: at zoom 14.0 a marker with minZoom
     * 14 is hidden (the check is <=), at 14.5 it shows.
     */
    private void adaptIconsOnZoom(){
        if(mMap != null && mMarkers != null && mMarkers.size() > 0){
            for(Marker marker: mMarkers){

                Content content = (Content) marker.getTag();
                if(content != null){

                    // Markers whose tag is null are left as they are.
                    marker.setVisible(!(mMap.getCameraPosition().zoom <= content.getSettings().getMaps().getMinZoom()));
                }
            }
        }
    }

    /**
     * The 20 fallback applies only when content is null; otherwise the configured width is used,
     * both passed through AppUtils.convertToDPI to size the scaled bitmap.
     */
    private int getMarkerIconWidth(Content content){
        int width = AppUtils.convertToDPI(getContext(), 20);
        if(content != null){
            width = AppUtils.convertToDPI(getContext(), content.getSettings().getMaps().getIcon().getWidth());
        }
        return width;
    }

    /**
     * Same as the width: 20 only for null content, otherwise the configured height.
     */
    private int getMarkerIconHeight(Content content){
        int height = AppUtils.convertToDPI(getContext(), 20);
        if(content != null){
            height = AppUtils.convertToDPI(getContext(), content.getSettings().getMaps().getIcon().getHeight());
        }
        return height;
    }

    /**
     * With permission granted, the first call only creates the tracker and does not center the
     * map; only later calls reach getMyLocation. Without permission it only issues the request and
     * returns.
     */
    private void checkLocationPermissionAndRetrieveMyLocation(){
        try {
            if (PermissionHelper.isPermissionGranted(mActivity, PermissionHelper.LOCATION_PERMISSION)) {
                if (mLocationClient == null) {
                    // The tracker is built on the host activity's Google API client.
                    mLocationClient = new LocationTracker(mActivity, mActivity.getGoogleApiClient());
                }else{
                    getMyLocation();
                }

            } else {
                PermissionHelper.requestPermission(mActivity, PermissionHelper.LOCATION_PERMISSION);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the last position from the static LocationTracker.LAT and LONG fields rather than from
     * a callback.
     */
    private void getMyLocation(){
        //if the content is not within bounds
        if(mMap != null) {
            // Refuses to center outside the allowed area and shows a long toast instead;
            // isMyLocationInRestrictedArea returns true when the content has no bounds.
            if (!isMyLocationInRestrictedArea()) {
                //and if there are some restrictions in the current content, do not proceed and warn the user that he is outside the allowed area
                ToastUtils.showToast(getContext(), AppUtils.getPoliteText(getContext(), R.string.polite_outside_restricted_area, R.string.outside_restricted_area), Toast.LENGTH_LONG);
            } else {
                try {
                    // Permission was checked by the caller, but the SecurityException is still
                    // caught because the call is declared to need it.
                    mMap.setMyLocationEnabled(true);

                } catch (SecurityException e) {
                    e.printStackTrace();
                }

                //center the map on the user location
                LatLng latlng = new LatLng(LocationTracker.LAT, LocationTracker.LONG);
                // Uses the dashboard's current zoom, or 15 when there is no content; animateCamera
                // moves smoothly rather than jumping.
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, mContent != null ? mContent.getSettings().getMaps().getZoom().getCurrent() : 15);
                mMap.animateCamera(update);
            }
        }
    }

    /**
     * Draws a subcontent's line from an encoded polyline string; nothing is drawn when the encoded
     * data is empty.
     */
    private void setPolyLine(Content content) {
        if (content == null || content.getSettings().getMaps().getForm().getData().isEmpty()) {
            return;
        }

        //extract the data from the dashboard
        Content.Settings.Maps maps = content.getSettings().getMaps();

        //create the polyline with it
        List<LatLng> res = PolyUtil.decode(content.getSettings().getMaps().getForm().getData());
        // Decoded points are added in order, so the line follows the encoded sequence.
        PolylineOptions polylineOptions = new PolylineOptions();
        for(LatLng el: res){
            polylineOptions.add(el);
        }
        if (maps != null) {
            polylineOptions.color(maps.getForm().getColor());
            // Width goes through AppUtils.convertToDPI, the same conversion used for marker icons.
            polylineOptions.width(AppUtils.convertToDPI(getContext(), maps.getForm().getWidth()));
        }
        // A non-clickable line never reaches mOnPolylineClickListener.
        polylineOptions.clickable(content.getSettings().getMaps().isClickable());
        polylineOptions.visible(content.getSettings().getMaps().isShown());
        polylineOptions.zIndex(content.getSettings().getMaps().getZIndex());
        if (mMap != null) {
            //set the model obj
            Polyline polyLine = mMap.addPolyline(polylineOptions);
            // The tag is how mOnPolylineClickListener gets this content back.
            polyLine.setTag(content);
        }
    }

    /**
     * Same data format as setPolyLine, but the decoded points form a closed area with separate
     * stroke and fill colors.
     */
    private void setPolygon(Content content) {
        if (content == null || content.getSettings().getMaps().getForm().getData().isEmpty()) {
            return;
        }

        //extract the data from the dashboard
        Content.Settings.Maps maps = content.getSettings().getMaps();
        PolygonOptions polygonOptions = new PolygonOptions();
        // Clickable, z-index and visibility come from the same maps settings used for markers.
        polygonOptions.clickable(maps.isClickable());
        polygonOptions.zIndex(maps.getZIndex());
        polygonOptions.visible(maps.isShown());
        polygonOptions.strokeColor(maps.getForm().getColor());
        polygonOptions.fillColor(maps.getForm().getFillColor());
        // Stroke width uses the same conversion as line width.
        polygonOptions.strokeWidth(AppUtils.convertToDPI(getContext(), maps.getForm().getWidth()));
        List<LatLng> res = PolyUtil.decode(maps.getForm().getData());
        for (LatLng cur_res : res) {
            polygonOptions.add(cur_res);
        }

        //and draw the polygon area
        if (mMap != null) {
            Polygon polygon = mMap.addPolygon(polygonOptions);
            // The tag lets mOnPolygonClickListener recover the content.
            polygon.setTag(content);
        }

    }

    /**
     * Dispatches on the form type string: "polyline" and "polygon" draw shapes, "circle" is
     * accepted but draws nothing, and any other value is ignored.
     */
    private void setForm(Content content) {
        if(content != null) {
            switch (content.getSettings().getMaps().getForm().getType()) {
                case "polyline":
                    setPolyLine(content);
                    break;
                case "polygon":
                    setPolygon(content);
                    break;
                case "circle":
                    break;
            }
        }
    }

    /**
     * Shared by createUI and setInfoWindow so the cancel icon matches the current scheme.
     */
    private void setCancelIconAccordingToColorScheme(){
        //pick the cancel icon color from the color scheme (white = black, light = primary color, otherwise background color)
        int colorScheme = ThemeUtils.getBackgroundColor(getContext());
        // Without settings the background color is kept; BLACK and other schemes also keep it.
        if(mSettings != null){
            DefaultSettings.ColorScheme scheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            DefaultSettings.AppColors appColors = mSettings.getSettings().getStyle().getColors();
            if(scheme.equals(DefaultSettings.ColorScheme.WHITE)){
                colorScheme = Color.BLACK;
            }else if(scheme.equals(DefaultSettings.ColorScheme.LIGHT)){
                colorScheme = appColors.getPrimary_color();
            }
        }

        // A null drawable leaves the cancel icon as it was.
        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_cancel_filled, null);
        if(icon != null) {
            try {
                // OutOfMemoryError is caught so that failing to tint the icon does not crash the
                // screen.
                icon.setColorFilter(colorScheme, PorterDuff.Mode.SRC_ATOP);
                mCancelIcon.setBackground(icon);
            }catch (OutOfMemoryError error){
                error.printStackTrace();
            }
        }
    }

    /**
     * Fills and shows the bottom panel for content picked from a marker, line or polygon; null
     * content, for example from a marker this fragment did not create, is ignored.
     */
    private void setInfoWindow(Content content){
        if(content != null){

            // Stored for mOnInfoWindowClickListener, which opens this content.
            mCurrentContent = content;

            // The side icon reuses the marker icon URL; without one it is GONE and takes no space.
            if(!mCurrentContent.getSettings().getMaps().getIcon().getUrl().isEmpty()) {
                Picasso.get().load(mCurrentContent.getSettings().getMaps().getIcon().getUrl()).into(mInfoWindowContentIcon, null);
                mInfoWindowContentIcon.setVisibility(View.VISIBLE);
            }else{
                mInfoWindowContentIcon.setVisibility(View.GONE);
            }
            // An empty title is INVISIBLE, keeping its space; otherwise the title is rendered as
            // HTML.
            if(mCurrentContent.getTitle().isEmpty()) {
                mInfoWindowTitle.setVisibility(View.INVISIBLE);
            }else {
                mInfoWindowTitle.setVisibility(View.VISIBLE);
                mInfoWindowTitle.setText(Html.fromHtml(mCurrentContent.getTitle()));
            }
            // An empty image is INVISIBLE, not GONE, so the panel layout does not shift.
            if(!mCurrentContent.getImage().isEmpty()) {
                Picasso.get().load(mCurrentContent.getImage()).into(mInfoWindowImage, null);
                mInfoWindowImage.setVisibility(View.VISIBLE);
            }else{
                mInfoWindowImage.setVisibility(View.INVISIBLE);
            }

            //check if the icon is allowed to take the user into the content details
            if(mInfoWindowIcon != null) {
                //add the listener to the info windows and set the selector for the touch effect
                if(mCurrentContent.getSettings().getMaps().isShowDetail()) {
                    // Items with detail enabled show the arrow, turn zoom controls off, and make
                    // the panel open the content with a touch selector.
                    mInfoWindowIcon.setVisibility(View.VISIBLE);
                    if(mMap != null)
                        mMap.getUiSettings().setZoomControlsEnabled(false);
                    mInfoWindow.setOnClickListener(mOnInfoWindowClickListener);
                    ((GNTLinearClickLayout) mView.findViewById(R.id.click_layout)).setSelector();
                }else{
                    // Items without detail hide the arrow, restore zoom controls and remove both
                    // the click listener and the selector.
                    mInfoWindowIcon.setVisibility(View.INVISIBLE);
                    if(mMap != null)
                        mMap.getUiSettings().setZoomControlsEnabled(true);
                    mInfoWindow.setOnClickListener(null);
                    ((GNTLinearClickLayout) mView.findViewById(R.id.click_layout)).removeSelector();
                }
            }
            //show the info window only if the content is clickable
            if(mCurrentContent.getSettings().getMaps().isClickable()) {
                // A non-clickable item hides the panel even though its fields were just filled.
                mInfoWindow.setVisibility(View.VISIBLE);
            }else{
                mInfoWindow.setVisibility(View.GONE);
            }

            //update the icons according to the color scheme
            ThemeUtils.setProminentIconColor(getContext(), mInfoWindowIcon, R.drawable.icon_right);
            // Re-tints the icons each time the panel is shown, with the same schemes as createUI.
            setCancelIconAccordingToColorScheme();
        }
    }

    /**
     * Checks the stored last location against mRestrictedArea; no configured bounds means inside,
     * while bounds that produced no box, or any exception, mean outside.
     */
    private boolean isMyLocationInRestrictedArea(){
        try {
            // With mContent null this is skipped, and the result depends only on mRestrictedArea.
            if (mContent != null && mContent.getSettings().getMaps().getBounds().size() <= 0) {
                //if there are no bounds, the user is always inside the allowed area
                return true;
            }

            if (mRestrictedArea != null) {
                LatLngBounds latLngBounds = mRestrictedArea;
                LatLng latLng = new LatLng(LocationTracker.LAT, LocationTracker.LONG);
                // Latitude must lie between south and north. When the southwest longitude exceeds
                // the northeast one, the box crosses the 180° meridian; for example sw 170, ne
                // -170: longitude 175 passes (>= 170), 0 fails both sides.
                return latLng.latitude >= latLngBounds.southwest.latitude && latLng.latitude <= latLngBounds.northeast.latitude && ((latLngBounds.southwest.longitude <= latLngBounds.northeast.longitude ? (latLng.longitude >= latLngBounds.southwest.longitude && latLng.longitude <= latLngBounds.northeast.longitude) : (latLng.longitude >= latLngBounds.southwest.longitude || latLng.longitude <= latLngBounds.northeast.longitude)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Must be called before onCreateView for getData to skip the fetch.
     */
    public void setContent(Content content){
        mContent = content;
    }

    /**
     * Used only when no content was set.
     */
    public void  setContentID(String id){ mContentId = id; }

    /**
     * Read once in onCreateView, so later changes have no effect on an existing view.
     */
    public void setHasTopMargin(boolean hasTopMargin){
        mHasTopMargin = hasTopMargin;
    }

    /**
     * Values are stored in fields, not in an arguments Bundle.
     */
    public static WSContentMapFragment newInstance(String id, boolean hasTopMargin){
        WSContentMapFragment f = new WSContentMapFragment();
        f.setHasTopMargin(hasTopMargin);
        f.setContentID(id);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in createUI, setCancelIconAccordingToColorScheme and onCreateView.
        mSettings = DefaultSettings.getInstance();

    }

    /**
     * Binds views and listeners, starts the MapView, then loads data; any exception is printed and
     * the partly built view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mView = inflater.inflate(R.layout.fragment_content_map, container, false);

            mMapView = (MapView) mView.findViewById(R.id.map_view);
            mMyLocationButton = mView.findViewById(R.id.my_location_button);
            //show the my location button if the app declares the location permission
            if (PermissionHelper.hasManifestPermission(getContext(), PermissionHelper.LOCATION_PERMISSION)) {
                if (mMyLocationButton.getVisibility() == View.GONE) {
                    mMyLocationButton.setVisibility(View.VISIBLE);
                }
            }
            mMyLocationButton.setOnClickListener(mOnMyLocationClickListener);
            mMyLocationIcon = mView.findViewById(R.id.my_location_icon);
            mInfoWindow = mView.findViewById(R.id.info_window);
            // Attached for every item, with mOnInfoWindowClickListener itself checking
            // isShowDetail; setInfoWindow later swaps it per item.
            mInfoWindow.setOnClickListener(mOnInfoWindowClickListener);
            mInfoWindowContentIcon = mView.findViewById(R.id.info_window_content_icon);
            mInfoWindowTitle = mView.findViewById(R.id.info_window_title);
            mInfoWindowImage = mView.findViewById(R.id.info_window_image);
            mInfoWindowIcon = mView.findViewById(R.id.info_window_click);
            mCancelIcon = mView.findViewById(R.id.info_window_cancel_icon);
            // Cancel hides the panel and restores zoom controls, like a tap on the bare map.
            mView.findViewById(R.id.info_window_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //close the info windows
                    mInfoWindow.setVisibility(View.GONE);
                    if(mMap != null)
                        mMap.getUiSettings().setZoomControlsEnabled(true);
                }
            });

            //init map
            try {
                if(mMapView != null){
                    // MapView requires onCreate before getMapAsync, so this runs before getData
                    // triggers createUI.
                    mMapView.onCreate(savedInstanceState);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // May finish at once or after a network call; the map is configured only after that.
            getData();

            //manage the style of the map
            if (mSettings != null) {
                if (mHasTopMargin) {
                    //add a margin to the top of the screen
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
                    // Assumes the view's layout params are FrameLayout params; 10 less than the
                    // settings' top margin, which getTopMargin works out from the activity.
                    params.topMargin = mSettings.getTopMargin(mActivity) - 10;
                    mView.setLayoutParams(params);
                }

                //in white mode make the click layout fully opaque
                if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(DefaultSettings.ColorScheme.WHITE)) {
                    // Only the WHITE scheme forces the click layout to full opacity.
                    mView.findViewById(R.id.click_layout).setAlpha(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mMapView != null) {
                // Each lifecycle event is forwarded to the MapView, which needs them to manage its
                // own resources.
                mMapView.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if (mMapView != null) {
                // Lets the MapView free memory when the system is low.
                mMapView.onLowMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mMapView != null) {
                // Paired with onResume below.
                mMapView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mMapView != null) {
                // Resumes map rendering after onPause.
                mMapView.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Reconnects the tracker only if it was created earlier and is not already connected.
            if (mLocationClient != null && !mLocationClient.isConnected()) {
                mLocationClient.connectClient();
            }
            if (mMapView != null) {
                mMapView.onStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (mLocationClient != null) {
                // Disconnects whenever a tracker exists, so location updates stop while the
                // fragment is stopped.
                mLocationClient.disconnectClient();
            }
            if (mMapView != null) {
                mMapView.onStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
