/*
 * Resets a password. The user types a mobile number, MPIN and new password; the click handler
 * checks that none is empty, shows a progress dialog and calls forgotPassword. forgotPassword
 * posts the three values as multipart parts and reports the server's answer. The progress field is
 * created in the click handler and dismissed in either callback, so forgotPassword relies on that
 * handler having set it first. On a true status the screen closes; otherwise it stays open for
 * another try.
 */
package com.lanberel.official_matka.activty;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.lanberel.official_matka.R;
import com.lanberel.official_matka.apiclient.APIClient;
import com.lanberel.official_matka.apiclient.APIInterface;
import com.lanberel.official_matka.model.BaseResponse;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordActivity extends AppCompatActivity {

    EditText etmob, etPin, etNewPass;
    AppCompatButton btn_submit;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        etmob = findViewById(R.id.etmob);
        etPin = findViewById(R.id.etPin);
        etNewPass = findViewById(R.id.etNewPass);
        btn_submit = findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = etmob.getText().toString();
                String mpin = etPin.getText().toString();
                String password = etNewPass.getText().toString();
                // Fields are checked in screen order and only the first empty one is reported; for
                // example, with all three empty, only "Enter Mobile Number" appears and no request
                // is sent.
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(ForgetPasswordActivity.this, "Enter Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mpin)) {
                    Toast.makeText(ForgetPasswordActivity.this, "Please Enter MPIN", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(ForgetPasswordActivity.this, "Please Enter password", Toast.LENGTH_SHORT).show();
                } else {
                    progress = new ProgressDialog(ForgetPasswordActivity.this, R.style.AppCompatAlertDialogStyle);
                    progress.setTitle("Loading");
                    progress.setMessage("Wait while loading...");
                    progress.show();
                    forgotPassword(mobile, mpin, password);
                }
            }
        });
    }

    public void forgotPassword(String mobile, String mpin, String password) {
        // Each value goes as its own form part, and its map key becomes the part name the server
        // reads (mobile, mpin, password), as the @PartMap parameter of APIInterface.forgotPassword
        // requires.
        HashMap<String, RequestBody> params = new HashMap<>();
        params.put("mobile", RequestBody.create(MediaType.parse("multipart/form-data"), mobile));
        params.put("mpin", RequestBody.create(MediaType.parse("multipart/form-data"), mpin));
        params.put("password", RequestBody.create(MediaType.parse("multipart/form-data"), password));

        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        Call<BaseResponse> call = apiService.forgotPassword(params);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // The dialog is dismissed before any branch so that it never stays on screen once
                // a reply has arrived.
                progress.dismiss();
                if (!response.isSuccessful()) {
                    Toast.makeText(ForgetPasswordActivity.this, "Something Wrong Api" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The server's msg is shown whether or not the change succeeded; a wrong MPIN, for
                // instance, shows the server's refusal text and keeps the form open.
                Toast.makeText(ForgetPasswordActivity.this, "" + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                if (response.body().isStatus()) {
                    // Finishing returns to the screen that opened this one.
                    finish();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Failures such as no connection or an unreadable reply show a fixed text, and the
                // typed values stay in the fields for a retry.
                Toast.makeText(ForgetPasswordActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        });
    }
}
