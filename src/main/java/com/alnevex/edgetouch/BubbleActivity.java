/*
 * Activity that only sets the activity_bubble layout when it is created and adds no other
 * behavior.
 */
package com.alnevex.edgetouch;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

@SuppressLint({"ApplySharedPref", "WrongConstant"})
public final class BubbleActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubble);
    }
}
