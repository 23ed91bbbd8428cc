/*
 * Reads the transfer extras tid, ppoints and pay_money when the screen opens, and provides
 * paymoney, which posts a point transfer from the logged-in user to another user id. paymoney's
 * callbacks dismiss the progress field, so that dialog must exist before paymoney is called.
 */
package com.lanberel.official_matka.activty;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanberel.official_matka.R;
import com.lanberel.official_matka.apiclient.APIClient;
import com.lanberel.official_matka.apiclient.APIInterface;
import com.lanberel.official_matka.model.TransferResponse;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PinActivity extends AppCompatActivity {

    String pay_money;
    String ppoints;
    String tid;
    ProgressDialog progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);



        // Extras missing from the Intent leave these fields null.
        if (getIntent() != null) {

            tid = getIntent().getStringExtra("tid");

            ppoints = getIntent().getStringExtra("ppoints");

            pay_money=getIntent().getStringExtra("pay_money");



        }

    }

    /**
     * Builds the same three multipart parts as the transfer in NewPinActivity: userId from the
     * stored User_ID, transferUserId and point. A true status shows the server message and closes
     * the screen. Any other reply, or a failure, only dismisses the dialog.
     */
    public void paymoney(String transferUserId,String points){



        HashMap<String, RequestBody> params = new HashMap<>();

        SharedPreferences sharedPreferences = getSharedPreferences("myprefs", Context.MODE_PRIVATE);

        // Empty if no login stored an id.
        String userid=sharedPreferences.getString("User_ID","");


        params.put("userId", RequestBody.create(MediaType.parse("multipart/form-data"), userid));
        params.put("transferUserId", RequestBody.create(MediaType.parse("multipart/form-data"), transferUserId));
        params.put("point", RequestBody.create(MediaType.parse("multipart/form-data"), points));


        APIInterface apiService = APIClient.getClient().create(APIInterface.class);

        Call<TransferResponse> call = apiService.transferPoint(params);
        call.enqueue(new Callback<TransferResponse>() {
            @Override
            public void onResponse(Call<TransferResponse> call, Response<TransferResponse> response) {

                if (response.body().isStatus()){
                    Toast.makeText(PinActivity.this, ""+response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    finish();
                }

                progress.dismiss();

            }

            @Override
            public void onFailure(Call<TransferResponse> call, Throwable t) {
                progress.dismiss();
            }
        });

    }
}
