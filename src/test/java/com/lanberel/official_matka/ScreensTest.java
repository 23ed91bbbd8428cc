/*
 * Opens the splash screen and then each listed activity through full setup. Before that it seeds
 * the preference values that the screens read at start. It passes if no screen throws, each has a
 * window, and none finishes itself on opening.
 */
package com.lanberel.official_matka;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.lanberel.official_matka.activty.AddFundsActivity;
import com.lanberel.official_matka.activty.ForgetPasswordActivity;
import com.lanberel.official_matka.activty.LoginActivity;
import com.lanberel.official_matka.activty.MainTaincwActivity;
import com.lanberel.official_matka.activty.NewPinActivity;
import com.lanberel.official_matka.activty.PinActivity;
import com.lanberel.official_matka.activty.SignupActivity;
import com.lanberel.official_matka.activty.SplashActivity;

import org.junit.Test;

public class ScreensTest extends BackendTest {

    @Test
    public void everyScreenOpens() {
        // The deposit limits, balance and maximum bid are given values so that the screens reading
        // them at start have something to show.
        prefs().edit().putString("", "login").putString("minDeposite", "100").putString("maxDeposite", "50000")
                .putString("BalanceAvailable", "0").putString("maxBidAmount", "50000").apply();
        // The splash screen is only opened, without the finishing check that the others get.
        open(SplashActivity.class, new Intent());
        Class<?>[] screens = {LoginActivity.class, SignupActivity.class,
                ForgetPasswordActivity.class, MainActivity.class, NewPinActivity.class, PinActivity.class,
                MainTaincwActivity.class, AddFundsActivity.class};
        for (Class<?> screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = open((Class<Activity>) screen, new Intent());
            assertNotNull(activity.getWindow().getDecorView());
            // The screen's simple name is the failure message, so a failure names the screen that
            // finished itself.
            assertFalse(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
