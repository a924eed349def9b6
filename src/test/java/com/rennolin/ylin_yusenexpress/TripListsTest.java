package com.rennolin.ylin_yusenexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennolin.ylin_yusenexpress.Fragment.AcceptedFragment;
import com.rennolin.ylin_yusenexpress.Fragment.CompletedFragment;
import com.rennolin.ylin_yusenexpress.Fragment.DefaultFragment;
import com.rennolin.ylin_yusenexpress.Fragment.JobDetails;
import com.rennolin.ylin_yusenexpress.Fragment.LoadRestraintFragment;
import com.rennolin.ylin_yusenexpress.Fragment.PendingFragment;
import com.rennolin.ylin_yusenexpress.Fragment.WebViewtFragment;
import com.rennolin.ylin_yusenexpress.Main.HomeActivity;
import com.rennolin.ylin_yusenexpress.websvc.LocGet;
import com.rennolin.ylin_yusenexpress.websvc.LocView;
import com.rennolin.ylin_yusenexpress.websvc.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Home drawer, dashboard and the trip lists, against the TMS stand-in. */
public class TripListsTest extends TmsTestBase {

    private HomeActivity home;

    private HomeActivity openHome(String mobile, String password) {
        login(mobile, password);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    private void drawer(int position) {
        RecyclerView menu = home.findViewById(R.id.RecyclerView);
        menu.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Waits for the list's reply and returns row 0 as the adapter builds it. */
    private View firstRow() {
        shown();
        ListView list = home.findViewById(R.id.list22);
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void driverDrawerOpensEachListAndLogsOut() {
        openHome("91000001", "pass1");
        RecyclerView menu = home.findViewById(R.id.RecyclerView);
        assertEquals(6, menu.getAdapter().getItemCount());
        View header = menu.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tan Wei Ming", text(header, R.id.Name));
        assertEquals("tan.weiming@example.com", text(header, R.id.Email));
        assertEquals("Pending Trips", text(menu.findViewHolderForAdapterPosition(2).itemView, R.id.rowText));
        assertTrue(shown() instanceof DefaultFragment);
        drawer(2);
        assertTrue(shown() instanceof PendingFragment);
        assertEquals("1", prefs.getString("ListPosition", ""));
        drawer(3);
        assertTrue(shown() instanceof AcceptedFragment);
        drawer(4);
        assertTrue(shown() instanceof CompletedFragment);
        assertEquals("4", prefs.getString("ListPosition", ""));
        drawer(5);
        assertEquals(LogInForm.class.getName(), nextScreen(home));
        assertFalse(prefs.getBoolean("pref_previously_started", true));
        assertEquals(LocView.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LocGet.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void inspectorDrawerHasLoadRestraintThenLogout() {
        openHome("91000009", "inspect9");
        RecyclerView menu = home.findViewById(R.id.RecyclerView);
        assertEquals(4, menu.getAdapter().getItemCount());
        assertEquals("Load Restraint Trips", text(menu.findViewHolderForAdapterPosition(2).itemView, R.id.rowText));
        drawer(2);
        assertTrue(shown() instanceof DefaultFragment);
        assertEquals("3", prefs.getString("ListPosition", ""));
        drawer(3);
        assertEquals(LogInForm.class.getName(), nextScreen(home));
    }

    @Test
    public void acceptingAPendingTripMovesItToAccepted() {
        openHome("91000001", "pass1");
        home.findViewById(R.id.delivery_list1).performClick();
        assertTrue(shown() instanceof PendingFragment);
        assertEquals("Pending Trips", home.getSupportActionBar().getTitle());
        View row = firstRow();
        assertEquals("T1001", text(row, R.id.job_id));
        row.findViewById(R.id.accept).performClick();
        waitFor(() -> shown() instanceof DefaultFragment);
        assertEquals("accepted", server.tripState("T1001"));

        home.findViewById(R.id.delivery_list2).performClick();
        assertTrue(shown() instanceof AcceptedFragment);
        ListView list = home.findViewById(R.id.list22);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void acceptedTripShowOpensJobDetails() {
        openHome("91000001", "pass1");
        home.findViewById(R.id.delivery_list2).performClick();
        View row = firstRow();
        assertEquals("T1002", text(row, R.id.job_id));
        assertEquals("XB1234K", text(row, R.id.delivery_number));
        row.findViewById(R.id.show).performClick();
        assertTrue(shown() instanceof JobDetails);
        assertEquals("T1002", prefs.getString("jobid_trip", ""));
    }

    @Test
    public void completedTripButtonReopensItAndReturnsToDashboard() {
        openHome("91000001", "pass1");
        home.findViewById(R.id.delivery_list4).performClick();
        assertTrue(shown() instanceof CompletedFragment);
        View row = firstRow();
        assertEquals("T1003", text(row, R.id.job_id));
        row.findViewById(R.id.accept).performClick();
        waitFor(() -> shown() instanceof DefaultFragment);
        assertEquals("accepted", server.tripState("T1003"));
    }

    @Test
    public void inspectorLoadRestraintRowOpensItsPage() {
        openHome("91000009", "inspect9");
        home.findViewById(R.id.delivery_list3).performClick();
        assertTrue(shown() instanceof LoadRestraintFragment);
        View row = firstRow();
        assertEquals("T9001", text(row, R.id.job_id));
        row.findViewById(R.id.show).performClick();
        assertTrue(shown() instanceof WebViewtFragment);
        WebView page = home.findViewById(R.id.mWebview);
        assertEquals("http://127.0.0.1:" + server.port() + "/DriverApi/API/DriverLogin/LoadRestraint?TripNo=T9001",
                shadowOf(page).getLastLoadedUrl());
        home.findViewById(R.id.imgClose).performClick();
        assertTrue(shown() instanceof DefaultFragment);
    }

    @Test
    public void emptyListShowsNoTrips() {
        openHome("91000002", "pass2");
        home.findViewById(R.id.delivery_list4).performClick();
        assertTrue(shown() instanceof CompletedFragment);
        waitFor(() -> server.calls("CompletedTrips") == 1 && home.findViewById(R.id.norides).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.list22).getVisibility());
    }

    @Test
    public void listReplyWithResult2LogsOut() {
        openHome("91000001", "pass1");
        SessionManager.setDeviceID("another-device");
        home.findViewById(R.id.delivery_list2).performClick();
        waitFor(() -> home.isFinishing());
        Intent next = nextStarted(home);
        assertEquals(LogInForm.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs.getBoolean("pref_previously_started", true));
    }
}
