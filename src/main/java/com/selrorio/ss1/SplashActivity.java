/*
 * Starts SPAActivity and finishes at once, so going back from the game does not return here.
 */
package com.selrorio.ss1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    
    private final static String TAG = "Spa Activity";
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
		super.onCreate( savedInstanceState );
        Intent intent = new Intent(this, com.selrorio.ss1.SPAActivity.class);
        startActivity(intent);
        finish();
    }
    
}
