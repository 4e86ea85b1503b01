package com.melnonia.alliandmax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

/**
 * Lists the game packages in a grid. The whole screen is rebuilt in onResume, so the labels show
 * current progress after returning from a level.
 */
public class PackagePickerActivity extends AppCompatActivity  {

    private Activity mActivity;
    private String[] mTextArray;
    private AdView mAdView;

    private RendererWrapper rendererWrapper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      Log.v("test", "+++ Package onCreate +++");
    }

    @Override
    protected void onPause()
    {
      super.onPause();
      Log.v("test", "+++ Package onPause +++");
      // Each resume inflates and loads a new ad view, so the one it made is released here.
      if (mAdView != null) {
          mAdView.destroy();
      }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivity = this;

        Log.v("test", "+++ Package onResume +++");
        // Created once per activity instance and reused on later resumes. Its constructor passes
        // the asset manager to native code, and no GL surface is needed.
        if (rendererWrapper == null) {
            Log.v("crash", "rendererWrapper=null");
            rendererWrapper = new RendererWrapper(this);
        }

        // Resolves to "alliandmax.db" inside the app's database directory.
        String databaseName = String.format("%s.db", Constants.database);
        String databasePath = getApplicationContext().getDatabasePath(databaseName).toString();
        String externalFilesDirPath = getApplicationContext().getFilesDir().toString();

        // This runs on every resume, so it must work whether or not the database already exists.
        rendererWrapper.ni_createDatabaseIfNotExists(databasePath, externalFilesDirPath, "x", "x","x", "x");

        if (!Fabric.isInitialized()) {
            Fabric.with(this, new Crashlytics());
            Log.v("test", "+++ Fabric wasn't initialized in FSA +++");
        }

        // Because the layout is set again on every resume, all views and listeners below are
        // recreated each time.
        setContentView(R.layout.activity_pack_picker);

        final boolean isFree = BuildConfig.FLAVOR.equals("free");

        if (isFree) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            if(mAdView != null){
              mAdView.loadAd(adRequest);
            }
        }

        GridView gridview = findViewById(R.id.gridView);

      int numberOfPackagesInDatabase = rendererWrapper.ni_getNumberOfPackages();

        if (numberOfPackagesInDatabase <= 0) {
          int retriedNumberOfPackages = rendererWrapper.ni_getNumberOfPackages();
          Log.v("crash", "numberOfPackagesInDatabase=" + numberOfPackagesInDatabase);
          Log.v("crash", "numberOfPackagesInDatabase (via ni_getNumberOfPackages)=" + retriedNumberOfPackages);
            // we (temporarily?) have a problem - typically a crash in native which will also result in a db not found error
            // but we still have to show the package chooser so set 8 packages for now
          numberOfPackagesInDatabase = 8; // just default for now

        }

        Log.v("crash", "numberOfPackagesInDatabase (after hard value)=" + numberOfPackagesInDatabase);
        final int nbOfPacks = numberOfPackagesInDatabase;

        // mTextArray will hold label for all packages to be displayed in this activity
        // cf. PackageImageAdapter usage
        mTextArray = new String[nbOfPacks];

        boolean currentPackDone = true;


        // Package ids are 1-based and stored in slot i-1. A package reporting zero levels skips
        // the inner loop, so it counts as finished.
        for (int i = 1; i <= nbOfPacks; i++) {

            int nblevels = rendererWrapper.ni_getNumberOfLevels(i);
            Log.v("crash", "nblevels=" + nblevels);
            currentPackDone = true;

            for (int l = 1; l <= nblevels; l++) {
                if (rendererWrapper.ni_getMazeStatus(i,l) == 0) {
                    currentPackDone = false;
                    break;
                }
            }

          //noinspection StringConcatenationMissingWhitespace
        mTextArray[i-1] =  (currentPackDone?"F":"0") + String.valueOf(i);// add F for a package finished else 0 package is not (yet) unlocked, F package is completed (passed)
        }

        // find the next package by going through mTextArray and find the first package not yet unlocked
      int i = 0;
        // Only the first "0" label becomes "P" (playable). Afterwards i is that package's index,
        // or nbOfPacks if every package is finished. Example: F1,F2,03,04 becomes F1,F2,P3,04 with
        // i=2.
        while(i<nbOfPacks) {
            if(mTextArray[i].startsWith("0")) {
              mTextArray[i] = "P" + String.valueOf(i+1);
                   // (i+1) for first package 0 is displayed
                    // next step is to start at that level
                break;
            }
          i = i+1;
        }

        // if you have finish 2 packs or more show the rate
        final boolean shouldShowRTA = i >= 2;

        // i equals the number of finished packages before the first unfinished one, so the rate
        // prompt needs at least two. In the free flavor it waits until the ad has loaded.
        // Otherwise it is shown right away.
        if (isFree) {
            mAdView.setAdListener(new AdListener(){
                    @Override
                    public void onAdLoaded() {
                      if (shouldShowRTA) {
                        RateThisApp.onCreate(mActivity);
                        Log.v("alliandmax", "launchcount="+RateThisApp.getLaunchCount(mActivity));
                        RateThisApp.showRateDialogIfNeeded(mActivity);
                     }
                   }
            });
        } else {
            if (shouldShowRTA) {
              RateThisApp.onCreate(mActivity);
                  Log.v("alliandmax", "launchcount=" + RateThisApp.getLaunchCount(mActivity));
                  RateThisApp.showRateDialogIfNeeded(mActivity);
            }
        }

        // The adapter reads only these labels. The leading letter (F, P or 0) marks each package's
        // state.
        gridview.setAdapter(new PackageImageAdapter(this, mTextArray));


        // "F" and "P" packages open the level picker. Only "0" packages are locked.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // packages labelled 0 are not unlocked yet and cannot be opened
                if (mTextArray[position].charAt(0) != '0') {

                    Intent i = new Intent(mActivity, LevelPickerActivity.class);
                    //position starts with 0 for the first package
                    i.putExtra("package", position + 1);
                    startActivity(i);

                }
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.v("alliandmax", "+++ Package onPostResume +++");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("alliandmax", "+++ Package onDestroy +++");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.v("test", "+++ Package onStart +++");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.v("test", "+++ Package onStop +++");
    }

}
