/*
 * Builds the dashboard and routes taps to the trip-list screens. onCreateView picks one of two
 * layouts by the DriverType value in default shared preferences. "2" gives a layout with a single
 * load-restraint tile; any other value gives tiles for pending, accepted and completed jobs.
 * onClick reads DriverType again, stores the chosen list title and position under ListTitle and
 * ListPosition, and replaces the main container with the matching fragment, which reads those two
 * keys when it builds its view. A helper that posts a trip status with the session's location sits
 * alongside.
 */
package com.rennolin.ylin_yusenexpress.Fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennolin.ylin_yusenexpress.R;
import com.rennolin.ylin_yusenexpress.websvc.SessionManager;
import com.rennolin.ylin_yusenexpress.websvc.WebServiceCall;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.HashMap;

public class DefaultFragment extends Fragment implements View.OnClickListener {


    ImageView profile1;
    LinearLayout delivery_list1, delivery_list2, delivery_list3, delivery_list4, delivery_list5, delivery_list6;
    FloatingActionButton fab1, fab2, fab3, fab4, fab5, fab6, fab7, fab8, fab9, fab10, fab11, fab12, fab13;
    FloatingActionMenu materialDesignFAM;

    public DefaultFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences prefName = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // A missing key yields the empty string, which selects the general layout.
        String login = prefName.getString("DriverType", "");

        View view;

        // Only the tiles looked up in this branch get this fragment as their click listener.
        // onClick must test the same DriverType value so that the ids it switches on belong to the
        // inflated layout.
        if (login.equals("2")){
            view = inflater.inflate(R.layout.home_inspector, container, false);

            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.dashboard)); //set your title

            profile1 = view.findViewById(R.id.profile1);


            delivery_list3 = view.findViewById(R.id.delivery_list3);

            delivery_list3.setOnClickListener(this);


        }

        else{
            // Both layouts get the same dashboard title. They differ only in which tiles exist and
            // are wired.
            view = inflater.inflate(R.layout.home, container, false);

            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.dashboard)); //set your title

            profile1 = view.findViewById(R.id.profile1);

            delivery_list1 = view.findViewById(R.id.delivery_list1);
            delivery_list2 = view.findViewById(R.id.delivery_list2);
            delivery_list4 = view.findViewById(R.id.delivery_list4);



            delivery_list1.setOnClickListener(this);
            delivery_list2.setOnClickListener(this);
            delivery_list4.setOnClickListener(this);


        }


        return view;

    }

    /**
     * Sends the trip id as DCID together with the session's device id, latitude, longitude and
     * driver id, plus a fixed arrival status of "On the way". No listener is attached to this
     * call, so nothing here looks at the reply.
     */
    private void driver_port(String id,String dp) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            WebServiceCall webSC;

            params.put("DCID", id);
            params.put("deviceid", SessionManager.getDeviceID());
            params.put("Latitude", SessionManager.getLat());
            params.put("Longitude", SessionManager.getLng());
            params.put("DriverId", SessionManager.getUserID());
            params.put("driver_Arrivel_status", "On the way");

            webSC = new WebServiceCall(getActivity());
            webSC.callStringRequest("https://tms.example/DriverApi/API/DriverLogin/SetTripStatusTable", 1, params);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction;

        SharedPreferences prefName = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefName.edit();

        // If DriverType changed after the view was built, the switch below sees ids from the other
        // layout. No case then matches, and the tap does nothing.
        String login = prefName.getString("DriverType", "");

        if (login.equals("2")){

            switch (v.getId()) {

                case R.id.delivery_list3:

                    editor.putString("ListTitle", getResources().getString(R.string.load_restraint_job));
                    // Each tile stores its own position string: "3" here, "1" for pending, "2" for
                    // accepted and "4" for completed. The opened fragment sends that string as the
                    // status of its list request.
                    editor.putString("ListPosition", "3");
                    // apply updates the in-memory preferences before it returns. The new
                    // fragment's onCreateView therefore reads this title and position even if the
                    // write to disk finishes later.
                    editor.apply();

                    fragment = new LoadRestraintFragment();
                    transaction = getFragmentManager().beginTransaction();
                    // replace removes the dashboard from main_fragment_container.
                    transaction.replace(R.id.main_fragment_container, fragment);
                    // addToBackStack lets Back bring the dashboard back. Every branch uses the
                    // same entry name.
                    transaction.addToBackStack("DeliveryFragment");

                    // Commit the transaction
                    transaction.commit();
                    break;


            }

        }
        else {

            switch (v.getId()) {

                case R.id.delivery_list1:

                    editor.putString("ListTitle", getResources().getString(R.string.pending_job));
                    editor.putString("ListPosition", "1");
                    editor.apply();

                    // Replacing this fragment triggers the new fragment's onCreateView, which is
                    // where it reads ListTitle and ListPosition. The editor must therefore be
                    // applied before the transaction is committed.
                    fragment = new PendingFragment();
                    transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.main_fragment_container, fragment);
                    transaction.addToBackStack("DeliveryFragment");

                    // Commit the transaction
                    transaction.commit();
                    break;

                case R.id.delivery_list2:

                    editor.putString("ListTitle", getResources().getString(R.string.accepted_job));
                    editor.putString("ListPosition", "2");
                    editor.apply();

                    // AcceptedFragment falls back to "2" if the key is missing, but the value
                    // written just above is what it actually reads.
                    fragment = new AcceptedFragment();
                    transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.main_fragment_container, fragment);
                    transaction.addToBackStack("DeliveryFragment");

                    // Commit the transaction
                    transaction.commit();
                    break;


                case R.id.delivery_list4:

                    editor.putString("ListTitle", getResources().getString(R.string.completed_job));
                    editor.putString("ListPosition", "4");
                    editor.apply();

                    // Position "4" is stored even though CompletedFragment's own default is "1".
                    // The stored value is the one sent.
                    fragment = new CompletedFragment();
                    transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.main_fragment_container, fragment);
                    transaction.addToBackStack("DeliveryFragment");

                    // Commit the transaction
                    transaction.commit();
                    break;

            }

        }
    }
}
