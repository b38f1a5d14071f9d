package com.gamehouse.ghsdk;

import android.content.Context;
import android.view.View;

/** The GameHouse SDK's floating button, as SPAActivity recognises it: by its class name. */
public class FloatingActionButton extends View {
    public FloatingActionButton(Context context) {
        super(context);
    }
}
