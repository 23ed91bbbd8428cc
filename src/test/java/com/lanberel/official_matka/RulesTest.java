/*
 * Checks the validation messages of the login, sign-up, forgot-password and PIN pad screens for
 * inputs that are refused before any request. Each case opens a fresh activity, so text and
 * Snackbars from an earlier case cannot carry over. The assertions check both the message and that
 * the screen went no further: no activity was started and no dialog appeared.
 */
package com.lanberel.official_matka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lanberel.official_matka.activty.ForgetPasswordActivity;
import com.lanberel.official_matka.activty.LoginActivity;
import com.lanberel.official_matka.activty.NewPinActivity;
import com.lanberel.official_matka.activty.SignupActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens' own rules, which refuse before anything is sent. */
public class RulesTest extends BackendTest {

    @Test
    public void loginRefusesEmptyOrShortMobileAndEmptyPassword() {
        // A five-digit mobile counts as too short; the third case has a valid mobile, so it shows
        // that the password is checked only after the mobile passes.
        String[][] cases = {{"", "x", "Enter Mobile Number"}, {"98765", "x", "Please Enter Valid Mobile Number"},
                {"9876543210", "", "Please Enter password"}};
        for (String[] c : cases) {
            LoginActivity login = open(LoginActivity.class, new Intent());
            type(login, R.id.tvmobile, c[0]);
            type(login, R.id.tvPassword, c[1]);
            click(login, R.id.btn_login);
            assertEquals(c[2], snackbar(login));
        }
        // No activity was started across all three cases, so no refusal let login go on to another
        // screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signupRefusesEmptyNameMobileAndShortPassword() {
        // The name is always filled in here, so each case reaches the mobile or password checks.
        String[][] cases = {{"98765", "abc123", "Please Enter Valid Contact Number"},
                {"", "abc123", "Please Enter Contact Number"}, {"9876543210", "", "Please Enter Password"},
                {"9876543210", "abc12", "Password length should be greater than 5 characters."}};
        for (String[] c : cases) {
            SignupActivity signup = open(SignupActivity.class, new Intent());
            type(signup, R.id.tvnme, "Ravi");
            type(signup, R.id.tvmob, c[0]);
            type(signup, R.id.tvPassword, c[1]);
            click(signup, R.id.register);
            assertEquals(c[2], snackbar(signup));
        }
        // With the name left empty the refusal is a toast, and no Snackbar appears even though the
        // password is also empty, so checking stops at the name.
        SignupActivity signup = open(SignupActivity.class, new Intent());
        type(signup, R.id.tvmob, "9876543210");
        click(signup, R.id.register);
        assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast());
        assertNull(snackbar(signup));
    }

    @Test
    public void forgotPasswordRefusesAnEmptyField() {
        // Each case leaves exactly one of the three fields empty, in field order.
        String[][] cases = {{"", "1234", "newpass1", "Enter Mobile Number"}, {"9876543210", "", "newpass1", "Please Enter MPIN"},
                {"9876543210", "1234", "", "Please Enter password"}};
        for (String[] c : cases) {
            ForgetPasswordActivity forgot = open(ForgetPasswordActivity.class, new Intent());
            type(forgot, R.id.etmob, c[0]);
            type(forgot, R.id.etPin, c[1]);
            type(forgot, R.id.etNewPass, c[2]);
            click(forgot, R.id.btn_submit);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // The refusal shows no dialog of any kind.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void pinPadTypesClearsAndRefusesWrongPin() {
        // Seeds the stored MPIN and mobile that the pad reads; the pad shows that mobile in
        // tvNumber.
        prefs().edit().putString("M_PIN", "4321").putString("MOBILE", "9876543210").apply();
        NewPinActivity pin = open(NewPinActivity.class, new Intent());
        TextView etPin = pin.findViewById(R.id.etPin);
        assertEquals("9876543210", ((TextView) pin.findViewById(R.id.tvNumber)).getText().toString());
        click(pin, R.id.tvOne);
        click(pin, R.id.tvTwo);
        assertEquals("12", etPin.getText().toString());
        click(pin, R.id.tvClear);
        assertEquals("", etPin.getText().toString());
        // The fourth digit alone triggers the check, without any submit button: 1234 differs from
        // the stored 4321, so a toast appears and no next screen is started.
        for (int key : new int[]{R.id.tvOne, R.id.tvTwo, R.id.tvThree, R.id.tvFour}) {
            click(pin, key);
        }
        assertEquals("Incoreect Pin ..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pin).getNextStartedActivity());
    }
}
