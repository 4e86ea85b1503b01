/*
 * Passes an Android AssetManager to a native method implemented outside Java.
 */
package com.melnonia.alliandmax.platform;

import android.content.res.AssetManager;

public class PlatformFileUtils {

   public static native void init_asset_manager(AssetManager asset_manager);

}
