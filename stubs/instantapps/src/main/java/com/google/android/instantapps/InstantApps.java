// Stand-in for Google Play's instant-apps library (not served here), with the one member stripe-android calls.
package com.google.android.instantapps;

import android.content.Context;

public final class InstantApps {
    private InstantApps() { }

    /** The app is installed from its package, so never an instant app. */
    public static boolean isInstantApp(Context context) { return false; }
}
