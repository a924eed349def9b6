/*
 * Lists the driver's accepted trips for load restraint. onCreateView sends the saved
 * "ListPosition" value as the status, and the server's reply arrives in onTaskSuccess. A result of
 * 2 logs the driver out. A result of 1 copies each entry of "Trips" into parallel arrays and shows
 * them through LoadRestraintAdapter. Any other result shows the no-rides text only if no trips
 * were loaded before.
 */
package com.rennolin.ylin_yusenexpress.Fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rennolin.ylin_yusenexpress.Adapter.LoadRestraintAdapter;
import com.rennolin.ylin_yusenexpress.R;
import com.rennolin.ylin_yusenexpress.Utils.ConnectionUtils;
import com.rennolin.ylin_yusenexpress.websvc.SessionManager;
import com.rennolin.ylin_yusenexpress.websvc.WebServiceCall;
import com.rennolin.ylin_yusenexpress.websvc.WebServiceListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment Class
 **/

public class LoadRestraintFragment extends Fragment implements WebServiceListener {
    View view;
    /**
     * list and Norides are replaced on each onCreateView, adp on each successful load.
     */
    public ListView list;
    /**
     * These are parallel arrays indexed by trip position. They are kept between replies so that a
     * later non-success result can check whether trips were already shown.
     */
    String[] head, cust_name, delivery_number, day, shipment_number, delivery_location, DN;
    public LoadRestraintAdapter adp;
    public TextView Norides;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String Title = prefs.getString("ListTitle", "Dispatcher");
        // The "ListPosition" value is sent as the status filter; it defaults to "2".
        performTripsSvc(prefs.getString("ListPosition", "2"));


        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(Title);

        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.delivery_list, container, false);
        list = view.findViewById(R.id.list22);
        Norides = view.findViewById(R.id.norides);

        return view;

    }

    private void performTripsSvc(String LimitJobList) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // An unset driver type is sent as an empty string.
            String DisType = prefs.getString("DriverType", "");
            HashMap<String, String> inputMap = new HashMap<String, String>();
            inputMap.put("status", LimitJobList);
            inputMap.put("deviceid", SessionManager.getDeviceID());
            inputMap.put("DriverType", DisType);
            inputMap.put("DriverId", SessionManager.getUserID());
            WebServiceCall wsCall = new WebServiceCall(getActivity());
            wsCall.setWebServiceListener(this);
            // 1 = POST
            wsCall.callStringRequest("https://tms.freight-portal.example/DriverApi/API/DriverLogin/AcceptedTripsForLoadRestraint", 1, inputMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskSuccess(String apiType, String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // A missing or non-integer "result" throws and is caught below, which leaves the views
            // unchanged.
            int result = jsonObj.getInt("result");
            if (result == 2) {
                ConnectionUtils.performLogout(getActivity(), "");
            } else if (result == 1) {
                JSONArray auditArray = jsonObj.getJSONArray("Trips");
                // Every array is sized to the trip count. An empty "Trips" array gives an adapter
                // with no rows, while the list is still made visible.
                head = new String[auditArray.length()];
                cust_name = new String[auditArray.length()];
                delivery_number = new String[auditArray.length()];
                shipment_number = new String[auditArray.length()];
                delivery_location = new String[auditArray.length()];
                day = new String[auditArray.length()];
                DN = new String[auditArray.length()];
                for (int i = 0; i < auditArray.length(); i++) {
                    JSONObject jobObj = auditArray.getJSONObject(i);
                    head[i] = jobObj.getString("TripNo");
                    cust_name[i] = jobObj.getString("DriverName");
                    delivery_number[i] = jobObj.getString("TruckNo");
                    // shipment_number, delivery_location and day all take the same TripDate value.
                    shipment_number[i] = jobObj.getString("TripDate");
                    delivery_location[i] = jobObj.getString("TripDate");
                    day[i] = jobObj.getString("TripDate");
                    DN[i] = jobObj.getString("DN");
                }
                // The argument order differs from the field declaration: head, delivery_number,
                // day, cust_name, shipment_number, delivery_location, DN.
                adp = new LoadRestraintAdapter(LoadRestraintFragment.this, head, delivery_number, day, cust_name, shipment_number, delivery_location, DN);
                list.setAdapter(adp);
                // INVISIBLE hides the text but keeps its layout space.
                Norides.setVisibility(View.INVISIBLE);
                list.setVisibility(View.VISIBLE);
            } else if (head == null || head.length == 0) {
                Norides.setVisibility(View.VISIBLE);
                list.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // Parse errors are only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskError(String apiType, String errResponse) {
    }
}
