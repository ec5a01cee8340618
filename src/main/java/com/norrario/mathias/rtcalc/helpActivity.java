/*
 * Shows the help screen: onCreate only inflates the activity_help layout, whose helpText view
 * MenuTest checks for usage instructions.
 */
package com.norrario.mathias.rtcalc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norrario.mathias.lqcalc.R;

/**
 * Help screen: how the calculator is used
 */
public class helpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
