/*
 * Drives RateThisApp through a real PackagePickerActivity: resume pauses and resumes the picker,
 * idling the main looper each time, and returns Robolectric's latest alert dialog. Finished
 * packages are set by writing the app's database directly.
 */
package com.melnonia.alliandmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class RateThisAppTest extends AppTest {
    private static AlertDialog resume(ActivityController<PackagePickerActivity> picker, int times) {
        for (int i = 0; i < times; i++) {
            picker.pause().resume();
            idle(); // the ad loads
        }
        // Returns the latest dialog shown in this test, so getting the same object again means no
        // new prompt appeared.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A package picker, resumed three times with less than two finished packages, then with two. */
    private ActivityController<PackagePickerActivity> pickerWithTwoFinishedPackages() {
        ActivityController<PackagePickerActivity> picker = Robolectric.buildActivity(PackagePickerActivity.class).setup();
        assertNull(resume(picker, 3));
        // Flags 0 is SQLiteDatabase.OPEN_READWRITE, opened on the app's own database file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("alliandmax.db").getPath(), null, 0);
        // Status 1 on every level of packages 1 and 2 counts as two finished packages.
        db.execSQL("UPDATE level SET status = 1 WHERE package <= 2");
        db.close();
        assertNull(resume(picker, 2));
        return picker;
    }

    @Test
    public void withTwoFinishedPackagesThePromptShowsAfterSomeLaunchesUntilDeclined() {
        ActivityController<PackagePickerActivity> picker = pickerWithTwoFinishedPackages();
        AlertDialog prompt = resume(picker, 1);
        assertNotNull(prompt);
        // The prompt came at launch count 3.
        assertEquals(3, RateThisApp.getLaunchCount(picker.get()));

        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // No, thanks stored the opt-out, so three more resumes show no new dialog.
        assertEquals(prompt, resume(picker, 3));
    }

    @Test
    public void laterAsksAgainAfterMoreLaunches() {
        ActivityController<PackagePickerActivity> picker = pickerWithTwoFinishedPackages();
        AlertDialog prompt = resume(picker, 1);
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // Later at count 3 stored askAt 6, so two more resumes bring no new prompt and the third
        // brings one.
        assertEquals(prompt, resume(picker, 2));
        assertNotEquals(prompt, resume(picker, 1));
    }
}
