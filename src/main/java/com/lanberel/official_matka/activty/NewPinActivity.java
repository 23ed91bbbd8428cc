/*
 * PIN entry screen. An on-screen keypad appends digits to a buffer that is copied into a disabled
 * PIN field, and a text watcher on that field acts once it holds four characters. If those match
 * the M_PIN saved at login, the screen sends a withdraw request, sends a point transfer, or just
 * opens MainActivity, chosen from the Intent extras read in logic(). A mismatch shakes the field,
 * vibrates and clears the buffer. getIds() must run before logic(), because the watcher attaches
 * to the field it finds; the progress field is shared between the watcher and the network
 * callbacks that dismiss it.
 */
package com.lanberel.official_matka.activty;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanberel.official_matka.MainActivity;
import com.lanberel.official_matka.R;
import com.lanberel.official_matka.apiclient.APIClient;
import com.lanberel.official_matka.apiclient.APIInterface;
import com.lanberel.official_matka.model.TransferResponse;
import com.lanberel.official_matka.model.withpois.WithdrawPointResponse;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewPinActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "NewPinActivity";
    TextView tvOne;
    TextView tvTwo;
    TextView tvThree;
    TextView tvFour;
    TextView tvFive;
    TextView tvSix;
    TextView tvSeven;
    TextView tvEight;
    TextView tvNine;
    TextView tvZero;
    TextView tvClear;
    TextView tvCross;

    EditText etPin;
    TextView tvNumber;
    /**
     * Digits typed so far. The keypad appends here and copies the whole buffer into etPin, so
     * after a key press the field equals this buffer.
     */
    StringBuffer str;

    /**
     * Selects the withdraw path when it equals withdraw_money, ignoring case.
     */
    String pay_money;
    /**
     * Point amount from the extras; it is sent as point for transfers and as amount for
     * withdrawals.
     */
    String ppoints;
    /**
     * Transfer target user id. A non-empty value selects the transfer path unless pay_money has
     * already chosen withdraw.
     */
    String tid;
    /**
     * Withdraw method from the extras, sent as the method part.
     */
    String types;
    SharedPreferences preferences;
    ProgressDialog progress;
    /**
     * PIN saved at login under M_PIN. If nothing was stored it is empty, and no four-digit entry
     * can match it.
     */
    String localpin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pin);
        str = new StringBuffer();

        getIds();
        logic();

    }

    private void getIds() {
        tvOne = findViewById(R.id.tvOne);
        tvTwo = findViewById(R.id.tvTwo);
        tvThree = findViewById(R.id.tvThree);
        tvFour = findViewById(R.id.tvFour);
        tvFive = findViewById(R.id.tvFive);
        tvSix = findViewById(R.id.tvSix);
        tvSeven = findViewById(R.id.tvSeven);
        tvEight = findViewById(R.id.tvEight);
        tvNine = findViewById(R.id.tvNine);
        tvZero = findViewById(R.id.tvZero);
        tvClear = findViewById(R.id.tvClear);
        tvCross = findViewById(R.id.tvClose);
        etPin =  findViewById(R.id.etPin);
        tvNumber = findViewById(R.id.tvNumber);

        tvOne.setOnClickListener(this);
        tvTwo.setOnClickListener(this);
        tvThree.setOnClickListener(this);
        tvFour.setOnClickListener(this);
        tvFive.setOnClickListener(this);
        tvSix.setOnClickListener(this);
        tvSeven.setOnClickListener(this);
        tvEight.setOnClickListener(this);
        tvNine.setOnClickListener(this);
        tvZero.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        tvCross.setOnClickListener(this);

        // The field is display only, so digits reach it only through the keypad buttons and the
        // buffer.
        etPin.setEnabled(false);
        etPin.setClickable(false);

        preferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        // Shows the mobile saved at login, or nothing if the key is missing.
        String number = preferences.getString("MOBILE", "");
        tvNumber.setText(number);
    }

    private void logic() {

        // Missing extras leave these fields null. TextUtils.isEmpty treats null as empty, so the
        // branch checks below still work.
        if (getIntent() != null) {

            tid = getIntent().getStringExtra("tid");
            types = getIntent().getStringExtra("types");
            ppoints = getIntent().getStringExtra("ppoints");
            pay_money = getIntent().getStringExtra("pay_money");

        }

        localpin = getSharedPreferences("myprefs", Context.MODE_PRIVATE).getString("M_PIN", "");


        etPin.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including clears, but acts only when the field has
                // exactly four characters. Example: pressing 1, 2, 3, 4 gives lengths 1 to 4, so
                // the check runs once, with 1234.
                if (s.length() == 4) {
                    // Ignoring case changes nothing for digit strings, so this behaves as an exact
                    // match.
                    if (localpin.equalsIgnoreCase(s.toString())) {
                        // Withdraw is checked first. An Intent carrying both pay_money
                        // withdraw_money and a tid therefore sends only the withdrawal.
                        if (!TextUtils.isEmpty(pay_money) && pay_money.equalsIgnoreCase("withdraw_money")){

                            progress = new ProgressDialog(NewPinActivity.this,R.style.AppCompatAlertDialogStyle);
                            progress.setTitle("Loading");
                            progress.setMessage("Wait while loading...");
                            progress.show();
                            withdraw_money(ppoints);

                        } else if (!TextUtils.isEmpty(tid)) {

                            progress = new ProgressDialog(NewPinActivity.this, R.style.AppCompatAlertDialogStyle);
                            progress.setTitle("Loading");
                            progress.setMessage("Wait while loading...");
                            progress.show();
                            paymoney(tid, ppoints);

                        }
                        else {

                            // With no withdraw or transfer request, the PIN just unlocks the app;
                            // the dialog is shown and dismissed straight away before leaving.
                            progress = new ProgressDialog(NewPinActivity.this, R.style.AppCompatAlertDialogStyle);
                            progress.setTitle("Loading");
                            progress.setMessage("Wait while loading...");
                            progress.show();

                            Intent i = new Intent(NewPinActivity.this, MainActivity.class);
                            startActivity(i);
                            progress.dismiss();
                            finish();

                        }

                    } else {
                        etPin.startAnimation(AnimationUtils.loadAnimation(NewPinActivity.this, R.anim.shake));
                        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        // Vibrates for 1000 milliseconds, which needs the VIBRATE permission.
                        v.vibrate(1000);
                        Toast.makeText(NewPinActivity.this, "Incoreect Pin ..", Toast.LENGTH_SHORT).show();
                        // Only the buffer is cleared. The field keeps the four wrong digits until
                        // the next key press replaces it with the new buffer; for example,
                        // pressing 5 then shows just 5.
                        str.delete(0, str.length());

                    }
                }
                Log.d("TAG", "onTextChanged() called with: start = [" + start + "], before = [" + before + "], count = [" + count + "]");
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

    }

    /**
     * Sends a point transfer from the logged-in user, User_ID from preferences, to transferUserId
     * as multipart parts. Only a successful HTTP reply with a true status shows the server message
     * and closes the screen. A false status or an error code shows nothing and leaves the screen
     * open. The dialog is dismissed in every case.
     */
    public void paymoney(String transferUserId, String points) {


        HashMap<String, RequestBody> params = new HashMap<>();

        SharedPreferences sharedPreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);

        // Empty if no login stored an id; the request is still sent, with an empty userId.
        String userid = sharedPreferences.getString("User_ID", "");


        params.put("userId", RequestBody.create(MediaType.parse("multipart/form-data"), userid));
        params.put("transferUserId", RequestBody.create(MediaType.parse("multipart/form-data"), transferUserId));
        params.put("point", RequestBody.create(MediaType.parse("multipart/form-data"), points));


        APIInterface apiService = APIClient.getClient().create(APIInterface.class);

        Call<TransferResponse> call = apiService.transferPoint(params);
        call.enqueue(new Callback<TransferResponse>() {
            @Override
            public void onResponse(Call<TransferResponse> call, Response<TransferResponse> response) {

                if (response.isSuccessful() && response.body().isStatus()) {
                    Toast.makeText(NewPinActivity.this, "" + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    finish();
                }

                progress.dismiss();

            }

            @Override
            public void onFailure(Call<TransferResponse> call, Throwable t) {
                Toast.makeText(NewPinActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        });

    }

    /**
     * Sends a withdrawal for the logged-in user with the given amount and the method from the
     * types extra. Unlike paymoney, it also reports an HTTP error code or a false status with a
     * Toast. It closes the screen only on success and dismisses the dialog on every path.
     */
    public void withdraw_money(String points) {


        HashMap<String, RequestBody> params = new HashMap<>();

        SharedPreferences sharedPreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);

        String userid = sharedPreferences.getString("User_ID", "");


        params.put("userId", RequestBody.create(MediaType.parse("multipart/form-data"), userid));
        params.put("amount", RequestBody.create(MediaType.parse("multipart/form-data"), points));
        // types must be non-null here, because the string overload of RequestBody.create does not
        // accept null content.
        params.put("method", RequestBody.create(MediaType.parse("multipart/form-data"), types));



        APIInterface apiService = APIClient.getClient().create(APIInterface.class);

        Call<WithdrawPointResponse> call = apiService.withdrawPoint(params);
        call.enqueue(new Callback<WithdrawPointResponse>() {
            @Override
            public void onResponse(Call<WithdrawPointResponse> call, Response<WithdrawPointResponse> response) {

                if (!response.isSuccessful()) {
                    Toast.makeText(NewPinActivity.this, "Something Wrong Api" + response.code(), Toast.LENGTH_SHORT).show();
                } else if (response.body().isStatus()) {
                    Toast.makeText(NewPinActivity.this, "" + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(NewPinActivity.this, "" + response.body().getMsg(), Toast.LENGTH_SHORT).show();

                }

                progress.dismiss();

            }

            @Override
            public void onFailure(Call<WithdrawPointResponse> call, Throwable t) {
                Toast.makeText(NewPinActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        });

    }

    /**
     * Each digit key appends its own label text, so the digit entered is whatever the button
     * shows. Setting the field then triggers the watcher.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.tvOne) {
            str.append(tvOne.getText().toString());
            etPin.setText(str);
        } else if (view.getId() == R.id.tvTwo) {

            str.append(tvTwo.getText().toString());
            etPin.setText(str);
        } else if (view.getId() == R.id.tvThree) {

            str.append(tvThree.getText().toString());
            etPin.setText(str);
        } else if (view.getId() == R.id.tvFour) {

            str.append(tvFour.getText().toString());
            etPin.setText(str);
        } else if (view.getId() == R.id.tvFive) {

            str.append(tvFive.getText().toString());
            etPin.setText(str);
        } else if (view.getId() == R.id.tvSix) {

            str.append(tvSix.getText().toString());
            etPin.setText(str);
        } else if (view.getId() == R.id.tvSeven) {

            str.append(tvSeven.getText().toString());
            etPin.setText(str);
        } else if (view.getId() == R.id.tvEight) {

            str.append(tvEight.getText().toString());
            etPin.setText(str);
        } else if (view.getId() == R.id.tvNine) {

            str.append(tvNine.getText().toString());
            etPin.setText(str);
        } else if (view.getId() == R.id.tvZero) {

            str.append(tvZero.getText().toString());
            etPin.setText(str);
        } else if (view.getId() == R.id.tvClear) {

            // The field is cleared first, so the watcher sees length 0 and does nothing; then the
            // buffer is emptied for the next entry.
            etPin.setText("");
            str.delete(0, str.length());
        } else if (view.getId() == R.id.tvClose) {

        }

    }
}
