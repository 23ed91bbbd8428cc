/*
 * Shows the message passed in the "mains" extra; its single button closes the screen and ends the
 * app process.
 */
package com.lanberel.official_matka.activty;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.lanberel.official_matka.R;

public class MainTaincwActivity extends AppCompatActivity {

    TextView tvmains;
    AppCompatButton btn_login;
    String apptext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_taincw);

        // Null when the caller passes no mains extra; TextView shows null text as empty.
        apptext = getIntent().getStringExtra("mains");

        tvmains = findViewById(R.id.tvmains);
        btn_login = findViewById(R.id.btn_login);

        tvmains.setText(apptext);



        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish alone would close only this screen; System.exit(0) then stops the whole
                // process.
                finish();
                System.exit(0);
            }
        });


    }
}
