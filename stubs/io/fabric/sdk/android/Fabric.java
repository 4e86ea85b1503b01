// Stand-in for the Fabric crash-reporting SDK, which is not served: it only remembers that it was
// set up and logs the kits it was given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    private static boolean initialized;

    public static void with(Context context, Object... kits) {
        initialized = true;
        Log.i("Fabric", "with " + Arrays.toString(kits));
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
