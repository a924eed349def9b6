/*
 * Shows one job's trip details in three tabs. onCreateView reads the trip number from default
 * shared preferences and posts it, with the device and driver ids, to the trip list endpoint. This
 * fragment receives the reply in onTaskSuccess, which saves the raw JSON under "JobDetails". It
 * then builds a pager of three pages that each get that JSON as the "jobListJson" argument, and
 * links the tab strip and its icons. The inflated view is kept in a field so the callback can find
 * the pager and tabs after the reply arrives.
 */
package com.rennolin.ylin_yusenexpress.Fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennolin.ylin_yusenexpress.R;
import com.rennolin.ylin_yusenexpress.websvc.SessionManager;
import com.rennolin.ylin_yusenexpress.websvc.WebServiceCall;
import com.rennolin.ylin_yusenexpress.websvc.WebServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class JobDetails extends Fragment implements WebServiceListener {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    SharedPreferences prefs;
    int ListPosition;
    SharedPreferences.Editor editor;
    /**
     * Icon order matches page order: index 0 trip summary, 1 locations, 2 map.
     */
    private int[] tabIcons = {
            R.drawable.a_1,
            R.drawable.a_2,
            R.drawable.a_3
    };

    public JobDetails() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Set in onCreateView; onTaskSuccess looks up the pager and tabs in it.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.job_items);
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.tabmain, container, false);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Kept in a field so onTaskSuccess can write the reply without reopening preferences.
        editor = prefs.edit();
        // A missing key gives 0; a stored value must be a decimal integer string, because
        // Integer.parseInt throws otherwise.
        ListPosition = Integer.parseInt(prefs.getString("ListPosition", "0"));
        // A missing "jobid_trip" sends an empty trip number.
        performTripListSvc(prefs.getString("jobid_trip", ""));
        return view;
    }

    private void performTripListSvc(String Trip_no) {
        try {
            HashMap<String, String> inputMap = new HashMap<String, String>();
            inputMap.put("TripNo", Trip_no);
            inputMap.put("deviceid", SessionManager.getDeviceID());
            inputMap.put("DriverId", SessionManager.getUserID());
            WebServiceCall wsCall = new WebServiceCall(getActivity());
            // The listener is registered before the request, so the reply comes back to
            // onTaskSuccess or onTaskError here.
            wsCall.setWebServiceListener(this);

            // 1 = POST
            wsCall.callStringRequest("https://tms.freight-portal.example/DriverApi/API/DriverLogin/GetTripList", 1, inputMap);
        } catch (Exception e) {
            // Failures are only printed; the tabs are never built in that case.
            e.printStackTrace();
        }
    }

    /**
     * apiType is not checked, so any successful reply is treated as the trip list.
     */
    @Override
    public void onTaskSuccess(String apiType, String jsonStr) {
        try {
            // The raw string is stored before parsing, so even JSON that fails to parse is kept in
            // preferences.
            editor.putString("JobDetails", jsonStr);
            editor.apply();

            JSONObject jsonObj = new JSONObject(jsonStr);
            viewPager = view.findViewById(R.id.viewpager1);
            setupViewPager(viewPager, jsonObj);

            tabLayout = view.findViewById(R.id.tabs1);
            // setupWithViewPager makes one tab per adapter page, titled by getPageTitle. It must
            // follow setAdapter, and setupTabIcons must follow it.
            tabLayout.setupWithViewPager(viewPager);
            setupTabIcons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskError(String apiType, String errResponse) {

    }

    /**
     * This expects exactly three tabs, because getTabAt returns null past the tab count.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);

        tabLayout.getTabAt(2).setIcon(tabIcons[2]);

    }

    /**
     * The order of addFrag calls fixes each page's index, title and icon.
     */
    private void setupViewPager(ViewPager viewPager, JSONObject jsonObject) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFrag(new TripSummary(), getResources().getString(R.string.trip_summary), jsonObject);
        adapter.addFrag(new Locations(), getResources().getString(R.string.location), jsonObject);
        adapter.addFrag(new MapViews(), getResources().getString(R.string.map), jsonObject);
        viewPager.setAdapter(adapter);
    }

    /**
     * The page fragments are built up front and kept in lists whose indexes line up.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        /**
         * Each addFrag call replaces this value, so the last JSON passed is the one every page
         * gets.
         */
        private JSONObject jsonObject = new JSONObject();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls this for pages it has not attached yet. It returns the prebuilt
            // instance after setting a new bundle that holds the JSON as a string.
            Fragment fragment = mFragmentList.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("jobListJson", jsonObject.toString());
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title, JSONObject jsonObject) {
            mFragmentList.add(fragment);
            this.jsonObject = jsonObject;
            // Keeps title index i paired with fragment index i for getPageTitle.
            mFragmentTitleList.add(title);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
