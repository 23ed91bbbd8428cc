/*
 * Login screen: checks the typed mobile number and password, posts them with the device's
 * push-messaging token as a multipart login request, and on success saves the returned user fields
 * in the "myprefs" preferences before opening MainActivity. onCreate starts two background calls
 * that run alongside the UI: the Firebase token fetch fills the token field, and contacts() fills
 * the whats field used by the WhatsApp button. Both results arrive later, so a login pressed
 * before the token callback sends the initial empty token, and whats stays null until the contact
 * reply succeeds. validation() must run before loginApi(), because it creates the progress dialog
 * that the login callbacks dismiss.
 */
package com.lanberel.official_matka.activty;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanberel.official_matka.AlertUtils;
import com.lanberel.official_matka.MainActivity;
import com.lanberel.official_matka.R;
import com.lanberel.official_matka.apiclient.APIClient;
import com.lanberel.official_matka.apiclient.APIInterface;
import com.lanberel.official_matka.model.LoginResponse;
import com.lanberel.official_matka.model.constact.ContactResponse;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    AppCompatButton btn_login;
    AppCompatEditText tvmobile, tvPassword;
    AppCompatImageView ivWhatsapp;
    TextView tvregter;
    TextView bsforgort;

    ProgressDialog progress;
    RelativeLayout cons1;
    /**
     * Starts empty so the login request always has a token part. The Firebase callback replaces it
     * once the fetch succeeds; otherwise it stays empty.
     */
    String token = "";
    /**
     * WhatsApp number from the contact API. It is null until contacts() gets a successful reply
     * with a true status, and is then also saved under WHATS_APP_NUMBER.
     */
    String whats;
    /**
     * The "myprefs" store shared with the other screens, which read MOBILE, User_ID and M_PIN
     * after this screen writes them on login.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature and the fullscreen flag are both set before setContentView, because
        // requestWindowFeature throws an AndroidRuntimeException once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        sharedPreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);


        ivWhatsapp = findViewById(R.id.ivWhatsapp);
        btn_login = findViewById(R.id.btn_login);
        bsforgort = findViewById(R.id.bsforgort);
        tvmobile = findViewById(R.id.tvmobile);
        tvPassword = findViewById(R.id.tvPassword);
        cons1 = findViewById(R.id.cons1);
        tvregter = findViewById(R.id.tvregter);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check only gates validation. With no network, no dialog is
                // shown and nothing is sent.
                if (AlertUtils.isNetworkConnected(LoginActivity.this)) {
                    validation();
                } else {
                    Toast.makeText(LoginActivity.this, "Please check your Internet connectivity.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        tvregter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(LoginActivity.this, SignupActivity.class);
                startActivity(i);
            }
        });

        bsforgort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent i = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                // ForgetPasswordActivity receives "forgot" under mAction; that screen decides how
                // to use it.
                i.putExtra("mAction", "forgot");
                startActivity(i);
            }
        });

        ivWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the chat link from whats with an empty prefilled text. For example, whats
                // 12345 becomes the path segment 12345 followed by an empty text query. Before
                // contacts() succeeds, whats is null and the link contains the word null.
                String url = "https://wa.me/" + whats + "/?text=";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });


        //Get Firebase Token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure the token field keeps its current value, so a later login
                        // still goes out, but with the old or empty token_id.
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        token = task.getResult();
                        // Log
                        Log.d("TAG - Login   -  ", token);

                    }
                });

        // Runs each time this screen is created. Its result only fills whats and the stored
        // WhatsApp number, and failures are ignored.
        contacts();


    }

    /**
     * Checks run in order and stop at the first failure: empty mobile, then a length other than
     * 10, then empty password. Length is the only mobile check, so any ten characters pass, e.g.
     * 9876543210. Each failure shows a long Snackbar moved to the top of cons1 with a 30 pixel
     * margin. Only when all checks pass is the progress dialog created and loginApi called.
     */
    public void validation() {

        String mobile = tvmobile.getText().toString();
        String password = tvPassword.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            Snackbar snack = Snackbar.make(cons1, "Enter Mobile Number", Snackbar.LENGTH_LONG);
            View view = snack.getView();
            // The cast requires the Snackbar view's parent to supply FrameLayout layout params;
            // any other type would throw ClassCastException. Gravity TOP moves the bar away from
            // its default bottom position.
            FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)view.getLayoutParams();
            params.gravity = Gravity.TOP;
            params.topMargin = 30;
            view.setLayoutParams(params);
            snack.show();
            tvmobile.getError();
        } else if (mobile.length() != 10) {
            Snackbar snack = Snackbar.make(cons1, "Please Enter Valid Mobile Number", Snackbar.LENGTH_LONG);
            View view = snack.getView();

            FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)view.getLayoutParams();
            params.gravity = Gravity.TOP;
            params.topMargin = 30;
            view.setLayoutParams(params);
            snack.show();
             tvmobile.getError();
        } else if (TextUtils.isEmpty(password)) {
            Snackbar snack = Snackbar.make(cons1, "Please Enter password", Snackbar.LENGTH_LONG);
            View view = snack.getView();

            FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)view.getLayoutParams();
            params.gravity = Gravity.TOP;
            params.topMargin = 30;
            view.setLayoutParams(params);
            snack.show();
            tvmobile.getError();
        } else {


            // Created here and dismissed by loginApi's callbacks, so loginApi must only be called
            // after this dialog exists.
            progress = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
            progress.setTitle("Loading");
            progress.setMessage("Wait while loading...");
            progress.show();

            loginApi(mobile, password);
        }


    }

    /**
     * Sends token_id, mobile and password as multipart parts to the login endpoint. A non-2xx
     * reply shows the HTTP code. A true status stores the user fields and replaces this screen
     * with MainActivity. A false status shows the server message. The dialog from validation() is
     * dismissed on every path.
     */
    public void loginApi(String mobile, String password) {


        HashMap<String, RequestBody> params = new HashMap<>();

        // Uses whatever token holds at click time. It is empty if the Firebase fetch has not
        // completed yet or failed.
        params.put("token_id", RequestBody.create(MediaType.parse("multipart/form-data"), token));

        params.put("mobile", RequestBody.create(MediaType.parse("multipart/form-data"), mobile));
        params.put("password", RequestBody.create(MediaType.parse("multipart/form-data"), password));


        APIInterface apiService = APIClient.getClient().create(APIInterface.class);


        Call<LoginResponse> call = apiService.loginapi(params);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                // Wraps all branches so the Toasts, preference writes, navigation and dialog
                // dismissal run on the UI thread.
                runOnUiThread(() -> {

                    if (!response.isSuccessful()) {
                        Toast.makeText(LoginActivity.this, "Something Wrong Api" + response.code(), Toast.LENGTH_SHORT).show();
                    } else if (response.body().getStatus()) {


                        Toast.makeText(LoginActivity.this, "" + response.body().getMsg(), Toast.LENGTH_SHORT).show();


                        // Stores the user under keys read elsewhere: MOBILE is shown on the PIN
                        // screen, User_ID is sent by transfer and withdraw requests, and M_PIN is
                        // compared with typed PINs. The "" + prefix turns a null field into the
                        // text null. M_PIN is stored as received, without that prefix.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("MOBILE", "" + response.body().getMobile());
                        editor.putString("FIRSTNAME", "" + response.body().getName());
                        editor.putString("User_ID", "" + response.body().getUserId());
                        editor.putString("", "login");
                        editor.putString("M_PIN", response.body().getMpin());
                        // apply writes to disk in the background, but the new values are visible
                        // at once to the next screen reading the same preferences.
                        editor.apply();


                        Intent i = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(i);
                        // finish removes this screen from the back stack, so Back from
                        // MainActivity does not return to login.
                        finish();

                    } else {
                        Toast.makeText(LoginActivity.this, "" + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    }

                    // Runs after each of the three branches, including after finish(), so the
                    // dialog is closed in every outcome.
                    progress.dismiss();
                });
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Called for transport errors or when the body cannot be converted; it shows only
                // a generic message.
                Toast.makeText(LoginActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        });

    }

    /**
     * Requests the contact details. On a successful reply with a true status, it keeps the
     * WhatsApp number in whats and saves it under WHATS_APP_NUMBER. The editor is created before
     * the call so the callback can reuse it. A failure leaves both untouched and shows nothing.
     */
    public void contacts() {

        // Same store as the sharedPreferences field, opened again by name.
        SharedPreferences preferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        APIInterface apiService = APIClient.getClient().create(APIInterface.class);

        Call<ContactResponse> call = apiService.contact("");
        call.enqueue(new Callback<ContactResponse>() {
            @Override
            public void onResponse(Call<ContactResponse> call, Response<ContactResponse> response) {

                if (response.isSuccessful() && response.body().isStatus()) {

                    whats = response.body().getWhatsappMobile();

                    editor.putString("WHATS_APP_NUMBER", "" + whats);
                    editor.apply();
                }


            }

            @Override
            public void onFailure(Call<ContactResponse> call, Throwable t) {

            }
        });
    }

}
