/*
 * Tests the start flow. HomeActivity sends the user to AuthenticationActivity until registration
 * is recorded, registration checks its fields and connectivity before calling the service, and
 * verification is refused. Before each test, a PolicyService is started on a loopback port. The
 * JVM's http and https proxy properties are pointed at that port, HttpsURLConnection is made to
 * trust the service's key, and ANDROID_ID is set to a fixed value. After each test, those settings
 * are undone and the port is closed.
 */
package com.da.policymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;

import com.da.policymanager.activities.AuthenticationActivity;
import com.da.policymanager.activities.HomeActivity;
import com.da.policymanager.utils.Preferences;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import policyservice.PolicyService;

/** Start, register and verify, against the service stand-in through the proxy setting. */
public class StartAndRegisterTest extends AppTest {

    /**
     * A new service is made for each test and is reached only through the proxy properties.
     */
    private PolicyService service;

    @Before
    public void startService() throws Exception {
        // Port 0 lets the system choose a free port; getLocalPort reads it back for the proxy
        // settings.
        service = new PolicyService(0);
        // Both schemes are set so that https requests also go to the service, where they arrive as
        // CONNECT and are tunnelled over TLS.
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(service.socket.getLocalPort()));
        }
        // The service's context trusts its own freshly made certificate, so the handshake inside
        // the tunnel succeeds.
        HttpsURLConnection.setDefaultSSLSocketFactory(service.tls.getSocketFactory());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopService() throws Exception {
        // Clearing these keeps later tests in the same JVM from being sent to a closed port.
        for (String scheme : new String[] {"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        // Restores the JVM's own default factory in place of the one that trusts the service.
        HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        // Closing the socket makes the service's accept loop stop.
        service.socket.close();
    }

    private static Activity launchAuthentication() {
        // Android goes on to neither start nor resume an activity that finishes in onCreate.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
        // Builds the authentication screen from the very intent Home started, so any extras Home
        // added reach it.
        return Robolectric.buildActivity(AuthenticationActivity.class, next).setup().get();
    }

    /**
     * Fills both fields, even with empty or short values, then returns the snackbar text shown
     * after the click.
     */
    private static String register(Activity activity, String name, String phone) {
        ((EditText) activity.findViewById(R.id.fullName)).setText(name);
        ((EditText) activity.findViewById(R.id.contactNumber)).setText(phone);
        activity.findViewById(R.id.register).performClick();
        return snackbar(activity);
    }

    @Test
    public void startsAtRegistrationUntilRegisteredThenAtHome() {
        // Checks that Robolectric runs the app under the application class from the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationClass);
        launchAuthentication();

        // Once registration is recorded, Home stays open, starts nothing and shows its own title.
        registered();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Home", home.getSupportActionBar().getTitle());
    }

    @Test
    public void registrationMistakesEachShowTheirMessage() {
        Activity activity = launchAuthentication();
        // The checks run in order: empty name, empty phone, then a phone that is too short (five
        // digits fail here, while ten pass later).
        assertEquals("Please enter full name.", register(activity, "", "9876543210"));
        assertEquals("Please enter contact number.", register(activity, "Ravi Kumar", ""));
        assertEquals("Please enter valid contact number.", register(activity, "Ravi Kumar", "98765"));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, fields that are otherwise valid are still refused, before any
        // request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("Sorry!! you are not connected to internet.", register(activity, "Ravi Kumar", "9876543210"));
        // None of the four failures records registration or leaves the screen.
        assertFalse(new Preferences(activity).getBoolean("is_register"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registeringStoresTheFlagAndOpensHome() {
        Activity activity = launchAuthentication();
        // This request goes through the CONNECT tunnel to register.php, which answers "Successful"
        // when name, phone and regId are all present.
        register(activity, "Ravi Kumar", "9876543210");
        assertTrue(new Preferences(activity).getBoolean("is_register"));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home, built from the started intent, now stays open because the flag is set.
        assertFalse(Robolectric.buildActivity(HomeActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void verifyIsRefusedByTheLicenceCheck() {
        Activity activity = launchAuthentication();
        // The service answers every verify.php request with "Unverified", so the refusal message
        // and the unset "verified" flag are expected.
        activity.findViewById(R.id.verify).performClick();
        assertTrue(snackbar(activity).startsWith("Sorry You are not verified yet."));
        assertFalse(new Preferences(activity).getBoolean("verified"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
