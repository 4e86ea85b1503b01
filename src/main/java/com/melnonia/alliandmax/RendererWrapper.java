/*
 * Connects a GLSurfaceView to the native library loaded as "engine", and gives Java callers access
 * to native game settings and database queries. The renderer callbacks pass surface creation,
 * resize, pause and drawing to native functions. onDrawFrame first paces each frame to
 * the_actor_speed milliseconds, a value that setSettings can change. Touches are split between a
 * top toolbar strip and the game itself. Native calls that return byte arrays are decoded as UTF-8
 * strings.
 */
package com.melnonia.alliandmax;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;

import com.melnonia.alliandmax.platform.PlatformFileUtils;

import java.nio.charset.Charset;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RendererWrapper implements GLSurfaceView.Renderer {
  /**
   * Frame period in milliseconds used by onDrawFrame; the default of 20 allows at most about 50
   * frames per second.
   */
  private int the_actor_speed = 20;

  /**
   * Set at construction, so the first frame's dt is measured from when this object was created.
   */
  private long startTime = System.currentTimeMillis();
  private long endTime;
  private long dt;

  private Context itsContext;

  static {
    // Runs once, when the class is initialized, before any native method here can be called;
    // without it every native call throws UnsatisfiedLinkError.
    System.loadLibrary("engine");
  }

  public native static void assetMgr(AssetManager amanager);

  public RendererWrapper(final Context ctx) {
    itsContext = ctx;
    // Passes the asset manager to native code at construction, so it is available before any GL
    // surface exists.
    assetMgr(itsContext.getAssets());
  }

  @Override
  public void onSurfaceCreated(GL10 unused, EGLConfig cfg) {
    // GLSurfaceView calls onSurfaceCreated again whenever the EGL context is recreated, so the
    // asset manager is registered again each time.
    PlatformFileUtils.init_asset_manager(itsContext.getAssets());
    on_surface_created();
  }

  public void onPause() {
    on_pause();
  }

  @Override
  public void onSurfaceChanged(GL10 unused, int width, int height) {
    on_surface_changed(width, height);
  }

  @Override
  public void onDrawFrame(GL10 unused) {
    endTime = System.currentTimeMillis();
    // Example with the_actor_speed at 20: startTime 1000 and endTime 1008 give dt 8, so the thread
    // sleeps 12 ms; a dt of 25 means no sleep.
    dt = endTime - startTime;

    // throttle the frame rate to one frame per the_actor_speed milliseconds
    if (dt < the_actor_speed) {
      try {
        // If interrupted, the trace is printed and the frame is drawn without the full wait.
        Thread.sleep(the_actor_speed - dt);
      } catch (InterruptedException e) {

        e.printStackTrace();
      }
    }

    // Taken after the sleep, so the next frame is measured from when this one is drawn.
    startTime = System.currentTimeMillis();
    on_draw_frame();
  }

  private native static void on_surface_created();

  private native static void on_surface_changed(int w, int h);

  private native static void on_draw_frame();

  private native static void on_pause();

  private static native void on_touch_down(float x, float y);

  private static native void on_touch_up(float x, float y);

  private static native void on_touch_move(float x, float y);

  private static native void on_toggle_sound();

  private static native void on_set_settings(int actorSpeed, int showGrid, String settings);

  private static native void on_set_game_settings(int packageNumber, int levelNumber);

  private static native byte[] on_get_settings();

  private static native int on_ni_createDatabaseIfNotExists(String dbPath,String dbFilesPath,String deviceName,String screenResolution, String versionName,String versionBuildDate);

  private static native byte[] on_ni_getuid();

  private static native int on_ni_getNumberOfPackages();

  private static native int on_ni_getMazeStatus(int packageId,int levelId);

  private static native int on_ni_getNumberOfLevels(int packageId);

  private static native int on_ni_setuid(String ruid, String secretkey, String fsecretkey);

  /**
   * With y above 0.8, x below -0.9 opens the dialog, but only in the internal flavor; x between
   * -0.80 and -0.70 toggles sound; any other x, such as -0.85, does nothing. A touch with y of 0.8
   * or below goes to the game.
   */
  public void handleTouchDown(float x, float y) {
    // touches in the top strip are toolbar buttons, everything else goes to the game
    if (y > 0.8) {
      // The context must be a FullscreenActivity for this cast to work; the dialog is posted with
      // runOnUiThread because Android views must be touched on the UI thread.
      if (x < -0.9 && BuildConfig.FLAVOR.equals("internal")) {
        ((FullscreenActivity) itsContext).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ((FullscreenActivity) itsContext).ShowDialog();
          }
        });
      }
      else if (x > -0.80 && x < -0.70) {
        on_toggle_sound();
      }
    } else {
      on_touch_down(x, y);
    }
  }

  public void handleTouchUp(float x, float y) {
    on_touch_up(x, y);
  }

  public void handleTouchMove(float x, float y) {
    on_touch_move(x, y);
  }

  public void setSettings(int actorSpeed,int showGrid, String settings) {
    // Stored before being forwarded, so Java frame pacing and the native engine use the same
    // speed.
    the_actor_speed = actorSpeed;
    on_set_settings(actorSpeed,showGrid,settings);
  }

  public void setGameSettings(int packageNumber, int levelNumber) {
    on_set_game_settings(packageNumber, levelNumber);
  }

  public String getSettings() {
    byte[] jbytes = on_get_settings();
    return new String(jbytes, Charset.forName("UTF-8"));
  }

  public int ni_createDatabaseIfNotExists(String dbPath, String dbFilesPath, String deviceName,String screenResolution,String versionName,String versionBuildDate) {

     // Returns the native int result unchanged; callers in the document ignore it.
     return on_ni_createDatabaseIfNotExists(dbPath,dbFilesPath,deviceName,screenResolution,versionName,versionBuildDate);
  }

  public String ni_getUID() {
    byte[] jbytes = on_ni_getuid();
    return new String(jbytes, Charset.forName("UTF-8"));
  }

  public int ni_getNumberOfPackages() {
    // just returns number that were loaded
    return on_ni_getNumberOfPackages();
  }

  public int ni_getNumberOfLevels(int packageId) {
    // just returns number that were loaded
    return on_ni_getNumberOfLevels(packageId);
  }

  public int ni_getMazeStatus(int packageId,int levelid) {

    // returns the status of the maze, 0 if it is not yet done
    return on_ni_getMazeStatus(packageId,levelid);
  }

  public int ni_setUID(String ruid,String secretkey,String fsecretkey) {

    return on_ni_setuid(ruid,secretkey,fsecretkey);
  }

}
