// Stand-in for the card-reader SDK (a reader is a device that can't be had here): the SDK's application hook (the simulated reader needs nothing from it).
package com.stripe.stripeterminal;

import android.app.Application;

public final class TerminalApplicationDelegate {
    public static void onCreate(Application application) {
    }
}
