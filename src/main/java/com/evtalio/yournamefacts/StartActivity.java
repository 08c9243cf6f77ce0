/*
 * Inflates activity_start and wires the go button; each click reads the current name text and
 * radio state, then starts DisplayActivity with them.
 */
package com.evtalio.yournamefacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by the splash: takes a name and a gender and hands them to DisplayActivity as the
 * "username" and "gender" extras.
 */
public class StartActivity extends AppCompatActivity {
    EditText et_name;
    RadioButton rb_male;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        et_name=findViewById(R.id.et_name);
        rb_male=findViewById(R.id.rb_male);
        findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(StartActivity.this,DisplayActivity.class);
                // The text is read when the button is clicked, so an empty field sends an empty
                // string, not a missing extra.
                intent.putExtra("username",et_name.getText().toString());
                // Only a checked rb_male gives "MALE"; every other state, including no button
                // checked, sends "FEMALE".
                intent.putExtra("gender",rb_male.isChecked()?"MALE":"FEMALE");
                startActivity(intent);
            }
        });
    }
}
