/*
 * Opens each picker directly and reads its tiles. The tile image names carry the state, such as
 * grassplaying for the open package and allilocked for a locked level. Clicking a tile that is not
 * open starts nothing, while the open one starts the next screen with its numbers as extras.
 */
package com.melnonia.alliandmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class PickerTest extends AppTest {
    @Test
    public void packagePickerShowsPackagesFromTheDatabaseAndOpensThePlayableOnes() {
        PackagePickerActivity picker = Robolectric.buildActivity(PackagePickerActivity.class).setup().get();
        assertEquals(Arrays.asList("grassplaying 1", "grass 2", "grass 3"), tiles(picker));

        ShadowActivity shadow = shadowOf(picker);
        click(picker, 1);
        // grass 2 is not the playing package, so clicking it starts nothing.
        assertNull(shadow.getNextStartedActivity());
        click(picker, 0);
        Intent levels = shadow.getNextStartedActivity();
        assertEquals(LevelPickerActivity.class.getName(), levels.getComponent().getClassName());
        // Packages count from 1, so the default 0 would mean the extra is missing.
        assertEquals(1, levels.getIntExtra("package", 0));
    }

    @Test
    public void levelPickerShowsTheLevelsOfItsPackageAndOpensTheActiveOne() {
        Intent intent = new Intent(context, LevelPickerActivity.class).putExtra("package", 2);
        LevelPickerActivity picker = Robolectric.buildActivity(LevelPickerActivity.class, intent).setup().get();
        // The header shows the package number from the extra.
        assertEquals("2", ((TextView) picker.findViewById(R.id.packageTextView)).getText().toString());
        assertEquals(Arrays.asList("alli 1", "allilocked 2", "allilocked 3", "back"), tiles(picker));

        ShadowActivity shadow = shadowOf(picker);
        click(picker, 1);
        assertNull(shadow.getNextStartedActivity());
        click(picker, 0);
        Intent game = shadow.getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra("package", 0));
        assertEquals(1, game.getIntExtra("level", 0));
        // Package 2, level 1 is logged as levelName 201, just as package 1, level 3 is 103 in
        // PlayTest.
        assertEquals("Level Start {levelName=201}", Answers.getInstance().events.get(0).toString());

        // Position 3 is the back tile, which finishes the picker instead of starting a screen.
        click(picker, 3);
        assertTrue(picker.isFinishing());
    }
}
