/*
 * Base class for Robolectric tests that drive the app's activities against a real HTTP backend
 * running in the same JVM. The first test to run creates one BackendServer, with a temporary
 * uploads directory, on a free port. Every later test reuses that server after resetting its
 * settings to the defaults. Each test also sets the matka.base.url system property, which points
 * the app's client at the server. The helpers open activities, type into views, click and pump the
 * main looper. waitFor polls instead of idling once, because server replies arrive on other
 * threads and only take effect after they are posted back to the main looper.
 */
package com.lanberel.official_matka;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import com.lanberel.official_matka.apiclient.APIClient;
import com.lanberel.official_matka.apiclient.APIInterface;

import java.util.HashMap;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Starts the backend stand-in once, in-process on a free port, and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    /**
     * Static so that the server outlives each test instance, since JUnit makes a new instance for
     * every test; all subclasses in the JVM share it.
     */
    protected static BackendServer backend;
    private static String url;
    /**
     * newMobile pre-increments this value, so the first number handed out is 9000000001 and every
     * sign-up in a run gets a distinct ten-digit mobile.
     */
    private static long mobiles = 9000000000L;

    @Before
    public void startBackend() throws Exception {
        // Only the first test pays for starting the server; the url field is filled at the same
        // time, so the two are always set together.
        if (backend == null) {
            backend = new BackendServer(BackendServer.defaults(), Files.createTempDirectory("uploads").toFile());
            // start(0) lets the system choose the port and returns it. The trailing slash is
            // needed so that relative API paths and answer404's "missing/" append cleanly.
            url = "http://localhost:" + backend.start(0) + "/";
        }
        // putAll overwrites every default key that an earlier test changed with setProperty; keys
        // a test added that are not among the defaults would stay.
        backend.settings.putAll(BackendServer.defaults());
        // Set on every test so that a previous test's answer404(true) or any other redirect does
        // not leak into this one.
        System.setProperty("matka.base.url", url);
    }

    /** Points the app at a path that the backend doesn't serve, so that each call is answered 404 with no body; or back. */
    protected static void answer404(boolean on) {
        // Only the base path changes, so requests still reach the same server, under a prefix it
        // has no routes for.
        System.setProperty("matka.base.url", on ? url + "missing/" : url);
    }

    /** Idles the main looper until the condition holds, as the app waits for the server's answer. */
    protected static void waitFor(BooleanSupplier condition) {
        // Twenty-second deadline; the condition is checked before any idling, so one that already
        // holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks posted to the main looper, such as response callbacks, so the
            // condition can change between polls.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The peek leaves the intent queued while waiting; the get then removes it, so the next call
     * sees the following started activity.
     */
    protected static Intent waitForStarted() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup() drives the activity through create, start and resume and makes it visible; the
        // idle that follows runs work the screen posted while starting, such as the handling of
        // quick replies.
        T activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Makes an account on the server as the sign-up screen does; returns its user id. */
    protected static String signUp(String name, String mobile, String mpin, String password) throws Exception {
        HashMap<String, RequestBody> map = new HashMap<>();
        // Sends the same five parts the sign-up form sends; the email part is empty text.
        String[][] fields = {{"name", name}, {"mobile", mobile}, {"email", ""}, {"mpin", mpin}, {"password", password}};
        for (String[] field : fields) {
            map.put(field[0], RequestBody.create(MediaType.parse("multipart/form-data"), field[1]));
        }
        // execute() runs the call synchronously on the test thread, so the account exists on the
        // server before this returns.
        return APIClient.getClient().create(APIInterface.class).signup(map).execute().body().getUserId();
    }

    /** Stores what a log-in stores. */
    protected static void loggedIn(String userId, String mobile, String mpin) {
        // apply() updates the in-memory preferences at once, so activities opened later in the
        // same test read these values.
        prefs().edit().putString("User_ID", userId).putString("MOBILE", mobile).putString("M_PIN", mpin)
                .putString("", "login").apply();
    }

    protected static String newMobile() {
        return String.valueOf(++mobiles);
    }

    protected static SharedPreferences prefs() {
        // The tests read and write this single preferences file, and they assert that the app
        // stores its balance and settings here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("myprefs", Context.MODE_PRIVATE);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles after the click so that work the click handler posted runs before the test checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the Snackbar that the activity shows, or null. */
    protected static String snackbar(Activity activity) {
        // Idles first so that a Snackbar shown through a posted task is already attached when its
        // text view is looked up; with no Snackbar the lookup finds nothing and null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
