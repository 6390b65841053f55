/*
 * Hosts the Cordova web app, loading its start page once Cordova's own setup has run.
 */
package com.tortevik.tadoctor;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * 应用入口：Cordova的宿主Activity
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
