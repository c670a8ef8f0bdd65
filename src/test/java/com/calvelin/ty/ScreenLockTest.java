/*
 * Checks Callservice's code lock from screen-off to unlock. It covers the delay before the lock
 * appears, the conditions that keep it from appearing, the colour and backgrounds it takes from
 * the "mymy" preferences, the reshuffle after a wrong entry, and the switch to a newly saved code.
 * setUp resets the app's state, saves CODE under "smsmcode" and creates a fresh service. Each test
 * then sends screen broadcasts and runs the main looper with idle, so that delayed work can fire.
 */
package com.calvelin.ty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

import static com.calvelin.ty.AppTestSupport.CODE;
import static com.calvelin.ty.AppTestSupport.answer;
import static com.calvelin.ty.AppTestSupport.context;
import static com.calvelin.ty.AppTestSupport.idle;
import static com.calvelin.ty.AppTestSupport.lines;
import static com.calvelin.ty.AppTestSupport.resId;
import static com.calvelin.ty.AppTestSupport.saveCode;
import static com.calvelin.ty.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen lock: Callservice locks when the screen goes off and unlocks with the code.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest {

    private SharedPreferences prefs;
    /**
     * Reassigned in theChosenPictureIsTheLockBackground after destroy, so lock() always reads the
     * current instance.
     */
    private ServiceController<Callservice> controller;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetAppState();
        // A later test deletes "smsmcode4Bis" to make the saved code missing, and relies on this
        // save being what it removes.
        saveCode("smsmcode", CODE);
        prefs = context().getSharedPreferences("mymy", Context.MODE_PRIVATE);
        controller = Robolectric.buildService(Callservice.class).create();
    }

    private View lock() {
        return ReflectionHelpers.getField(controller.get(), "lockLayout");
    }

    private static void screen(String action) {
        context().sendBroadcast(new Intent(action));
        // Lets the receiver's posted work run before the caller checks.
        idle(0);
    }

    private static String nextActivity() {
        Intent intent = shadowOf(context()).getNextStartedActivity();
        // Null when nothing was started, so tests can assert on it directly.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h740dp")
    public void screenOffLocksAfterTheDelayAndTheCodeUnlocks() throws Exception {
        // A 5000 ms delay, a yellow text colour and the selbtns ring drawable for the keys.
        prefs.edit().putInt("DELAY", 5000).putString("COLOR", "#FFEB3B").putInt("RING", R.drawable.selbtns).commit();
        screen(Intent.ACTION_SCREEN_OFF);
        // At 4900 ms the lock is still down. The next 100 ms reach the 5000 ms delay, and the lock
        // appears.
        idle(4900);
        assertFalse(Callservice.overlayShown);
        idle(100);
        assertTrue(Callservice.overlayShown);
        assertTrue(Callservice.lockShown);
        assertTrue(lock().isAttachedToWindow());
        // Raising the lock also starts lockActivity under it.
        assertEquals(lockActivity.class.getName(), nextActivity());
        TextView[] grid = lines(lock());
        assertEquals(Color.parseColor("#FFEB3B"), grid[3].getCurrentTextColor());
        assertEquals(R.drawable.selbtns, resId(lock().findViewById(R.id.bu4).getBackground()));
        // No wallpaper setting was saved, so the lock falls back to the nblue drawable.
        assertEquals(R.drawable.nblue, resId(lock().getBackground()));

        // A drawing of the lock, for a person to look at.
        Bitmap drawing = Bitmap.createBitmap(lock().getWidth(), lock().getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode and the fixed screen qualifiers give the view a real size and real
        // pixels to draw.
        lock().draw(new Canvas(drawing));
        // A path relative to the working directory. The target directory must already exist, or
        // this throws.
        FileOutputStream out = new FileOutputStream("target/lock.png");
        drawing.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // Stands in for the lockActivity the lock started, so unlock can be seen to finish it.
        Activity underLock = Robolectric.buildActivity(lockActivity.class).setup().get();
        // The grid read before the drawing still holds the current lines, so answer can compute
        // the correct taps from it.
        type(lock(), answer(grid, CODE, false));
        idle(0);
        assertFalse(Callservice.overlayShown);
        assertFalse(Callservice.lockShown);
        // Unlocking removes the view from the window and finishes the activity under it.
        assertFalse(lock().isAttachedToWindow());
        assertTrue(underLock.isFinishing());
    }

    @Test
    public void theScreenOnBeforeTheDelayAStopAMissingCodeOrACallKeepTheLockDown() {
        prefs.edit().putInt("DELAY", 7000).commit();
        screen(Intent.ACTION_SCREEN_OFF);
        idle(3000);
        screen(Intent.ACTION_SCREEN_ON);
        // The screen comes on at 3000 ms, before the 7000 ms delay. Five more seconds carry past
        // the delay, and the lock still stays down.
        idle(5000);
        assertFalse(Callservice.overlayShown);

        // With no delay, a set CHECKSTOP alone keeps the lock from appearing.
        prefs.edit().putInt("DELAY", 0).putBoolean("CHECKSTOP", true).commit();
        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(Callservice.overlayShown);

        prefs.edit().putBoolean("CHECKSTOP", false).commit();
        // A call state written straight into the static field is enough to keep the lock down.
        Callservice.currentCallState = 3;
        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(Callservice.overlayShown);

        Callservice.currentCallState = 0;
        // With this code file gone, screen-off does not lock.
        context().deleteFile("smsmcode4Bis");
        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(Callservice.overlayShown);
    }

    @Test
    public void aWrongEntryReshufflesAndANewlySavedCodeIsTheOneAskedNext() throws Exception {
        // A start whose "launchview" extra is "R" raises the lock at once, with no screen event.
        controller.withIntent(new Intent(context(), Callservice.class).putExtra("launchview", "R")).startCommand(0, 1);
        assertTrue(Callservice.overlayShown);
        TextView[] grid = lines(lock());
        // Records rows 0 and 2 before the entry, to compare them after the wrong one.
        String before = grid[0].getText() + "" + grid[2].getText();
        // A wrong entry leaves the lock up and deals new text to the rows. The same TextViews are
        // reused, so grid stays valid.
        type(lock(), answer(grid, CODE, true));
        assertTrue(Callservice.overlayShown);
        assertNotEquals(before, grid[0].getText() + "" + grid[2].getText());
        type(lock(), answer(grid, CODE, false));
        assertFalse(Callservice.overlayShown);

        int[] newCode = {8, 23, 60};
        saveCode("smsmcode", newCode);
        // Without this flag the service would have no cue to read the new code. With it, the next
        // lock asks for newCode, and the old CODE no longer unlocks.
        Callservice.needsReload = true;
        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(Callservice.overlayShown);
        // Typed against the same grid. The old code must fail here before the new one is tried.
        type(lock(), answer(grid, CODE, false));
        type(lock(), answer(grid, newCode, false));
        assertFalse(Callservice.overlayShown);
    }

    @Test
    public void theChosenPictureIsTheLockBackground() throws Exception {
        // Writes a 10x20 picture as SmsmBackground.png in the app's private files.
        FileOutputStream out = context().openFileOutput("SmsmBackground.png", Context.MODE_PRIVATE);
        Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Any wallppr value other than "w" makes the lock use the stored picture, whatever the
        // path says.
        prefs.edit().putString("wallppr", "/sdcard/holiday.png").commit();
        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(lock().getBackground() instanceof android.graphics.drawable.BitmapDrawable);

        // Destroyed and rebuilt so that a fresh instance sets up its background from the new
        // settings.
        controller.destroy();
        // "w" selects a bundled background, chosen by the resource name in nameOfbkgrnd.
        prefs.edit().putString("wallppr", "w").putString("nameOfbkgrnd", "grnpik").commit();
        controller = Robolectric.buildService(Callservice.class).create();
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(R.drawable.grnpik, resId(lock().getBackground()));
    }
}
