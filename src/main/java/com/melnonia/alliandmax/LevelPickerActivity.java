package com.melnonia.alliandmax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LevelStartEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

/**
 * Shows the levels of one package as a grid and opens FullscreenActivity for the chosen one. The
 * grid is rebuilt on every resume, so statuses reflect levels just played.
 */
public class LevelPickerActivity extends AppCompatActivity
{
    // adapter data for level image gridview
    private String[] mTextArray;
    private Activity mActivity;
    private AdView mAdView;
    private RendererWrapper rendererWrapper = null;
    private int selectedPackageNumber;

    protected void init() {

        // Get a reference to the context
        mActivity = this;

        // Kept across resumes. Only the first init creates the wrapper.
        if (rendererWrapper == null) {
            Log.v("test", "rendererwrapper was null, rebuilding");
            rendererWrapper = new RendererWrapper(this);
        }
        // get run time database location
        String originalDatabasePath, databasePath;

        // create the sqlite database if it doesn't exist yet
        String databaseName = String.format("%s.db", Constants.database);
        originalDatabasePath = getApplicationContext().getDatabasePath(databaseName).toString();
        databasePath = getApplicationContext().getFilesDir().toString();
        rendererWrapper.ni_createDatabaseIfNotExists(originalDatabasePath, databasePath, "x", "x", "x", "x");

        if (!Fabric.isInitialized()) {
            Fabric.with(this, new Crashlytics());
            Log.v("test", "+++ Fabric wasn't initialized in FSA +++");
        }

        // Setup main activity

        setContentView(R.layout.activity_level_picker);

        // Ads are only requested in the free flavor, and only when the layout has an AdView.
        if (BuildConfig.FLAVOR.equals("free")) {
            // Look up the AdView as a resource and load a request.
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            if (mAdView != null) {
                mAdView.loadAd(adRequest);
            }
        }

        //set the package name in the header
        Intent intent = getIntent();

        // The intent value always replaces the one restored in onCreate. A missing extra gives 0,
        // which becomes package 1.
        selectedPackageNumber = intent.getIntExtra("package", 0);
        // if selectedPackageNumber is 0, then set to default package 1
        if (selectedPackageNumber == 0) {
            Log.v("test", "selectedPackageNumber was 0, setting to 1");
            selectedPackageNumber = 1;
        }

        TextView packageTextView = findViewById(R.id.packageTextView);
        if (packageTextView != null) {
            // Package 1 shows a blank header, other packages their number.
            String packageText = (selectedPackageNumber == 1) ? " " :  String.valueOf(selectedPackageNumber);
            packageTextView.setText(packageText);
        }

        // create the array of levels images
        GridView gridview = findViewById(R.id.gridView);
        // Retrieve the number of levels in this package
        int numberOfLevelsInPackage = rendererWrapper.ni_getNumberOfLevels(selectedPackageNumber);
        Log.v("crash", "numberOfLevelsInPackage=" + numberOfLevelsInPackage);
        // -1 means the count could not be read, and six levels are shown instead.
        if (numberOfLevelsInPackage == -1) {
            // in case of error just make it 6
            numberOfLevelsInPackage = 6;
        }

        // One extra slot after the levels holds the back entry.
        mTextArray = new String[numberOfLevelsInPackage + 1];
        int i = 0;
        boolean activeLevelMarkerSet = false;
        // Each entry is the status digits followed by the 1-based level number. For example,
        // status 1 for level 3 gives "13". Only the first '0' stays active. Later ones become "2",
        // which shows locked and can't be opened.
        for (; i < numberOfLevelsInPackage; i++) {
            // determine the status of this level (complete, active, locked)
            String status = String.valueOf(rendererWrapper.ni_getMazeStatus(selectedPackageNumber, i + 1));

            // since we only want one level to appear active, if the status is 0 (active) make sure we don't have more than one active level
            if (status.charAt(0) == '0') {
                // is this the first level set to active?
                if (activeLevelMarkerSet) {
                    // this level should not be marked active so change status to locked
                    status = "2";
                } else {
                    // this is the first level that is marked active
                    activeLevelMarkerSet = true;
                }
            }

            // append the level number to the status
            mTextArray[i] = status + String.valueOf(i + 1);
        }

        // Both branches add the same back entry, so it is present whether or not a level is
        // active.
        if (!activeLevelMarkerSet) {
            // no active element was set, still add the back button
            mTextArray[i] = "$ ";
        } else {
            // back button
            mTextArray[i] = "$ ";
        }

        gridview.setAdapter(new LevelImageAdapter(this, mTextArray));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // '$' closes this screen and returns to the previous one.
                if (mTextArray[position].charAt(0) == '$')
                {
                    Log.v("test", "+++ return  +++");
                    mActivity.finish();
                }
                else // disable locked levels
                {
                    // Status '2' entries do nothing. position + 1 is the level number shown on the
                    // tile.
                    if (mTextArray[position].charAt(0) != '2') {
                        Intent intent = new Intent(mActivity, FullscreenActivity.class);
                        intent.putExtra("package", selectedPackageNumber);
                        intent.putExtra("level", position + 1);
                        mActivity.startActivity(intent);

                        // The name is package * 100 + position + 1. For example, package 1 and the
                        // first tile give "101".
                        Answers.getInstance().logLevelStart(new LevelStartEvent().putLevelName("" + ((selectedPackageNumber * 100) + position + 1)));
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("test", "+++ Level onCreate +++");

        if (savedInstanceState != null) {
            Log.v("test", "LevelPicker -----------------------retrieving onSaveInstance  +++");
            // init later replaces this with the intent's package, or with 1.
            selectedPackageNumber = savedInstanceState.getInt("selectedPackageNumber");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedPackageNumber", selectedPackageNumber);
        Log.v("test", "LevelPicker -----------------------onSaveInstance  +++");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("test", "+++ Level onResume +++");
        // init runs on every resume. The content view, ads, adapter and database check are redone
        // each time.
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("test", "+++ Level onPause +++");
        // Each resume inflates and loads a new ad view, so the one it made is released here.
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.v("test", "+++ Level onPostResume +++");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("test", "+++ Level onDestroy +++");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v("test", "+++ Level onStart +++");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("test", "+++ Level onStop +++");
    }
}
