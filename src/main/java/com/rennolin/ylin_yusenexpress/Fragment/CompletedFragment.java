/*
 * Shows the driver's completed trips by the same path as the accepted list. onCreateView reads
 * ListTitle and ListPosition from default shared preferences, sends the position as status with
 * the session's device and driver ids, and inflates the list layout. onTaskSuccess turns the Trips
 * array into parallel string arrays for a CompletedAdapter, logs out on result 2, and switches
 * between the list and the no-rides text. The reply handler depends on onCreateView having
 * assigned list and Norides.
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

import com.rennolin.ylin_yusenexpress.Adapter.CompletedAdapter;
import com.rennolin.ylin_yusenexpress.R;
import com.rennolin.ylin_yusenexpress.Utils.ConnectionUtils;
import com.rennolin.ylin_yusenexpress.websvc.SessionManager;
import com.rennolin.ylin_yusenexpress.websvc.WebServiceCall;
import com.rennolin.ylin_yusenexpress.websvc.WebServiceListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompletedFragment extends Fragment implements WebServiceListener {

    View view;
    String[] DN, head, cust_name,delivery_number,
            shipment_number,day, delivery_location;
    /**
     * These fields belong to this instance, so a reply fills the views of the fragment that asked
     * for it.
     */
    public ListView list;

    public TextView Norides;

    public CompletedAdapter adp;


    public CompletedFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences prefName = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String title = prefName.getString("ListTitle", "Dispatcher");
        // The dashboard stores "4" before opening this screen. The "1" default applies only if the
        // key was never written.
        String position = prefName.getString("ListPosition", "1");

        performTripsSvc(position);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title); //set your title
        view = inflater.inflate(R.layout.delivery_list, container, false);

        list = view.findViewById(R.id.list22);
        Norides = view.findViewById(R.id.norides);

        return view;
    }

    private void performTripsSvc(String position) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            WebServiceCall webSC;
            params.put("status",position);
            params.put("deviceid",SessionManager.getDeviceID());

            params.put("DriverId",SessionManager.getUserID());


            webSC = new WebServiceCall(getActivity());
            // This fragment is the listener, so the response lands in onTaskSuccess below.
            webSC.setWebServiceListener(CompletedFragment.this);
            webSC.callStringRequest("https://tms.example/DriverApi/API/DriverLogin/CompletedTrips", 1, params);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTaskSuccess(String tag, String response) {
        try {
            JSONObject obj = new JSONObject(response);
            int result;
            // A missing or non-numeric result throws here. The catch prints it and no view
            // changes.
            result = obj.getInt("result");

            if (result==2){
                // A result of 2 logs out through ConnectionUtils with an empty string as its
                // second argument, and no list is built.
                ConnectionUtils.performLogout(getActivity(), "");
            }
            else if (result==1){
                JSONArray jb=obj.getJSONArray("Trips");

                // Each array gets the trip count as its length, so the same index describes the
                // same trip in every array. Three trips give arrays of length 3.
                head = new String[jb.length()];
                cust_name = new String[jb.length()];
                delivery_number = new String[jb.length()];
                shipment_number = new String[jb.length()];
                delivery_location = new String[jb.length()];
                day = new String[jb.length()];
                DN= new String[jb.length()];

                for(int c= 0; c<jb.length(); c++) {

                    JSONObject jsonobj = jb.getJSONObject(c);

                    head[c] = jsonobj.getString("TripNo");

                    cust_name[c] = jsonobj.getString("DriverName");
                    delivery_number[c] = jsonobj.getString("TruckNo");

                    // These three arrays all take TripDate, so the shipment, location and day
                    // values the adapter receives are identical for each row.
                    shipment_number[c] = jsonobj.getString("TripDate");
                    delivery_location[c] = jsonobj.getString("TripDate");
                    day[c] = jsonobj.getString("TripDate");

                    // Here DN comes from ShipmentInfo, whereas the accepted list reuses Movement.
                    DN[c] = jsonobj.getString("ShipmentInfo");


                }

                // The argument order head, delivery_number, day, cust_name, shipment_number,
                // delivery_location, DN must match CompletedAdapter's constructor.
                adp = new CompletedAdapter(this, head, delivery_number,day, cust_name, shipment_number, delivery_location, DN);
                list.setAdapter(adp);

                // An empty Trips array with result 1 still lands here, so the list shows with no
                // rows instead of the no-rides text.
                Norides.setVisibility(View.INVISIBLE);
                list.setVisibility(View.VISIBLE);
            }
            else if (head == null || head.length==0){
                // This branch is only taken for a result other than 1 or 2, and only if no earlier
                // reply has already filled head.
                Norides.setVisibility(View.VISIBLE);
                list.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskError(String tag, String error) {

    }


}
