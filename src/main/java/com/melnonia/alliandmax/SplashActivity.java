/*
 * Shows the splash screen while the app starts up: it sets up Crashlytics, mobile ads and a
 * native-backed database, collects device and version details, and starts up to two JSON requests.
 * The server-GMT request always runs, and the UID request runs only when no UID is stored locally.
 * itsNumberOfAsyncCallsToWaitFor counts the pending requests, and each completion handler lowers
 * it. After 2000ms the splash moves on if the count is zero; otherwise the 5000ms timer moves on
 * regardless. Moving on logs the UID, reports a "Game Started" event, then opens
 * PackagePickerActivity and finishes.
 */
package com.melnonia.alliandmax;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends AppCompatActivity
{
    protected int itsNumberOfAsyncCallsCompleted = 0;
    /**
     * Pending request count; it is read only by the 2000ms check, so the 5000ms path proceeds even
     * while it is above zero.
     */
    protected int itsNumberOfAsyncCallsToWaitFor;
    protected String itsUID;
    private RendererWrapper rendererWrapper;
    private String itsDeviceName;
    private String itsScreenResolution;
    private String itsVersionName;
    private String itsVersionBuildDate;
    /**
     * Value returned by ni_createDatabaseIfNotExists, passed on unchanged as the "DBcreated" event
     * attribute.
     */
    private int itsDBCreated;
    private int itsDaysSinceInstall;
    /**
     * Taken from System.nanoTime() in onCreate so onKeyMetric can report how long the splash
     * lasted.
     */
    private long startTime;
    // set when the short (2000ms) splash delay has already moved on to the
    // next activity because no async calls were pending; the long (5000ms)
    // timeout then does nothing.
    private boolean splash_can_close= false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.v("test", "+++ Splash onCreate +++");

        // The clock starts before the SDK and database setup, so the reported start time includes
        // that work.
        startTime = System.nanoTime();
        splash_can_close = false;
        Fabric.with(this, new Crashlytics());
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        rendererWrapper = new RendererWrapper(this);

        String databaseName = String.format("%s.db", Constants.database);
        String databasePath = getApplicationContext().getDatabasePath(databaseName).toString();
        String filesDir = getApplicationContext().getFilesDir().toString();

        Context context = this.getApplicationContext();
        itsDeviceName = getDeviceName();
        itsScreenResolution = getScreenResolution(context);
        itsVersionName = getVersionName(context);
        itsVersionBuildDate = getVersionBuildDate(context);
        // The device, screen and version strings are gathered first because they are handed to the
        // native database setup.
        itsDBCreated = rendererWrapper.ni_createDatabaseIfNotExists(databasePath, filesDir, itsDeviceName,
                itsScreenResolution, itsVersionName, itsVersionBuildDate);

        // try to load the uid stored locally. If none is found, it is
        // requested from the server further down.
        String uid = rendererWrapper.ni_getUID();

        // Both timers are posted to this thread's looper, so neither can fire before onCreate
        // returns and the counting below is complete.
        itsNumberOfAsyncCallsToWaitFor = 0;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                onSplashTaskFinished("splash");
            }
        }, 5000L);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                onSplashTaskFinished("splash-elapsed");
            }
        }, 2000L);

        int request_num = 1211;
        String host = Constants.server;
        String scheme = Constants.protocol;
        // request_num is sent as the "version" query parameter of the UID request.
        String url = String.format("%s://%s/uid.php?version=%s", scheme, host, request_num);
        String gmtUrl = String.format("%s://%s/servergmt.php", scheme, host);

        // each pending async call is counted; its completion handler
        // decrements the counter again.
        itsNumberOfAsyncCallsToWaitFor++;
        SimpleJSONRequestTask gmtTask = new SimpleJSONRequestTask(this, "gmt", "gmt");
        gmtTask.execute(gmtUrl);

        // if we didn't get the uid from the env, then we need to go out to the server to obtain it.
        itsUID = uid;
        if (uid.equals(""))
        {
            // Interim value in case the timeout moves on before the server replies;
            // numberOfDaysInstalled then returns -1 for it.
            itsUID = "nobody";
            itsNumberOfAsyncCallsToWaitFor++;
            SimpleJSONRequestTask uidTask = new SimpleJSONRequestTask(this, "uid", "uid");
            uidTask.execute(url);
        }
    }

    /**
     * The server value "NORESULT" is treated as no UID and mapped to "nobody". Any other value is
     * saved through the native wrapper with the literal strings "name" and "email".
     */
    protected void onUIDTaskFinished(String uid)
    {
        itsUID = uid;
        if (!uid.equals("NORESULT"))
        {
            // rendererWrapper is set to null once the splash moves on, so a reply that arrives
            // later is not saved.
            if (rendererWrapper != null)
            {
                rendererWrapper.ni_setUID(uid, "name", "email");
            }
        }
        else
        {
            itsUID = "nobody";
        }
        // The count is lowered in both branches, so a failed lookup still lets the 2000ms check
        // proceed.
        --itsNumberOfAsyncCallsToWaitFor;
    }

    protected void onGMTTaskFinished(String result)
    {
        --itsNumberOfAsyncCallsToWaitFor;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: manufacturer "acme" with model "acme x1" gives "Acme X1",
        // while model "x1" gives "Acme x1", because the model is left uncapitalized in that
        // branch.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    // upper-cases the first letter of every whitespace-separated word
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        StringBuilder builder = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : chars) {
            if (capitalizeNext && Character.isLetter(c)) {
                builder.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                builder.append(c);
            }
        }
        return builder.toString();
    }

    // this assumes it is being called from a valid device with a real
    // UID. If it's not, then the length will be wrong, and the results
    // will be ridiculous. In fact, if there is something wrong with the
    // UID, it might crash also.
    private long numberOfDaysInstalled(String uid)
    {
        // Returns -1 when no real UID is known, and the caller casts the result to int.
        if (uid.equals("nobody") || uid.length() < 16) {
            return -1L;
        }
        // Characters 4–5, 8–9 and 14–15 are joined after "20" to form a yyyyMMdd date. The result
        // is whole days from that date to now, truncated by TimeUnit.
        String yearString = uid.substring(4, 6);
        String monthString = uid.substring(8, 10);
        String dayString = uid.substring(14, 16);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date firstDate = null;
        try {
            String dateString = "20" + yearString + monthString + dayString;
            firstDate = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date secondDate = new Date();
        long diff = secondDate.getTime() - firstDate.getTime();
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    private static String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Formatted as width "x" height in pixels, for example "1080x1920".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    private static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // "?" is reported as the version when the package cannot be found.
            return "?";
        }
        return info.versionName;
    }

    private static String getVersionBuildDate(Context context) {
        return BuildConfig.BUILD_TIME;
    }

    /**
     * Both timers call this method with different tags. The flag makes sure only one of them
     * launches the next activity, since the 5000ms callback still runs after finish().
     */
    protected void onSplashTaskFinished(String callingTag)
    {
        if (callingTag.equals("splash-elapsed"))
        {
            // async calls still pending: leave it to the long timeout.
            if (itsNumberOfAsyncCallsToWaitFor > 0)
            {
                return;
            }
            else
            {
                // they are all done, so we are ready to roll with the splash
                splash_can_close = true;
            }
        }

        if (callingTag.equals("splash"))
        {
            // the short delay already moved on, nothing left to do.
            if (splash_can_close)
            {
                return;
            }
        }

        rendererWrapper = null;

        // The UID is read here rather than in onCreate so that a reply arriving before the timeout
        // is included.
        Intent intent = new Intent(this, PackagePickerActivity.class);
        logUser(itsUID);
        itsDaysSinceInstall = (int) numberOfDaysInstalled(itsUID);
        onKeyMetric(itsUID, itsDeviceName, itsScreenResolution, itsVersionName,
                itsDBCreated, itsVersionBuildDate, itsDaysSinceInstall);
        startActivity(intent);
        finish();
    }

    private void logUser(String uid) {
        Crashlytics.setUserIdentifier(uid);
    }

    public void onKeyMetric(String userId,
                            String device,
                            String screen,
                            String version,
                            int DBCreated,
                            String versionBuildDate,
                            int daysSinceInstall) {
        // "Start" is reported in whole seconds through integer division, so 2.7s is sent as 2.
        long nanoElapsed = System.nanoTime() - startTime;
        Answers.getInstance().logCustom(new CustomEvent("Game Started")
                .putCustomAttribute("UserID", userId)
                .putCustomAttribute("Device", device)
                .putCustomAttribute("Screen", screen)
                .putCustomAttribute("Version", version)
                .putCustomAttribute("VersionDate", versionBuildDate)
                .putCustomAttribute("DBcreated", DBCreated)
                .putCustomAttribute("daysSinceInstall", daysSinceInstall)
                .putCustomAttribute("Start", nanoElapsed/1000000000));
    }

    /**
     * These lifecycle overrides only call super and log the callback name under the tag "test".
     */
    @Override
    protected void onPause() {
        super.onPause();

        Log.v("test", "+++ Splash onPause +++");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.v("test", "+++ Splash onResume +++");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        Log.v("test", "+++ Splash onPostResume +++");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.v("test", "+++ Splash onDestroy +++");
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.v("test", "+++ Splash onStart +++");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.v("test", "+++ Splash onStop +++");
    }
}
