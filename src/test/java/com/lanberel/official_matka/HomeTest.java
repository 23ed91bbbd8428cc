/*
 * Tests the home screen against the backend. home() sets the starting balance, signs up and logs
 * in a fresh user, opens MainActivity and waits until the server's balance has been stored.
 * confirm() opens the PIN pad activity that the home screen started, taps the MPIN and returns the
 * toast that follows. Balances are then checked on the server through backend.account, so each
 * assertion covers both the app's call and the server's bookkeeping.
 */
package com.lanberel.official_matka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanberel.official_matka.activty.NewPinActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: balance and settings from the server, withdrawals and transfers confirmed by the MPIN. */
public class HomeTest extends BackendTest {

    /**
     * Indexed by digit value, so DIGITS[7] is R.id.tvSeven; confirm turns each character c into an
     * index with c - '0'.
     */
    private static final int[] DIGITS = {R.id.tvZero, R.id.tvOne, R.id.tvTwo, R.id.tvThree, R.id.tvFour,
            R.id.tvFive, R.id.tvSix, R.id.tvSeven, R.id.tvEight, R.id.tvNine};

    private static MainActivity home(String mobile, String mpin) throws Exception {
        // Set before signUp so that the new account is created with 1000 points.
        backend.settings.setProperty("start_balance", "1000");
        loggedIn(signUp("Kiran", mobile, mpin, "secret1"), mobile, mpin);
        MainActivity main = open(MainActivity.class, new Intent());
        // The stored balance is empty until the home screen has handled the server's reply, so
        // this wait marks the end of startup.
        waitFor(() -> !prefs().getString("BalanceAvailable", "").isEmpty());
        return main;
    }

    /** Confirms with the MPIN on the pad that the home screen opened; returns the server's message. */
    private static String confirm(MainActivity main, String mpin) throws Exception {
        // Clears earlier toasts so that the wait below ends only on the toast that answers this
        // confirmation.
        ShadowToast.reset();
        NewPinActivity pin = open(shadowOf(main).getNextStartedActivity());
        for (char digit : mpin.toCharArray()) {
            // For example, '4' - '0' is 4, which selects R.id.tvFour.
            click(pin, DIGITS[digit - '0']);
        }
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void homeShowsAndStoresTheServersBalanceAndSettings() throws Exception {
        MainActivity main = home(newMobile(), "1470");
        assertEquals("1000", ((TextView) main.findViewById(R.id.currentBalance)).getText().toString());
        assertEquals("1000", prefs().getString("BalanceAvailable", ""));
        String[][] names = {{"minDeposite", "min_deposite"}, {"maxDeposite", "max_deposite"},
                {"PaymentOption", "payment_option"}, {"maxBidAmount", "max_bid_amount"}};
        for (String[] name : names) {
            // Each pair is a preferences key and the matching backend setting name, so the home
            // screen must copy each server value unchanged.
            assertEquals(backend.settings.getProperty(name[1]), prefs().getString(name[0], ""));
        }
        // A second home screen opened while calls are answered 404 shows the error toast and
        // leaves the previously stored balance of 1000 in place.
        answer404(true);
        open(MainActivity.class, new Intent());
        waitFor(() -> "Something Wrong Api404".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1000", prefs().getString("BalanceAvailable", ""));
    }

    @Test
    public void withdrawalAndTransferMovePointsAfterTheMpin() throws Exception {
        // The receiver signs up before home() raises start_balance; its user id is later typed
        // into the mobile field as the transfer target.
        String receiver = signUp("Neha", newMobile(), "1111", "secret1");
        MainActivity main = home(newMobile(), "1470");
        String sender = prefs().getString("User_ID", "");

        // With no points entered, the screen refuses with a toast and does not start the PIN pad.
        click(main, R.id.llWithdraw);
        assertEquals("Please Enter Points", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        type(main, R.id.etpoints, "300");
        ((RadioButton) main.findViewById(R.id.radioPhonePay)).setChecked(true);
        click(main, R.id.llWithdraw);
        // 1000 - 300 leaves 700 on the server.
        assertEquals("Withdrawal of 300 points by PhonePe requested", confirm(main, "1470"));
        assertEquals("700", backend.account(sender).get("balance"));

        type(main, R.id.etpoints, "200");
        type(main, R.id.etmob, receiver);
        click(main, R.id.llTransfer);
        // 700 - 200 leaves 500 for the sender, and the receiver's balance equals the 200
        // transferred.
        assertEquals("200 points transferred to Neha", confirm(main, "1470"));
        assertEquals("500", backend.account(sender).get("balance"));
        assertEquals("200", backend.account(receiver).get("balance"));

        // 5000 exceeds the 500 left, so the server refuses and the balance stays 500.
        type(main, R.id.etpoints, "5000");
        click(main, R.id.llWithdraw);
        assertEquals("Insufficient balance", confirm(main, "1470"));
        assertEquals("500", backend.account(sender).get("balance"));

        // From here every call is answered 404, so neither request below changes the balance.
        answer404(true);
        type(main, R.id.etpoints, "100");
        click(main, R.id.llWithdraw);
        assertEquals("Something Wrong Api404", confirm(main, "1470"));
        // The failed transfer is confirmed by hand rather than with confirm(), and the test waits
        // for the latest dialog to close instead of for a toast.
        click(main, R.id.llTransfer);
        NewPinActivity pin = open(shadowOf(main).getNextStartedActivity());
        for (char digit : "1470".toCharArray()) {
            click(pin, DIGITS[digit - '0']);
        }
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("500", backend.account(sender).get("balance"));
    }
}
