/*
 * A synchronized singleton that starts push registration and sends the app-open event once the
 * user has consented. It remembers the application context it last ran for and returns early for
 * that same context.
 */
package com.valsato.help.common.utils;

import android.content.Context;

/**
 * Initialises the SDKs that wait for the user's consent: push registration and the app-open
 * event. Runs once per application (process); later calls do nothing.
 */
public class SdkInitManager {

    private static SdkInitManager instance;

    private Context initializedApp;

    public static synchronized SdkInitManager getInstance() {
        if (instance == null) {
            instance = new SdkInitManager();
        }
        return instance;
    }

    public synchronized void initAfterConsent(Context context) {
        Context app = context.getApplicationContext();
        // The test is identity, so a new Application object, as every Robolectric test gets, runs
        // the initialisation again.
        if (initializedApp == app) {
            return;
        }
        initializedApp = app;
        XGPushUtil.getInstance(app).register();
        new MTAUtil(app).onAppOpen();
    }
}
