/*
 * Robolectric tests that drive the account screens end to end against the test backend held by
 * BackendTest. Each test opens an activity, types into its fields and clicks. It then waits for
 * the next started activity or the latest toast, and checks the shared preferences and the
 * backend's records. After answer404(true) the screens are expected to show "Something Wrong
 * Api404", which every screen here builds as its fixed text plus the HTTP code.
 */
package com.lanberel.official_matka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import com.lanberel.official_matka.activty.ForgetPasswordActivity;
import com.lanberel.official_matka.activty.LoginActivity;
import com.lanberel.official_matka.activty.MainTaincwActivity;
import com.lanberel.official_matka.activty.NewPinActivity;
import com.lanberel.official_matka.activty.SignupActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, sign-up, log-in, forgotten password, WhatsApp contact and PIN unlock, against the backend stand-in. */
public class AccountTest extends BackendTest {

    /**
     * Opens the app's launcher intent and returns the class name of the activity that the launched
     * screen starts next; this name shows where the start screen routed.
     */
    private static String startsFromLauncher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return waitForStarted().getComponent().getClassName();
    }

    @Test
    @SuppressWarnings("removal")
    public void startGoesToMaintenancePinPadOrLogin() throws Exception {
        // With nothing stored the start goes to login; after loggedIn the same start goes to the
        // PIN pad, which follows the order of checks in SplashActivity.
        assertEquals(LoginActivity.class.getName(), startsFromLauncher());
        loggedIn("1", "9876543210", "1234");
        assertEquals(NewPinActivity.class.getName(), startsFromLauncher());

        // Maintenance turned on in the backend's settings must win over the stored login, and the
        // screen must show the backend's maintenance_msg text.
        backend.settings.setProperty("maintenance", "on");
        Context app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        MainTaincwActivity maintenance = open(waitForStarted());
        assertEquals(backend.settings.getProperty("maintenance_msg"),
                ((TextView) maintenance.findViewById(R.id.tvmains)).getText().toString());
        // The maintenance button calls for a JVM exit. This SecurityManager records the status in
        // checkExit and throws, so the test run keeps going. checkPermission is overridden to
        // allow everything else, and the previous manager is restored in finally so later tests
        // run without this one.
        SecurityManager before = System.getSecurityManager();
        int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            // The SecurityException raised by checkExit is expected and swallowed; the asserts
            // that follow check that the screen finished and that the exit status was 0.
            maintenance.findViewById(R.id.btn_login).performClick();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(maintenance.isFinishing());
        assertEquals(0, exit[0]);

        // With requests answered 404, the start shows the HTTP code; getNextStartedActivity
        // returning null proves that no routing happened.
        answer404(true);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        waitFor(() -> "Something Wrong Api404".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signUpMakesTheAccountAndRefusesAMobileTwice() throws Exception {
        // The same mobile is registered twice. The first attempt must create the account and log
        // in, and the second must be refused with the server's message and start nothing.
        String mobile = newMobile();
        for (int attempt = 0; attempt < 2; attempt++) {
            SignupActivity signup = open(SignupActivity.class, new Intent());
            type(signup, R.id.tvnme, "Asha");
            ((TextInputLayout) signup.findViewById(R.id.tvemail)).getEditText().setText("asha@mail.com");
            type(signup, R.id.tvmob, mobile);
            ((TextInputLayout) signup.findViewById(R.id.tvpin)).getEditText().setText("2468");
            type(signup, R.id.tvPassword, "secret1");
            click(signup, R.id.register);
            if (attempt == 0) {
                assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
                assertEquals(mobile, prefs().getString("MOBILE", ""));
                assertEquals("2468", prefs().getString("M_PIN", ""));
                assertEquals("asha@mail.com", prefs().getString("EMAIL", ""));
                // Sign-up must store the same login marker that checklogin and SplashActivity look
                // for.
                assertEquals("login", prefs().getString("", ""));
                // The backend's record for the stored User_ID confirms that the name reached the
                // server.
                assertEquals("Asha", backend.account(prefs().getString("User_ID", "")).get("name"));
            } else {
                waitFor(() -> "This mobile number is already registered".equals(ShadowToast.getTextOfLatestToast()));
                assertNull(shadowOf(signup).getNextStartedActivity());
            }
        }

        // This attempt leaves email and PIN empty; expecting the 404 toast shows that those fields
        // do not stop the request from being sent.
        answer404(true);
        SignupActivity signup = open(SignupActivity.class, new Intent());
        type(signup, R.id.tvnme, "Asha");
        type(signup, R.id.tvmob, newMobile());
        type(signup, R.id.tvPassword, "secret1");
        click(signup, R.id.register);
        waitFor(() -> "Something Wrong Api404".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog not showing confirms that the screen dismissed its progress dialog on
        // the error path.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Resets the recorded toasts first, so a later wait matches only toasts from this attempt;
     * returns the screen so callers can check that it finished.
     */
    private static LoginActivity logIn(String mobile, String password) {
        ShadowToast.reset();
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.tvmobile, mobile);
        type(login, R.id.tvPassword, password);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void logInStoresTheAccountOrShowsWhyNot() throws Exception {
        String mobile = newMobile();
        String userId = signUp("Vikram", mobile, "1357", "secret1");

        // A wrong password must show the server's refusal and leave the login marker unset, so
        // reading it returns the empty default.
        logIn(mobile, "wrong1");
        waitFor(() -> "Invalid mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs().getString("", ""));

        LoginActivity login = logIn(mobile, "secret1");
        assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
        // A successful login both starts MainActivity and finishes the login screen, so pressing
        // back does not return to it.
        assertTrue(login.isFinishing());
        assertEquals(mobile, prefs().getString("MOBILE", ""));
        assertEquals("Vikram", prefs().getString("FIRSTNAME", ""));
        assertEquals(userId, prefs().getString("User_ID", ""));
        assertEquals("1357", prefs().getString("M_PIN", ""));
        assertEquals("login", prefs().getString("", ""));

        answer404(true);
        logIn(mobile, "secret1");
        waitFor(() -> "Something Wrong Api404".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With no active network the login must be refused at once. The toast is read without any
        // wait, so it has to appear during the click itself, before any request.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        logIn(mobile, "secret1");
        assertEquals("Please check your Internet connectivity.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsReplacedWhereMobileAndMpinMatch() throws Exception {
        String mobile = newMobile();
        // Signing up first gives an account whose MPIN 8642 the cases below are matched against.
        signUp("Meena", mobile, "8642", "oldpass1");
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.bsforgort);
        Intent forgot = shadowOf(login).getNextStartedActivity();
        // The forgot link carries mAction "forgot"; the captured intent is opened again for every
        // attempt, so each attempt gets a fresh screen.
        assertEquals("forgot", forgot.getStringExtra("mAction"));
        // Each case pairs an MPIN with the server message expected: 1111 is refused, and 8642
        // changes the password to newpass1.
        String[][] cases = {{"1111", "Mobile number and MPIN do not match"}, {"8642", "Your password has been changed"}};
        for (String[] c : cases) {
            ForgetPasswordActivity screen = open(forgot);
            type(screen, R.id.etmob, mobile);
            type(screen, R.id.etPin, c[0]);
            type(screen, R.id.etNewPass, "newpass1");
            click(screen, R.id.btn_submit);
            waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        // A change attempted while requests fail with 404 must leave newpass1 in place; afterwards
        // oldpass1 must fail and newpass1 must log in.
        answer404(true);
        ForgetPasswordActivity screen = open(forgot);
        type(screen, R.id.etmob, mobile);
        type(screen, R.id.etPin, "8642");
        type(screen, R.id.etNewPass, "newpass2");
        click(screen, R.id.btn_submit);
        waitFor(() -> "Something Wrong Api404".equals(ShadowToast.getTextOfLatestToast()));
        // Turning the 404 answers off again lets the two logins below reach the server.
        answer404(false);
        logIn(mobile, "oldpass1");
        waitFor(() -> "Invalid mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        logIn(mobile, "newpass1");
        assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void whatsAppIconOpensTheServersNumber() {
        // Each screen fetches the contact number itself; waiting for WHATS_APP_NUMBER in prefs
        // makes sure that fetch finished before the icon is clicked.
        Class<?>[] screens = {LoginActivity.class, SignupActivity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = open((Class<Activity>) screen, new Intent());
            waitFor(() -> !prefs().getString("WHATS_APP_NUMBER", "").isEmpty());
            click(activity, R.id.ivWhatsapp);
            Intent chat = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, chat.getAction());
            // The chat intent must view a WhatsApp link built from the backend's whatsapp setting,
            // with an empty text parameter.
            assertEquals("https://wa.me/" + backend.settings.getProperty("whatsapp") + "/?text=", chat.getDataString());
            // Clearing prefs keeps the next screen's wait meaningful; without it, the number saved
            // by the previous screen would already satisfy the wait.
            prefs().edit().clear().apply();
        }
    }

    @Test
    public void pinPadUnlocksWithTheStoredMpin() {
        // The stored MPIN 2580 is entered key by key; the fourth matching digit must open
        // MainActivity and finish the PIN screen.
        loggedIn("1", "9876543210", "2580");
        NewPinActivity pin = open(NewPinActivity.class, new Intent());
        for (int key : new int[]{R.id.tvTwo, R.id.tvFive, R.id.tvEight, R.id.tvZero}) {
            click(pin, key);
        }
        assertEquals(MainActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pin.isFinishing());
    }
}
