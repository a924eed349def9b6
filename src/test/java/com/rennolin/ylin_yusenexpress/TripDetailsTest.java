package com.rennolin.ylin_yusenexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolin.ylin_yusenexpress.Adapter.LocationAdapter;
import com.rennolin.ylin_yusenexpress.Adapter.LocationAdapterback2;
import com.rennolin.ylin_yusenexpress.Adapter.LocationAdapterbackup;
import com.rennolin.ylin_yusenexpress.Fragment.JobDetails;
import com.rennolin.ylin_yusenexpress.Fragment.Locations;
import com.rennolin.ylin_yusenexpress.ImgUpload.ClickToOpenCamActivity;
import com.rennolin.ylin_yusenexpress.JobList.Child;
import com.rennolin.ylin_yusenexpress.JobList.Group;
import com.rennolin.ylin_yusenexpress.JobList.MapNavigationActivity;
import com.rennolin.ylin_yusenexpress.Main.HomeActivity;
import com.rennolin.ylin_yusenexpress.Signature.CaptureSignature;
import com.rennolin.ylin_yusenexpress.websvc.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** JobDetails with its summary, locations and map tabs, each step of a stop, and proof of delivery. */
public class TripDetailsTest extends TmsTestBase {

    private HomeActivity home;
    private View page;

    private void openTrip(String mobile, String password, String tripNo) {
        if (home == null) {
            login(mobile, password);
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        }
        prefs.edit().putString("jobid_trip", tripNo).putString("ListPosition", "2").commit();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, new JobDetails()).commit();
        waitFor(() -> {
            TabLayout tabs = home.findViewById(R.id.tabs1);
            return tabs != null && tabs.getTabCount() == 3;
        });
    }

    private View tab(int index) {
        ViewPager pager = home.findViewById(R.id.viewpager1);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        JobDetails details = (JobDetails) home.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        return details.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager1 + ":" + index).getView();
    }

    private View row(int position) {
        RecyclerView stops = page.findViewById(R.id.exp_list);
        stops.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return stops.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a step and waits until the stand-in has recorded the stop's expected steps. */
    private void step(View row, int id, String jobid, String... expected) {
        assertTrue(row.findViewById(id).isEnabled());
        row.findViewById(id).performClick();
        waitFor(() -> Arrays.asList(expected).equals(server.steps(jobid)));
    }

    /** Proof of delivery: the dialog's button starts the screen, which hands back Status 6 and the image. */
    private Intent proof(View row, int button, String image) {
        row.findViewById(R.id.pod).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        if (image == null) {
            shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        } else {
            Intent result = new Intent().putExtra("Status", "6").putExtra("ImageFile", image);
            shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
        }
        return started.intent;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void jobDetailsShowsSummaryLocationsAndMap() {
        openTrip("91000001", "pass1", "T1002");
        assertTrue(prefs.getString("JobDetails", "").contains("\"Tripsdetails\""));
        TabLayout tabs = home.findViewById(R.id.tabs1);
        assertEquals("Summary", tabs.getTabAt(0).getText());
        assertEquals("Locations", tabs.getTabAt(1).getText());
        assertNotNull(tabs.getTabAt(2).getIcon());
        View summary = tab(0);
        assertEquals("T1002", text(summary, R.id.trip_no));
        assertEquals("2024-05-01", text(summary, R.id.trip_date));
        assertEquals("XB1234K", text(summary, R.id.truck_no));
        assertEquals("Tan Wei Ming", text(summary, R.id.driver_name));
        assertEquals("Pasir Panjang Terminal\nJurong Store & Co", text(summary, R.id.stops));
        page = tab(1);
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.exp_list)).getAdapter().getItemCount());
        assertEquals("Jurong Store & Co", text(row(1), R.id.group_names));
        assertNotNull(tab(2).findViewById(R.id.map));
    }

    @Test
    public void containerStopStepsThenProofGreysTheStop() {
        openTrip("91000001", "pass1", "T1002");
        page = tab(1);
        View stop = row(0);
        assertEquals(View.VISIBLE, stop.findViewById(R.id.container).getVisibility());
        assertFalse(stop.findViewById(R.id.start_view).isEnabled());
        step(stop, R.id.loaded, "J1021", "1");
        step(stop, R.id.start_view, "J1021", "1", "3");
        step(stop, R.id.reached, "J1021", "1", "3", "4");
        step(stop, R.id.unloaded, "J1021", "1", "3", "4", "5");
        proof(stop, R.id.btn_photo, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, server.calls("SetStatusForTrip"));
        Intent camera = proof(stop, R.id.btn_photo, "cGhvdG8=");
        assertEquals(ClickToOpenCamActivity.class.getName(), camera.getComponent().getClassName());
        waitFor(() -> server.steps("J1021").size() == 5);
        assertEquals("cGhvdG8=", server.stepParams("J1021", "6").get("ImageFile"));
        assertTrue(stop.findViewById(R.id.trip_close).isEnabled());

        openTrip(null, null, "T1002");
        page = tab(1);
        stop = row(0);
        int grey = home.getResources().getColor(R.color.grey_bg);
        assertEquals(grey, ((ColorDrawable) stop.findViewById(R.id.allbg).getBackground()).getColor());
        assertFalse(stop.findViewById(R.id.trip_close).isEnabled());
    }

    @Test
    public void otherStopAsksQuantitiesThenSignatureThenCloseHidesItsSteps() {
        openTrip("91000001", "pass1", "T1002");
        page = tab(1);
        View stop = row(1);
        assertEquals("2", text(stop, R.id.dropseq));
        step(stop, R.id.loaded, "J1022", "1");
        step(stop, R.id.start_view, "J1022", "1", "3");
        step(stop, R.id.reached, "J1022", "1", "3", "4");

        stop.findViewById(R.id.unloaded).performClick();
        AlertDialog quantities = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) quantities.findViewById(R.id.delivered_qty)).setText("");
        quantities.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, server.calls("SetStatusForTrip"));
        assertEquals("please enter all mandatory fields ", ShadowToast.getTextOfLatestToast());
        stop.findViewById(R.id.unloaded).performClick();
        quantities = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) quantities.findViewById(R.id.delivered_qty)).setText("20");
        ((EditText) quantities.findViewById(R.id.delivery_remark)).setText("4 cartons short");
        quantities.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.steps("J1022").size() == 4);
        assertEquals(Arrays.asList("1", "3", "4", "5"), server.steps("J1022"));
        assertEquals("20", server.stepParams("J1022", "5").get("Quantity"));
        assertEquals("950", server.stepParams("J1022", "5").get("weight"));
        assertEquals("4 cartons short", server.stepParams("J1022", "5").get("DeliveryRemark"));

        Intent signature = proof(stop, R.id.btn_Signature, "c2lnbg==");
        assertEquals(CaptureSignature.class.getName(), signature.getComponent().getClassName());
        waitFor(() -> server.steps("J1022").size() == 5);
        step(stop, R.id.trip_close, "J1022", "1", "3", "4", "5", "6", "8");

        SessionManager.setLatLng(1.31, 103.72);
        stop.findViewById(R.id.update_loc).performClick();
        waitFor(() -> "1.31,103.72".equals(server.stopPosition("J1022")));

        openTrip(null, null, "T1002");
        page = tab(1);
        assertEquals(View.GONE, row(1).findViewById(R.id.linear1).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.linear2).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.linear1).getVisibility());
    }

    @Test
    public void mapButtonNavigatesToTheStop() {
        openTrip("91000001", "pass1", "T1002");
        page = tab(1);
        row(1).findViewById(R.id.map_view).performClick();
        Intent open = nextStarted(home);
        assertEquals(MapNavigationActivity.class.getName(), open.getComponent().getClassName());
        MapNavigationActivity navigation = Robolectric.buildActivity(MapNavigationActivity.class, open).setup().get();
        Intent maps = nextStarted(navigation);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("google.navigation:q=1.3065,103.721", maps.getData().toString());
        assertTrue(navigation.isFinishing());
    }

    @Test
    public void locationsWithNoStoredJobShowNoStops() {
        login("91000001", "pass1");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, new Locations()).commitNow();
        assertNull(((RecyclerView) home.findViewById(R.id.exp_list)).getAdapter());
    }

    private static Group stop(String movement, int tripStatus, String lat) {
        Group group = new Group();
        group.setMovement(movement);
        group.setTripStatus(tripStatus);
        group.setBarcodeCount("DN" + tripStatus);
        group.setShipmentInfo("S" + tripStatus);
        group.setProductLat(lat);
        group.setProductLong("103.72");
        group.setItems(new ArrayList<>());
        return group;
    }

    private static Intent tapMap(View row, Activity host) {
        row.findViewById(R.id.map_view).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(MapNavigationActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    @Test
    public void stopRowsAreResetWhenReusedAndSkipAnUnreadablePosition() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        ArrayList<Group> stops = new ArrayList<>(Arrays.asList(stop("CONTAINER", 4, "1.30"), stop("LOCAL", 1, "N/A"), stop("CONTAINER", 1, "1.30")));
        LocationAdapter adapter = new LocationAdapter(host, stops, "T1", "S1");
        LocationAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.getLinear1().getVisibility());
        assertEquals(View.VISIBLE, holder.getLinear2().getVisibility());
        Intent open = tapMap(holder.itemView, host);
        assertFalse(open.hasExtra("Lat"));
        assertEquals(103.72, open.getDoubleExtra("Long", 0), 1e-9);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, holder.getLinear1().getVisibility());

        LocationAdapterback2 earlier = new LocationAdapterback2(host, stops, "T1");
        LocationAdapterback2.ViewHolder row = earlier.onCreateViewHolder(list, 0);
        earlier.onBindViewHolder(row, 0);
        earlier.onBindViewHolder(row, 1);
        assertEquals("DN :- DN1", row.getTv3().getText().toString());
        assertEquals(View.VISIBLE, row.getLinear1().getVisibility());

        ExpandableListView expandable = new ExpandableListView(host);
        Child coil = new Child();
        coil.setCoils_type("Coil A");
        stops.get(1).getItems().add(coil);
        LocationAdapterbackup expanding = new LocationAdapterbackup(host, stops, "T1");
        View group = expanding.getGroupView(1, false, null, expandable);
        assertNotNull(((ImageView) group.findViewById(R.id.listHeaderArrow)).getDrawable());
        assertFalse(tapMap(group, host).hasExtra("Lat"));
        assertEquals("Coil A", text(expanding.getChildView(1, 0, true, null, expandable), R.id.coils_type));
    }
}
