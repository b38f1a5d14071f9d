/*
 * Lets several components share one activity's lifecycle: SelrorioActivity calls each method here,
 * and each loop passes the same arguments on to the registered clients.
 */
package com.selrorio;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Forwards each lifecycle call to every client, in the order they were added.
 */
public class LifeCycle implements ILifeCycle {

    /**
     * The list only grows; a client added twice receives every call twice.
     */
    private final ArrayList<ILifeCycle> mClients = new ArrayList<ILifeCycle>();

    /**
     * Calling this from inside a client's callback while a dispatch loop runs would make the
     * ArrayList iterator throw ConcurrentModificationException.
     */
    public void AddClient(ILifeCycle client) {
        mClients.add(client);
    }

    public void onCreate(Bundle savedInstanceState) {
        for (ILifeCycle client : mClients) client.onCreate(savedInstanceState);
    }

    public void onStart() {
        for (ILifeCycle client : mClients) client.onStart();
    }

    public void onRestart() {
        for (ILifeCycle client : mClients) client.onRestart();
    }

    public void onResume() {
        for (ILifeCycle client : mClients) client.onResume();
    }

    public void onPause() {
        for (ILifeCycle client : mClients) client.onPause();
    }

    public void onStop() {
        for (ILifeCycle client : mClients) client.onStop();
    }

    public void onDestroy() {
        for (ILifeCycle client : mClients) client.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ILifeCycle client : mClients) client.onActivityResult(requestCode, resultCode, data);
    }
}
