/*
 * Runs a sign-up screen that reads name, email, contact number, PIN and password. It checks the
 * name, number and password on the device, then posts all five fields as multipart parts to the
 * signup endpoint through Retrofit. When the screen is created it also fetches contact details in
 * the background, keeping the WhatsApp number in the whats field and in the "myprefs" preferences
 * so the WhatsApp icon can open a wa.me link. A successful sign-up saves the returned user details
 * to the same preferences and opens MainActivity. signupApi depends on validation() having created
 * the progress dialog, because both of its callbacks dismiss it.
 */
package com.lanberel.official_matka.activty;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.lanberel.official_matka.MainActivity;
import com.lanberel.official_matka.R;
import com.lanberel.official_matka.apiclient.APIClient;
import com.lanberel.official_matka.apiclient.APIInterface;
import com.lanberel.official_matka.model.ResponseSignup;
import com.lanberel.official_matka.model.constact.ContactResponse;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupActivity extends AppCompatActivity {
    /**
     * whats is set only inside the contacts() callback, so the WhatsApp link uses whatever value
     * it holds at the moment of the tap.
     */
    String whats, emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    AppCompatImageView ivWhatsapp;
    AppCompatEditText tvnme, tvpass, tvmob, tvConfirmPassword;
    /**
     * These are TextInputLayouts, so validation() reads their text through getEditText() rather
     * than directly.
     */
    TextInputLayout tvemail, tvpin;

    RelativeLayout cons1;
    TextView tvlogin;
    AppCompatButton register;
    /**
     * Created in validation() just before the request and dismissed by whichever signupApi
     * callback runs.
     */
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window changes are made before setContentView, because Android requires window
        // features to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        ivWhatsapp = findViewById(R.id.ivWhatsapp);
        tvnme = findViewById(R.id.tvnme);
        tvemail = findViewById(R.id.tvemail);
        tvmob = findViewById(R.id.tvmob);
        tvpin = findViewById(R.id.tvpin);
        tvpass = findViewById(R.id.tvPassword);
        tvConfirmPassword = findViewById(R.id.tvConfirmPassword);
        cons1 = findViewById(R.id.cons1);
        tvlogin = findViewById(R.id.tvlogin);
        register = findViewById(R.id.register);
        ivWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a wa.me URL from the fetched number and hands it to any app that handles
                // ACTION_VIEW for that link.
                String url = "https://wa.me/" + whats + "/?text=";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        tvlogin.setOnClickListener((View view) -> {
            // Starts the login screen without finishing this one, so pressing back returns here.
            Intent i = new Intent(SignupActivity.this, LoginActivity.class);
            startActivity(i);
        });
        register.setOnClickListener((View view) -> {
            validation();
        });
        // The contact request starts at creation so the WhatsApp number is usually ready before
        // the user taps the icon.
        contacts();
    }


    /**
     * Checks run in order: name, then contact number, then password. The first failure shows a
     * message and returns before any request is sent. Email and PIN are passed on unchecked. For
     * example, mobile "98765" has length 5, so the user sees "Please Enter Valid Contact Number".
     */
    public void validation() {
        String name = tvnme.getText().toString();
        String email = tvemail.getEditText().getText().toString();
        String pass = tvpass.getText().toString();
        String mobile = tvmob.getText().toString();
        String pin = tvpin.getEditText().getText().toString();
        if (name.isEmpty()) {
            Toast.makeText(SignupActivity.this, "Please Enter Name", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mobile.isEmpty()) {
            if (mobile.length() != 10) {
                Snackbar snack = Snackbar.make(cons1, "Please Enter Valid Contact Number", Snackbar.LENGTH_LONG);
                View view = snack.getView();
                // Moves the snackbar to the top of the screen with a 30 px margin. The cast
                // expects the snackbar view's layout params to be FrameLayout.LayoutParams.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.gravity = Gravity.TOP;
                params.topMargin = 30;
                view.setLayoutParams(params);
                snack.show();
                tvmob.getError();
                return;
            }
        } else {
            Snackbar snack = Snackbar.make(cons1, "Please Enter Contact Number", Snackbar.LENGTH_LONG);
            View view = snack.getView();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.gravity = Gravity.TOP;
            params.topMargin = 30;
            view.setLayoutParams(params);
            snack.show();
            tvmob.getError();
            return;
        }
        if (pass.isEmpty()) {
            Snackbar snack = Snackbar.make(cons1, "Please Enter Password", Snackbar.LENGTH_LONG);
            View view = snack.getView();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.gravity = Gravity.TOP;
            params.topMargin = 30;
            view.setLayoutParams(params);
            snack.show();
            tvpass.getError();
            return;
        }
        // A length of 5 or less is rejected, so passwords need at least six characters: "abcde"
        // fails and "abcdef" passes.
        if (pass.length() <= 5) {
            Snackbar snack = Snackbar.make(cons1, "Password length should be greater than 5 characters.", Snackbar.LENGTH_LONG);
            View view = snack.getView();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.gravity = Gravity.TOP;
            params.topMargin = 30;
            view.setLayoutParams(params);
            snack.show();
            tvpass.getError();
            return;
        }
        progress = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        progress.show();
        // Control moves to the network call only after every check passes and the dialog is
        // showing.
        signupApi(name, mobile, email, pin, pass);

    }

    public void signupApi(String name, String mobile, String email, String pin, String pass) {
        // Each form field becomes a multipart part keyed by its server field name. The PIN is sent
        // under "mpin".
        HashMap<String, RequestBody> signUpMap = new HashMap<>();
        SharedPreferences pref = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        // The editor is created here so the asynchronous callback can write the returned profile
        // with it later.
        SharedPreferences.Editor editor = pref.edit();


        signUpMap.put("token_id", RequestBody.create(MediaType.parse("multipart/form-data"), ""));
        signUpMap.put("name", RequestBody.create(MediaType.parse("multipart/form-data"), name));
        signUpMap.put("mobile", RequestBody.create(MediaType.parse("multipart/form-data"), mobile));
        signUpMap.put("email", RequestBody.create(MediaType.parse("multipart/form-data"), email));
        signUpMap.put("mpin", RequestBody.create(MediaType.parse("multipart/form-data"), pin));
        signUpMap.put("password", RequestBody.create(MediaType.parse("multipart/form-data"), pass));
        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        Call<ResponseSignup> call = apiService.signup(signUpMap);
        call.enqueue(new Callback<ResponseSignup>() {
            @Override
            public void onResponse(Call<ResponseSignup> call, Response<ResponseSignup> response) {
                // A non-2xx HTTP reply shows its status code, and the body is not read.
                if (!response.isSuccessful()) {
                    Toast.makeText(SignupActivity.this, "Something Wrong Api" + response.code(), Toast.LENGTH_SHORT).show();
                } else if (response.body().isStatus()) {
                    Toast.makeText(SignupActivity.this, "Your Account Create Successfully", Toast.LENGTH_SHORT).show();
                    // The numeric user id is stored as a string, for example 42 becomes "42".
                    editor.putString("User_ID", String.valueOf(response.body().getUserId()));
                    editor.putString("FIRSTNAME", response.body().getName());
                    editor.putString("MOBILE", response.body().getMobile());
                    editor.putString("EMAIL", response.body().getEmail());
                    editor.putString("", "login");
                    editor.putString("M_PIN", response.body().getMpin());
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so MainActivity can read the values straight away.
                    editor.apply();
                    // MainActivity is opened on top, and this activity is not finished.
                    Intent i = new Intent(SignupActivity.this, MainActivity.class);
                    startActivity(i);
                } else {
                    // The empty-string prefix turns a null message into the text "null" instead of
                    // passing null to the toast.
                    Toast.makeText(SignupActivity.this, "" + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                }
                // Runs after all three branches, so the dialog closes whatever the outcome.
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<ResponseSignup> call, Throwable t) {
                Toast.makeText(SignupActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        });
    }

    /**
     * Fetches contact details in the background. Only a successful reply with a true status
     * updates whats and the stored WhatsApp number. A failure is ignored, leaving both unchanged.
     */
    public void contacts() {
        SharedPreferences pref = getSharedPreferences("myprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        Call<ContactResponse> call = apiService.contact("");
        call.enqueue(new Callback<ContactResponse>() {
            @Override
            public void onResponse(Call<ContactResponse> call, Response<ContactResponse> response) {
                if (response.isSuccessful() && response.body().isStatus()) {
                    whats = response.body().getWhatsappMobile();
                    // String concatenation stores the text "null" if the server sent no number.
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
