package com.melnonia.alliandmax;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LevelEndEvent;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts the OpenGL ES 2.0 game view for one package and level. Touches go to the renderer on the
 * GL thread, and the native side is polled every two seconds for the end of the game.
 */
public class FullscreenActivity extends Activity {
    private GLSurfaceView myglSurfaceView;
    private RendererWrapper rendererWrapper;
    private boolean rendererSet = false;
    private int actorSpeed = 0;
    private int showGrid = 0;
    private Timer timer;
    private int selectedPackageNumber = 0;
    private int selectedLevelNumber = 0;

    /**
     * Must run before setContentView in init, since a window feature can't be requested once
     * content has been added.
     */
    protected void init_once() {
        // Set orientation to landscape mode only
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Hide the window title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void init() {

        // take the package and level from the intent when given
        Intent intent = getIntent();
        // A missing extra reads as 0. Only non-zero extras replace the values, so a package and
        // level restored in onCreate survive when the intent carries none.
        int packageNumber = intent.getIntExtra("package", 0);
        int levelNumber = intent.getIntExtra("level", 0);
        if (packageNumber != 0) {
            selectedPackageNumber = packageNumber;
        }
        if (levelNumber != 0) {
            selectedLevelNumber = levelNumber;
        }

        // Check if the device support OpenGL ES 2.0.
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits, so 0x20000 is 2.0.
        // Emulators pass even when they report less.
        final boolean supportsEs2 =
                configurationInfo.reqGlEsVersion >= 0x20000
                || (isProbablyEmulator());

        if (supportsEs2) {

            myglSurfaceView = new GLSurfaceView(this);

            // Mimic a real device to avoid compatibility issues when running in an emulator
            if (isProbablyEmulator())
                myglSurfaceView.setEGLConfigChooser(8 , 8, 8, 8, 16, 0);

            // This and the config chooser must be set before setRenderer, which starts the GL
            // thread.
            myglSurfaceView.setEGLContextClientVersion(2);
            rendererWrapper = new RendererWrapper(this);
            // Set before the renderer is attached and its thread starts drawing.
            rendererWrapper.setGameSettings(selectedPackageNumber, selectedLevelNumber);
            myglSurfaceView.setRenderer(rendererWrapper);
            rendererSet = true;
            setContentView(myglSurfaceView);

            // create the sqlite database if it doesn't exist yet
            String databaseName = String.format("%s.db", Constants.database);
            String originalDatabasePath = getApplicationContext().getDatabasePath(databaseName).toString();
            String databasePath = getApplicationContext().getFilesDir().toString();
            // Runs on every creation of the activity, including a recreation after rotation or a
            // restore.
            rendererWrapper.ni_createDatabaseIfNotExists(originalDatabasePath, databasePath, "x", "x", "x", "x");

            // Another activity may already have set Fabric up, so it is only initialized here when
            // it isn't.
            if (!Fabric.isInitialized()) {
                Fabric.with(this, new Crashlytics());
                Log.v("test", "+++ Fabric wasn't initialized in FSA +++");
            }

            // hide the buttons on the screen for standalone Android device
            myglSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);

            myglSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, final MotionEvent event) {

                    // Convert touch coordinates into normalized device
                    // coordinates, keeping in mind that Android's Y
                    // coordinates are inverted.
                    if (event != null) {
                        // Maps pixels to -1..1. On a 1000 px wide view, x = 0 gives -1, x = 500
                        // gives 0 and x = 1000 gives 1. Y is flipped, so the top edge is 1.
                        final float normalizedX = (event.getX() / view.getWidth()) * 2 - 1;
                        final float normalizedY = -((event.getY() / view.getHeight()) * 2 - 1);
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // The coordinates were copied into finals first because the
                            // MotionEvent may be reused after onTouch returns. The renderer call
                            // itself runs on the GL thread.
                            myglSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    // The reference is nulled when the game ends, so events still
                                    // in the queue then do nothing. It is read once, as the timer
                                    // thread may null it between the check and the call.
                                    RendererWrapper renderer = rendererWrapper;
                                    if (renderer != null) {
                                        renderer.handleTouchDown(normalizedX, normalizedY);
                                    }
                                }
                            });
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            myglSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    RendererWrapper renderer = rendererWrapper;
                                    if (renderer != null) {
                                        renderer.handleTouchMove(normalizedX, normalizedY);
                                    }
                                }
                            });
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            myglSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    RendererWrapper renderer = rendererWrapper;
                                    if (renderer != null) {
                                        renderer.handleTouchUp(normalizedX, normalizedY);
                                    }
                                }
                            });
                        }

                        // Every non-null event is consumed. Returning false on ACTION_DOWN would
                        // stop the MOVE and UP events of that gesture from arriving.
                        return true;
                    }
                    return false;
                }
            });

            // The timer has its own thread, separate from both the UI and GL threads. The first
            // check comes after 2 s, then one every 2 s.
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    onCheckGameStatus();
                }
            }, 2000, 2000);
        } else {
            // This is where you could create an OpenGL ES 1.x compatible
            // renderer if you wanted to support both ES 1 and ES 2. Since we're
            // not doing anything, the screen stays empty if the device doesn't
            // support OpenGL ES 2.0. If we publish on the market, we should
            // also add the following to AndroidManifest.xml:
            //
            // <uses-feature android:glEsVersion="0x00020000"
            // android:required="true" />
            //
            // This hides our app from those devices which don't support OpenGL
            // ES 2.0.
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before init, so init only overrides these with non-zero intent extras.
        if (savedInstanceState != null) {
            Log.v("test", "FullScreen ----------------------- retrieving onSaveInstance  +++");
            selectedPackageNumber = savedInstanceState.getInt("selectedPackageNumber");
            selectedLevelNumber = savedInstanceState.getInt("selectedLevelNumber");
        }

        Log.v("test", "+++ Full onCreate +++");
        init_once();
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.v("test","FullScreen -----------------------  onSaveInstance  +++");
        // Saved so that a recreated activity reopens the same package and level.
        outState.putInt("selectedPackageNumber", selectedPackageNumber);
        outState.putInt("selectedLevelNumber", selectedLevelNumber);
    }

    /*
    * Check if the game has ended
    */
    public void onCheckGameStatus() {

        // get the status of the maze
        // game is in progress - return 0
        // game won - return maze score
        int status = on_check_status();

        // 0 - game is in progress
        if (status != 0) {
            // > 0 successfully completed level
            if (status > 0) {
                // The level name is package * 100 + level, as at the level's start. For example,
                // package 2 and level 3 give "203".
                Answers.getInstance().logLevelEnd(
                        new LevelEndEvent()
                                .putLevelName("" + ((selectedPackageNumber * 100) + selectedLevelNumber))
                                .putScore(status)
                                .putSuccess(true));
            }
            // Dropping the renderer makes queued touch events and the onPause call skip it.
            rendererWrapper = null;
            finish();
        }
    }

    /*
    * Show the settings dialog box
    */

        public void ShowDialog()
        {
            // only available in the internal flavor
            if (BuildConfig.FLAVOR.equals("internal")) {
                // Grid toggle, free-text settings, speed slider and preset spinner. Nothing
                // reaches the renderer until the dialog closes.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                final CharSequence[] options = {" grid "};
                // store the checked items
                final ArrayList selectedOptions = new ArrayList();
                // toggle the grid when the item is checked or unchecked
                builder.setMultiChoiceItems(options, null, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                        // add or remove the item from the list
                        if (isChecked) {
                            selectedOptions.add(which);
                            // Only stored here. The renderer gets the value in the dismiss
                            // listener.
                            showGrid = 1;
                        } else if (selectedOptions.contains(which)) {
                            // Integer.valueOf selects remove(Object). remove(int) would remove by
                            // index instead.
                            selectedOptions.remove(Integer.valueOf(which));
                            showGrid = 0;
                        }
                    }
                });


                // Set up the input
                final EditText input = new EditText(this);
                // Starts from the renderer's current settings string.
                input.setText(rendererWrapper.getSettings());
                input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                final SeekBar seek = new SeekBar(this);

                // Range 0..100, starting from the speed chosen last time in this activity.
                seek.setMax(100);
                seek.setProgress(actorSpeed);

                builder.setIcon(android.R.drawable.btn_star_big_on);
                builder.setTitle("Settings");

                LinearLayout settingsLayout = new LinearLayout(this);
                settingsLayout.setOrientation(LinearLayout.VERTICAL);
                settingsLayout.addView(input);

                //SeekBar

                Drawable speedIconFast = getResources().getDrawable(R.drawable.move_fast);
                Drawable speedIconSlow = getResources().getDrawable(R.drawable.move_slow);

                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setWeightSum(1.0f);

                ImageView image1 = new ImageView(this);
                ImageView image2 = new ImageView(this);

                image1.setImageDrawable(speedIconFast);
                image2.setImageDrawable(speedIconSlow);

                layout.addView(image1);
                // Weight 1 out of a sum of 1 lets the bar take all the space between the two
                // icons.
                seek.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
                layout.addView(seek);
                layout.addView(image2);

                settingsLayout.addView(layout);

                String[] values = {"1", "2", "3", "4", "user"};

                final Spinner spin = new Spinner(this);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, values);
                // Specify the layout to use when the list of choices appears
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Apply the adapter to the spinner
                spin.setAdapter(adapter);

                settingsLayout.addView(spin);

                builder.setView(settingsLayout);

                seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        actorSpeed = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // "user" sends the free text. Any other choice sends the preset label as
                        // it is.
                        String settingsText = spin.getSelectedItem().toString();
                        if (settingsText.equals("user")) {
                            settingsText = input.getText().toString().trim();
                        }

                        // Runs however the dialog closes, whether by OK, back or a touch outside,
                        // so every close applies the settings.
                        rendererWrapper.setSettings(actorSpeed, showGrid, settingsText);
                    }
                });

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing fires the listener above, which applies the settings.
                        dialog.dismiss();
                    }
                });

                builder.create();
                builder.show();
            }
        }

    private boolean isProbablyEmulator()
    {
        // Guesses from the build fingerprint and model. It needs API 15 or later and is false on
        // anything older.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                && (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.v("test", "+++ Full onPostCreate +++");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("test", "+++ Full onPause +++");
        Log.v("test", "+++ called rendererWrapper.onPause +++");

        // Null once the game has ended, so only a running game is paused. Read once, as the timer
        // thread may null it between the check and the call.
        RendererWrapper renderer = rendererWrapper;
        if (renderer != null) {
            renderer.onPause();
        }

        // Null when the device lacks OpenGL ES 2.0 and init made no view.
        if (myglSurfaceView != null) {
            myglSurfaceView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("test", "+++ Full onResume +++");
        if (myglSurfaceView != null) {
            myglSurfaceView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("test", "+++ Full onDestroy +++");
        // Stops the status polling so it doesn't run on after the activity is gone. There is none
        // when the device lacks OpenGL ES 2.0.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.v("test", "+++ Full onPostResume +++");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v("test", "+++ Full onStart +++");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("test", "+++ Full onStop +++");
    }

    private Activity getActivity() {
        return this;
    }

    /**
     * Returns 0 while the game runs and a positive score on a win. Any other non-zero value ends
     * the game without logging a success.
     */
    private static native int on_check_status();

}
