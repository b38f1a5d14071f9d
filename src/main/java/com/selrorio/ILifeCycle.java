package com.selrorio;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the activity's lifecycle calls once registered with LifeCycle.AddClient.
 */
public interface ILifeCycle {
    void onCreate(Bundle savedInstanceState);
    void onStart();
    void onRestart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
