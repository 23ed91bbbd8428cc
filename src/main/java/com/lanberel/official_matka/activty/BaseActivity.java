/*
 * A parent for screens that need a logged-in user: checklogin sends anyone without the login
 * marker in "myprefs" to LoginActivity and closes the current screen. Nothing here calls it, so
 * subclasses decide when.
 */
package com.lanberel.official_matka.activty;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    // LoginActivity and SignupActivity mark a logged-in user with "login" under the key "".
    public void checklogin() {
        String login = getSharedPreferences("myprefs", Context.MODE_PRIVATE).getString("", "");
        if (!"login".equals(login)) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
        }
    }
}
