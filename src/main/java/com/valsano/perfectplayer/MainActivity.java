/*
 * Keeps the application context and the default shared preferences in static fields once the
 * activity is created, so other classes can reach app files and settings; both stay null until
 * onCreate has run.
 */
package com.valsano.perfectplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * The activity that Android launches. It hands the application context and the default shared
 * preferences to the order classes.
 */
public class MainActivity extends Activity {
    public static Context context;
    public static SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
