/*
 * Fills the trip summary view from the JSON string in the "jobListJson" argument. The header
 * fields come from the first element of "Tripsdetails", and the stop names from each element of
 * "Trips", one per line.
 */
package com.rennolin.ylin_yusenexpress.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennolin.ylin_yusenexpress.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First tab of JobDetails: the trip's number, date, truck and driver, and its stops by name, from
 * the GetTripList reply handed over as the "jobListJson" argument.
 */
public class TripSummary extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trip_summary, container, false);
        try {
            // The arguments must carry "jobListJson". Malformed JSON or a missing key throws
            // JSONException, which is caught below, and every text view not yet set keeps the
            // layout's text.
            JSONObject json = new JSONObject(getArguments().getString("jobListJson"));
            JSONObject trip = json.getJSONArray("Tripsdetails").getJSONObject(0);
            ((TextView) view.findViewById(R.id.trip_no)).setText(trip.getString("TripNo"));
            ((TextView) view.findViewById(R.id.trip_date)).setText(trip.getString("TripDate"));
            ((TextView) view.findViewById(R.id.truck_no)).setText(trip.getString("TruckNo"));
            ((TextView) view.findViewById(R.id.driver_name)).setText(trip.getString("DriverName"));
            JSONArray stops = json.getJSONArray("Trips");
            StringBuilder names = new StringBuilder();
            // The newline goes before every name but the first, so stops "A" and "B" show as
            // "A\nB" with no trailing break. An empty "Trips" array leaves the text empty.
            for (int i = 0; i < stops.length(); i++) {
                names.append(i == 0 ? "" : "\n").append(stops.getJSONObject(i).getString("LocationName"));
            }
            ((TextView) view.findViewById(R.id.stops)).setText(names);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
