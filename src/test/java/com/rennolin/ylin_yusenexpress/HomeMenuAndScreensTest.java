/*
 * Drives HomeActivity's options menu and privacy link, the WebViewActivity privacy page, the
 * DetailsActivity image viewer and TollGateGridViewAdapter under Robolectric. Tests that need the
 * home screen log in through the base-class helper and build it with openHome; the others build
 * their activity or adapter directly. Checks read views, preferences, the latest dialog, started
 * intents and the calls the server recorded.
 */
package com.rennolin.ylin_yusenexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennolin.ylin_yusenexpress.Activity.DetailsActivity;
import com.rennolin.ylin_yusenexpress.Activity.WebViewActivity;
import com.rennolin.ylin_yusenexpress.Adapter.TollGateGridViewAdapter;
import com.rennolin.ylin_yusenexpress.JobList.GridItem;
import com.rennolin.ylin_yusenexpress.Main.HomeActivity;
import com.rennolin.ylin_yusenexpress.websvc.SessionManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home's options menu and privacy link, the privacy page, the image viewer and the toll-gate grid. */
public class HomeMenuAndScreensTest extends TmsTestBase {

    /** A 1x1 PNG as a data URI. */
    private static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * Logs in first so HomeActivity has a session, then idles the main looper so work posted
     * during setup has run before views are read.
     */
    private HomeActivity openHome() {
        login("91000001", "pass1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Reads the text of a drawer row by adapter position. findViewHolderForAdapterPosition gives
     * null for a row that is not laid out, so only rows currently on screen can be read this way.
     */
    private static String drawerTitle(HomeActivity home, int position) {
        RecyclerView menu = home.findViewById(R.id.RecyclerView);
        return ((TextView) menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rowText)).getText().toString();
    }

    @Test
    public void changeLanguageStoresItAndShowsVietnamese() {
        HomeActivity home = openHome();
        // Row 1 is read in English first, as the baseline the translated title is compared against
        // later.
        assertEquals("Dashboard", drawerTitle(home, 1));
        shadowOf(home).clickMenuItem(R.id.action_change_language);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner languages = dialog.findViewById(R.id.spinner1);
        assertEquals("English", languages.getAdapter().getItem(1).toString());
        // Index 1 holds English, so index 0 selects the other language; the stored code asserted
        // below is vi.
        languages.setSelection(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("vi", prefs.getString("LANG", ""));

        // A fresh HomeActivity is built to show that the stored language is applied on creation,
        // checked in both the drawer row and the action bar title.
        HomeActivity recreated = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bảng điều khiển", drawerTitle(recreated, 1));
        assertEquals("Bảng điều khiển", recreated.getSupportActionBar().getTitle());
    }

    @Test
    public void sosSendsTheStoredPositionOnlyOnConfirm() {
        HomeActivity home = openHome();
        // The position is stored before SOS so the coordinates the server receives can be compared
        // exactly.
        SessionManager.setLatLng(1.29, 103.85);
        shadowOf(home).clickMenuItem(R.id.sos);
        // The first SOS dialog is declined. Expecting exactly one SetTripStatusTable call after
        // the second, confirmed dialog shows that declining sent nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(home).clickMenuItem(R.id.sos);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.calls("SetTripStatusTable") == 1);
        assertEquals("SOS", server.lastStatus("D001"));
        assertEquals("1.29,103.85", server.lastPosition("D001"));
    }

    @Test
    public void privacyLinkOpensThePolicyPage() {
        HomeActivity home = openHome();
        home.findViewById(R.id.tvPrivacyPolicy).performClick();
        // nextStarted is used instead of nextScreen because the check needs the intent's action
        // and data, not a class name.
        Intent view = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://privacy.shipping-portal.example/Privacy/", view.getDataString());
    }

    @Test
    public void privacyPageLoadsHidesProgressAndCloses() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = page.findViewById(R.id.mWebview);
        // The shadow WebView only records the requested URL, so onPageFinished is called by hand
        // to drive the page's progress-bar handling.
        assertEquals("https://tms.carrier.example/Privacy/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://tms.carrier.example/Privacy/");
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
        page.findViewById(R.id.imgClose).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void imageViewerShowsTitleAndImageAndFinishesAfterItsExit() {
        // The title holds HTML markup, and the assertion below expects it rendered as plain text.
        Intent open = new Intent(app, DetailsActivity.class)
                .putExtra("title", "<b>Gate</b> 1").putExtra("image", PNG)
                .putExtra("top", 100).putExtra("left", 40).putExtra("width", 50).putExtra("height", 50);
        DetailsActivity viewer = Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
        assertEquals("Gate 1", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        assertNotNull(((ImageView) viewer.findViewById(R.id.grid_item_image)).getDrawable());
        // Back does not finish the viewer at once: it is still open right after, and it finishes
        // only once the main looper has run for 700 ms.
        viewer.onBackPressed();
        assertFalse(viewer.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(viewer.isFinishing());
    }

    /**
     * Builds a grid item with the given title and the 1x1 PNG as its image.
     */
    private static GridItem item(String title) {
        GridItem item = new GridItem();
        item.setTitle(title);
        item.setImage(PNG);
        return item;
    }

    @Test
    public void tollGateGridShowsItemsAndTakesNewData() {
        // A bare Activity serves as the adapter's Context, and the GridView only as the parent
        // passed to getView.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GridView grid = new GridView(host);
        TollGateGridViewAdapter adapter = new TollGateGridViewAdapter(host, R.layout.toll_gate_grid_item,
                new ArrayList<>(Arrays.asList(item("<i>Gate</i> A"), item("Gate B"))));
        // A null convertView makes the adapter inflate a new cell; the italic markup in the title
        // must come out as plain text.
        View cell = adapter.getView(0, null, grid);
        assertEquals("Gate A", ((TextView) cell.findViewById(R.id.grid_item_title)).getText().toString());
        assertNotNull(((ImageView) cell.findViewById(R.id.grid_item_image)).getDrawable());
        // An image value of none takes the cell down a path with no decodable image; only its
        // title is checked.
        GridItem noImage = item("Gate E");
        noImage.setImage("none");
        // setGridData replaces the list rather than appending, so the count is 3, not 5.
        adapter.setGridData(new ArrayList<>(Arrays.asList(item("Gate C"), item("Gate D"), noImage)));
        assertEquals(3, adapter.getCount());
        // The earlier cell is passed back as convertView, so the adapter must rebind the title for
        // each position instead of keeping the old one.
        cell = adapter.getView(1, cell, grid);
        assertEquals("Gate D", ((TextView) cell.findViewById(R.id.grid_item_title)).getText().toString());
        cell = adapter.getView(2, cell, grid);
        assertEquals("Gate E", ((TextView) cell.findViewById(R.id.grid_item_title)).getText().toString());
    }
}
