/*
 * Puts the stops from the stored "JobDetails" JSON on a map as markers and moves the camera to the
 * last one. onCreateView creates the MapView and requests the map asynchronously. Once the map is
 * ready, and only if a location permission is granted, the callback reads the "location" array and
 * adds one marker per entry. The lifecycle overrides pass resume, pause, destroy and low-memory
 * events on to the MapView, which needs them to draw and to release resources.
 */
package com.rennolin.ylin_yusenexpress.Fragment;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennolin.ylin_yusenexpress.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapViews extends Fragment {

    private MapView mMapView;
    private GoogleMap googleMap;
    SharedPreferences prefs;
    SharedPreferences.Editor edit2;
    ArrayList<LatLng> markerPoints;
    LatLngBounds.Builder builder;
    LatLng lastPosition;
    String jobDetailsJson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.map_view, null, false);

        mMapView = rootView.findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMapAsync is called.
        mMapView.onCreate(savedInstanceState);

        mMapView.onResume();

        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;

                // If neither fine nor coarse location is granted, it returns before any marker is
                // added. No permission is requested here, so the map stays empty.
                if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                googleMap.setMyLocationEnabled(true);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.job_items);
                prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                edit2 = prefs.edit();
                markerPoints = new ArrayList<LatLng>();
                builder = new LatLngBounds.Builder();

                // Reads the "location" array rather than "Trips". Each entry needs "lat", "lon",
                // "name" and "address". A bad entry ends the loop, but markers already added stay.
                jobDetailsJson=  prefs.getString("JobDetails", "");

                try {

                    JSONObject json_data = new JSONObject(jobDetailsJson);
                    JSONArray jArray =   json_data.getJSONArray("location");

                    for (int l = 0; l < jArray.length(); l++) {
                        JSONObject mJson = jArray.getJSONObject(l);
                        // Overwritten on every pass, so it ends as the final entry's position,
                        // which the camera then targets.
                        lastPosition = new LatLng(mJson.getDouble("lat"),  mJson.getDouble("lon"));
                        googleMap.addMarker(new MarkerOptions().position(lastPosition)
                                .title(mJson.getString("name")).snippet(mJson.getString("address")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The camera centers on the last marker added, at zoom level 12. With no marker it
                // stays where it is.
                if (lastPosition == null) {
                    return;
                }
                CameraPosition myPosition = new CameraPosition.Builder()
                        .target(lastPosition).zoom(12).build();
                googleMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(myPosition));
            }
        });

        return rootView;
    }

    /**
     * This and the following overrides forward the fragment's lifecycle to mMapView. Without them
     * the map would not resume drawing or free its resources.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
}
