/*
 * Tests the login and forgot-password forms and the WebServiceCall layer against the server held
 * by TmsTestBase. Login is judged by the next screen and by what reaches SessionManager and the
 * default preferences. The last test calls WebServiceCall directly: requests go to the server_url
 * host, while the listener gets back the URL the caller passed.
 */
package com.rennolin.ylin_yusenexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;

import com.rennolin.ylin_yusenexpress.Utils.Constats;
import com.rennolin.ylin_yusenexpress.websvc.SessionManager;
import com.rennolin.ylin_yusenexpress.websvc.WebServiceCall;
import com.rennolin.ylin_yusenexpress.websvc.WebServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Login, forgot password and the request layer they rest on. */
public class LoginTest extends TmsTestBase {

    @Test
    public void loginStoresTheSessionAndOpensStart() {
        // A successful login finishes the form, opens StartActivity and stores the user, device
        // and profile fields checked below.
        LogInForm form = login("91000001", "pass1");
        assertTrue(form.isFinishing());
        assertEquals(StartActivity.class.getName(), nextScreen(form));
        assertEquals("D001", SessionManager.getUserID());
        // ANDROID_ID may be null under Robolectric, and the expected device ID is then an empty
        // string, so the expectation is built the same way.
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals(androidId == null ? "" : androidId, SessionManager.getDeviceID());
        assertEquals("1", prefs.getString("DriverType", ""));
        assertEquals("Tan Wei Ming", prefs.getString("username", ""));
        assertEquals("tan.weiming@example.com", prefs.getString("email", ""));
        // Login also sets pref_previously_started, the flag SplashForm reads to skip the policy
        // screen.
        assertTrue(prefs.getBoolean("pref_previously_started", false));
    }

    @Test
    public void wrongPasswordStaysOnTheForm() {
        LogInForm form = login("91000001", "wrong");
        assertFalse(form.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login refused"));
        assertNull(nextScreen(form));
        // A refused login leaves the stored user ID empty.
        assertEquals("", SessionManager.getUserID());
    }

    @Test
    public void emptyFieldsOrNoNetworkSendNothing() throws Exception {
        LogInForm form = Robolectric.buildActivity(LogInForm.class).setup().get();
        EditText mobile = form.findViewById(R.id.mobile);
        EditText password = form.findViewById(R.id.password);
        // Each click stops at the first problem: an empty mobile number, then an empty password,
        // then no network.
        form.findViewById(R.id.login).performClick();
        assertEquals("Enter mobile number", mobile.getError().toString());
        mobile.setText("91000001");
        form.findViewById(R.id.login).performClick();
        assertEquals("Enter password", password.getError().toString());
        password.setText("pass1");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the form show a toast instead of sending a request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        form.findViewById(R.id.login).performClick();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // The sleep gives any request that had been sent time to reach the server, so a zero count
        // shows none was sent.
        Thread.sleep(200);
        assertEquals(0, server.calls("GetDriverLoginDetail"));
    }

    @Test
    public void forgotPasswordNeedsAnEmailThenReturnsToLogin() {
        ForgotForm forgot = Robolectric.buildActivity(ForgotForm.class).setup().get();
        EditText email = forgot.findViewById(R.id.username_email);
        // An empty submit marks the field and keeps the form open. A filled one shows the
        // confirmation toast, opens login and finishes.
        forgot.findViewById(R.id.forgot_submit).performClick();
        assertEquals("Invalid Email", email.getError().toString());
        assertFalse(forgot.isFinishing());
        email.setText("driver@example.com");
        forgot.findViewById(R.id.forgot_submit).performClick();
        assertEquals("Instructions has been sent to your e-mail address.", ShadowToast.getTextOfLatestToast());
        assertEquals(LogInForm.class.getName(), nextScreen(forgot));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void requestsGoToServerUrlButRepliesCarryTheCodesUrl() {
        final List<String> seen = new ArrayList<>();
        WebServiceListener listener = new WebServiceListener() {
            @Override
            public void onTaskSuccess(String url, String response) {
                seen.add("ok " + url + " " + response);
            }

            @Override
            public void onTaskError(String url, String error) {
                seen.add("error " + url + " " + error);
            }
        };
        // deviceid holds a space and an ampersand, so the parameters go through the request's
        // encoding with characters that need escaping.
        HashMap<String, String> params = new HashMap<>();
        params.put(Constats.KEY_MOBILE_NO, "91000009");
        params.put("password", "inspect9");
        params.put("deviceid", "dev 1&2");
        WebServiceCall get = new WebServiceCall(app);
        get.setWebServiceListener(listener);
        // The second argument is 0 here and 1 below. The reply's body starts with a JSON object
        // holding DriverId D900.
        get.callStringRequest(Constats.url1, 0, params);
        waitFor(() -> seen.size() == 1);
        assertTrue(seen.get(0), seen.get(0).startsWith("ok " + Constats.url1 + " {"));
        assertTrue(seen.get(0).contains("\"DriverId\":\"D900\""));

        WebServiceCall missing = new WebServiceCall(app);
        missing.setWebServiceListener(listener);
        // An unknown path gives HTTP 404. It reaches onTaskError as the IOException text, together
        // with the URL the caller passed.
        missing.callStringRequest("https://tms.example/API/DriverLogin/NoSuchCall", 1, params);
        waitFor(() -> seen.size() == 2);
        assertEquals("error https://tms.example/API/DriverLogin/NoSuchCall java.io.IOException: HTTP 404", seen.get(1));

        // With server_url removed, serverUrl returns the given URL unchanged.
        prefs.edit().remove("server_url").commit();
        assertEquals(Constats.url1, WebServiceCall.serverUrl(app, Constats.url1));
    }
}
