// Stand-in for the Crashlytics crash-reporting kit, which is not served: it keeps and logs the
// user it is told of.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    /**
     * The real Crashlytics has no public field like this; tests read the user here.
     */
    public static String userIdentifier;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.i("Crashlytics", "user " + identifier);
    }
}
