/*
 * Every subclass runs under Robolectric. Before each test the device reports OpenGL ES 2.0 support
 * and the recorded analytics events are cleared. The helpers find a picker's grid by
 * R.id.gridView, and idle runs only work already due on the main looper, without moving its clock.
 */
package com.melnonia.alliandmax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the tests share: one sandbox, a device with OpenGL ES 2.0, and reading the pickers' tiles. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x20000 means 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // Answers.getInstance() is one static object for the whole JVM, so without this a test
        // would see earlier tests' events at events.get(0).
        Answers.getInstance().events.clear();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each tile of a picker as its image's name and its text, e.g. "grassplaying 1". */
    protected static List<String> tiles(Activity picker) {
        GridView grid = picker.findViewById(R.id.gridView);
        ListAdapter adapter = grid.getAdapter();
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tile = (TextView) adapter.getView(i, null, grid);
            int image = shadowOf(tile.getBackground()).getCreatedFromResId();
            // trim drops the space when a tile has no text: an image named back with empty text
            // gives "back".
            tiles.add((picker.getResources().getResourceEntryName(image) + " " + tile.getText()).trim());
        }
        return tiles;
    }

    protected static void click(Activity picker, int position) {
        GridView grid = picker.findViewById(R.id.gridView);
        // Only the position matters here; the listener gets a null view and id 0.
        grid.performItemClick(null, position, 0);
    }
}
