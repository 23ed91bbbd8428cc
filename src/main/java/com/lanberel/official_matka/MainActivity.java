/*
 * The home screen shows the current balance and leads to adding funds, withdrawing points or
 * transferring points. Each time the screen comes to the front, onResume calls appDetails. That
 * method asks the server for account settings keyed by the stored user id, saves them into the
 * shared "myprefs" store for other screens and shows the balance. The withdraw and transfer
 * buttons only check the typed fields and hand them to NewPinActivity as extras; this screen sends
 * no request for those actions.
 */
package com.lanberel.official_matka;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanberel.official_matka.activty.AddFundsActivity;
import com.lanberel.official_matka.activty.NewPinActivity;
import com.lanberel.official_matka.apiclient.APIClient;
import com.lanberel.official_matka.apiclient.APIInterface;
import com.lanberel.official_matka.model.AppDetailsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    TextView currentBalance;
    EditText etpoints, etmob;
    RadioGroup radioAppChoice;
    LinearLayout llAddFund, llWithdraw, llTransfer;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // SplashActivity and BaseActivity read this same "myprefs" file, and it holds both the
        // User_ID that appDetails sends and the values that appDetails saves.
        sharedPreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);

        currentBalance = findViewById(R.id.currentBalance);
        etpoints = findViewById(R.id.etpoints);
        etmob = findViewById(R.id.etmob);
        radioAppChoice = findViewById(R.id.radioAppChoice);
        llAddFund = findViewById(R.id.llAddFund);
        llWithdraw = findViewById(R.id.llWithdraw);
        llTransfer = findViewById(R.id.llTransfer);

        llAddFund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, AddFundsActivity.class);
                startActivity(i);
            }
        });

        llWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and only the first failing one shows a toast, so an
                // empty points field is reported even when no payment method is picked either.
                String points = etpoints.getText().toString();
                // getCheckedRadioButtonId returns View.NO_ID (-1) when no button in the group is
                // checked, which the second branch catches.
                int method = radioAppChoice.getCheckedRadioButtonId();
                if (TextUtils.isEmpty(points)) {
                    Toast.makeText(MainActivity.this, "Please Enter Points", Toast.LENGTH_SHORT).show();
                } else if (method == View.NO_ID) {
                    Toast.makeText(MainActivity.this, "Please Select Payment Method", Toast.LENGTH_SHORT).show();
                } else {
                    // The checked id is looked up in this activity's layout to read the button's
                    // label, and that label is sent as the payment method name.
                    RadioButton types = findViewById(method);
                    Intent i = new Intent(MainActivity.this, NewPinActivity.class);
                    i.putExtra("ppoints", points);
                    i.putExtra("types", types.getText().toString());
                    // The pay_money extra marks this start as a withdrawal; the transfer button
                    // sends tid instead and no pay_money.
                    i.putExtra("pay_money", "withdraw_money");
                    startActivity(i);
                }
            }
        });

        llTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String points = etpoints.getText().toString();
                String tid = etmob.getText().toString();
                // Only emptiness is checked, and the text is passed on as typed; for example,
                // points "50" and user id "7" arrive as ppoints "50" and tid "7".
                if (TextUtils.isEmpty(points)) {
                    Toast.makeText(MainActivity.this, "Please Enter Points", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(tid)) {
                    Toast.makeText(MainActivity.this, "Please Enter User ID", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(MainActivity.this, NewPinActivity.class);
                    i.putExtra("tid", tid);
                    i.putExtra("ppoints", points);
                    startActivity(i);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate means the balance is fetched again after returning
        // from the add-funds or PIN screens.
        appDetails();
    }

    public void appDetails() {
        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        // With no stored User_ID the request still goes out, carrying an empty user_id.
        Call<AppDetailsResponse> call = apiService.appDetails(sharedPreferences.getString("User_ID", ""));
        // Retrofit on Android runs the call off the main thread and delivers the callback back on
        // it, so the views and toasts below can be touched directly.
        call.enqueue(new Callback<AppDetailsResponse>() {
            @Override
            public void onResponse(Call<AppDetailsResponse> call, Response<AppDetailsResponse> response) {
                // A non-2xx reply puts the HTTP code into the toast, for example "Something Wrong
                // Api404" for a 404, and leaves both the stored values and the shown balance as
                // they were.
                if (!response.isSuccessful()) {
                    Toast.makeText(MainActivity.this, "Something Wrong Api" + response.code(), Toast.LENGTH_SHORT).show();
                } else if (response.body().isStatus()) {
                    // Values are stored as the strings the server sent; apply updates the
                    // in-memory preferences at once, so other screens in this process see them
                    // before the disk write finishes.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("BalanceAvailable", response.body().getBalance());
                    editor.putString("minDeposite", response.body().getMinDeposite());
                    editor.putString("maxDeposite", response.body().getMaxDeposite());
                    editor.putString("PaymentOption", response.body().getPaymentOption());
                    editor.putString("maxBidAmount", response.body().getMaxBidAmount());
                    editor.apply();
                    currentBalance.setText(response.body().getBalance());
                } else {
                    // A 2xx reply whose status is false shows the server's msg; prefixing "" turns
                    // a null msg into the text "null" instead of failing.
                    Toast.makeText(MainActivity.this, "" + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AppDetailsResponse> call, Throwable t) {
                // Connection or parsing failures land here; nothing is retried and the previously
                // shown balance stays.
                Toast.makeText(MainActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
