/*
 * Runs the game screen with no real GL surface. The test makes its own RendererWrapper, hands it
 * the surface-created and size calls, and draws frames itself through onDrawFrame. Touches go to
 * the GLSurfaceView and are awaited through queueEvent. A level ends when the screen's status poll
 * finishes the activity, which ends() watches for. game, view and renderer always describe the one
 * open screen: open closes any earlier one, and @After closes the last.
 */
package com.melnonia.alliandmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.AnswersEvent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PlayTest extends AppTest {
    /** The levels of package 1 (mazes of 7 x 5 cells): the cells to touch in turn, from start to goal. */
    private static final int[][][] ROUTES = {
            {{3, 1}, {3, 3}, {1, 3}, {1, 5}},
            {{1, 5}, {3, 5}, {3, 1}},
            {{1, 5}, {3, 5}, {3, 3}},
    };

    /**
     * Null while no screen is open; close() relies on this.
     */
    private ActivityController<FullscreenActivity> game;
    private GLSurfaceView view;
    private RendererWrapper renderer;

    /** Opens the game screen; the GL thread gets no surface here, so the test calls the renderer. */
    private void open(Intent intent) {
        close();
        game = Robolectric.buildActivity(FullscreenActivity.class, intent).setup();
        // The first child of the content view must be the GLSurfaceView, or this cast throws.
        view = (GLSurfaceView) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        renderer = new RendererWrapper(game.get());
        // Null is passed for the GL objects because no GL context exists.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
    }

    private void open(int level) {
        open(new Intent(context, FullscreenActivity.class).putExtra("package", 1).putExtra("level", level));
    }

    /** Touches the view at a part of its width and height and waits for the GL thread to take it. */
    private void tap(float x, float y) throws InterruptedException {
        // Fractions become pixels: 0.5 on a view 400 wide gives x 200.
        x *= view.getWidth();
        y *= view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        CountDownLatch taken = new CountDownLatch(1);
        // GLSurfaceView runs queued events in order on its GL thread, so the latch opens only
        // after anything the touch queued before it. The assert fails after 5 s.
        view.queueEvent(taken::countDown);
        assertTrue(taken.await(5, TimeUnit.SECONDS));
    }

    /** Touches a cell of the maze, then draws frames. */
    private void touch(int[] cell, int frames) throws InterruptedException {
        // A cell is {row, column} in a grid of 7 columns and 5 rows, with the maze spanning 0.1 to
        // 1.0 of the height. Example: {3, 1} gives x = 1.5 / 7 ≈ 0.21 and y = (0.2 + 3.5 × 1.8 /
        // 5) / 2 = 0.73.
        tap((cell[1] + 0.5f) / 7, (0.2f + (cell[0] + 0.5f) * 1.8f / 5) / 2);
        for (int i = 0; i < frames; i++) {
            renderer.onDrawFrame(null);
        }
    }

    private void play(int[][] route) throws InterruptedException {
        for (int[] cell : route) {
            // Each cell gets 8 frames before the next one is touched.
            touch(cell, 8);
        }
    }

    /** Whether the status poll closes the screen within a few seconds; the screen is gone after. */
    private boolean ends() throws InterruptedException {
        // Sleeps up to 50 times for 100 ms, 5 s of real time. The main looper's clock is not moved
        // here.
        for (int i = 0; i < 50 && !game.get().isFinishing(); i++) {
            Thread.sleep(100);
        }
        boolean ended = game.get().isFinishing();
        // The screen is closed whether or not it ended, so the next open starts with no screen.
        close();
        return ended;
    }

    /** Destroys the game screen, which stops its status poll. */
    @After
    public void close() {
        // The null check lets close run from open, ends and @After in any order.
        if (game != null) {
            game.pause().stop().destroy();
            game = null;
        }
    }

    @Test
    public void reachingTheGoalCompletesTheLevelAndEveryLevelThePackage() throws Exception {
        // One level picker for package 1 serves all three levels; level n is its tile at position
        // n − 1.
        ActivityController<LevelPickerActivity> levels = Robolectric.buildActivity(LevelPickerActivity.class,
                new Intent(context, LevelPickerActivity.class).putExtra("package", 1)).setup();
        for (int level = 1; level <= 3; level++) {
            click(levels.get(), level - 1);
            // If the click started nothing, this intent is null and open fails.
            open(shadowOf(levels.get()).getNextStartedActivity());
            play(ROUTES[level - 1]);
            assertTrue(ends());
            List<AnswersEvent<?>> events = Answers.getInstance().events;
            AnswersEvent<?> end = events.get(events.size() - 1);
            assertEquals("Level End", end.name);
            // Package 1's levels are logged as 101, 102 and 103.
            assertEquals("10" + level, end.attributes.get("levelName"));
            assertTrue((Integer) end.attributes.get("score") > 0);
            // After pause and resume, the tiles show level 1 done, level 2 open and level 3 still
            // locked.
            levels.pause().resume();
            if (level == 1) {
                assertEquals(Arrays.asList("alliok 1", "alli 2", "allilocked 3", "back"), tiles(levels.get()));
            }
        }
        PackagePickerActivity packages = Robolectric.buildActivity(PackagePickerActivity.class).setup().get();
        // With all three levels done, package 1 shows as done and package 2 becomes the playing
        // one.
        assertEquals(Arrays.asList("grassok 1", "grassplaying 2", "grass 3"), tiles(packages));
    }

    @Test
    public void wallsBlockTheActorAndANewGameStartsAtStatusZero() throws Exception {
        open(1);
        touch(ROUTES[0][3], 20); // the goal, straight across a wall
        // Called directly so that the check runs now instead of waiting for the poll.
        game.get().onCheckGameStatus();
        assertFalse(game.get().isFinishing());
        play(ROUTES[0]);
        assertTrue(ends());

        open(1);
        // A level already completed does not end again when reopened.
        assertFalse(ends());
    }

    @Test
    public void pauseStopsTheActor() throws Exception {
        open(2);
        // Plays the first two cells of level 2's route.
        play(Arrays.copyOf(ROUTES[1], 2));
        touch(ROUTES[1][2], 1); // one step of the four to the goal
        // One frame before the pause and three after the resume make the four steps, so the 6
        // frames drawn while paused must not move the actor.
        game.pause();
        for (int i = 0; i < 6; i++) {
            renderer.onDrawFrame(null);
        }
        game.get().onCheckGameStatus();
        assertFalse(game.get().isFinishing());
        game.resume();
        touch(ROUTES[1][2], 3);
        assertTrue(ends());
    }

    /** Opens the settings from the toolbar, chooses a preset (4 is "user", with its text) and closes it. */
    private AlertDialog settings(int preset, String text) throws InterruptedException {
        // Taps the top-left corner, above the maze, which starts at 0.1 of the height.
        tap(0.02f, 0.05f);
        // Runs due main-looper work so that a dialog, if any, is shown.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is null in flavors without the settings dialog.
        if (dialog != null) {
            ViewGroup content = (ViewGroup) shadowOf(dialog).getView();
            // The text box, child 0, starts with the renderer's current settings; child 2 is the
            // preset spinner.
            assertEquals(renderer.getSettings(), ((EditText) content.getChildAt(0)).getText().toString());
            ((EditText) content.getChildAt(0)).setText(text);
            ((Spinner) content.getChildAt(2)).setSelection(preset);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        return dialog;
    }

    @Test
    public void theSettingsButtonOpensTheSettingsInTheInternalFlavor() throws Exception {
        open(1);
        if (!BuildConfig.FLAVOR.equals("internal")) {
            assertNull(settings(4, "none"));
            return;
        }
        settings(4, "typed");
        assertEquals("typed", renderer.getSettings());
        settings(1, "ignored");
        // Preset 1 ignores the typed text and sets "2".
        assertEquals("2", renderer.getSettings());
    }
}
