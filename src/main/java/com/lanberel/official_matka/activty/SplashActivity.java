/*
 * Routes the launch. On creation it fetches the app details for the stored user id and, based on
 * the reply, opens the maintenance screen, the PIN screen for a logged-in user, or the login
 * screen. It then closes itself, so pressing back does not return here. On an HTTP error or a
 * failed call it only shows a toast and stays, opening nothing.
 */
package com.lanberel.official_matka.activty;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanberel.official_matka.R;
import com.lanberel.official_matka.apiclient.APIClient;
import com.lanberel.official_matka.apiclient.APIInterface;
import com.lanberel.official_matka.model.AppDetailsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sharedPreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);

        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        // An empty user_id is sent before anyone has logged in, and the reply still decides the
        // route.
        Call<AppDetailsResponse> call = apiService.appDetails(sharedPreferences.getString("User_ID", ""));
        call.enqueue(new Callback<AppDetailsResponse>() {
            @Override
            public void onResponse(Call<AppDetailsResponse> call, Response<AppDetailsResponse> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(SplashActivity.this, "Something Wrong Api" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i;
                // Maintenance is checked first, so it wins even for a logged-in user; the server's
                // message travels to that screen in the mains extra.
                if (response.body().isMaintenance()) {
                    i = new Intent(SplashActivity.this, MainTaincwActivity.class);
                    i.putExtra("mains", response.body().getMaintenanceMsg());
                } else if ("login".equals(sharedPreferences.getString("", ""))) {
                    i = new Intent(SplashActivity.this, NewPinActivity.class);
                } else {
                    i = new Intent(SplashActivity.this, LoginActivity.class);
                }
                startActivity(i);
                finish();
            }

            @Override
            public void onFailure(Call<AppDetailsResponse> call, Throwable t) {
                Toast.makeText(SplashActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
