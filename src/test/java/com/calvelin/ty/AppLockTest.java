/*
 * Robolectric tests that drive AppLockservice through a ServiceController, then check its static
 * flags, its views and the intents the shadow context recorded. setUp saves the text colour in
 * "mymy" and saves MAIL as the only package under "myKeyFull" in "yourPrefsKey". start creates the
 * service and sends its first start command; command sends a further start command with an
 * "Applockview" mode to that same controller, so it must come after start. Keys are pressed with
 * performClick on the service's ten buttons, and answer picks the digits from the rows on screen.
 * started drains both recorded queues, so each call reports only what was started since the
 * previous call.
 */
package com.calvelin.ty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import static com.calvelin.ty.AppTestSupport.CODE;
import static com.calvelin.ty.AppTestSupport.MAIL;
import static com.calvelin.ty.AppTestSupport.MAPS;
import static com.calvelin.ty.AppTestSupport.answer;
import static com.calvelin.ty.AppTestSupport.context;
import static com.calvelin.ty.AppTestSupport.idle;
import static com.calvelin.ty.AppTestSupport.inFront;
import static com.calvelin.ty.AppTestSupport.resId;
import static com.calvelin.ty.AppTestSupport.saveCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app lock: AppLockservice covers a locked app in front with its keypad.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * The "mymy" file that the service reads; tests write settings here before they start it.
     */
    private SharedPreferences prefs;
    /**
     * Kept so that command reaches the same service instance that start created.
     */
    private ServiceController<AppLockservice> controller;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUpPhone();
        prefs = context().getSharedPreferences("mymy", Context.MODE_PRIVATE);
        prefs.edit().putString("COLOR", "#FFD600").commit();
        // Only MAIL is saved as locked, so MAPS gets covered only through a mode such as
        // phoneOnly.
        context().getSharedPreferences("yourPrefsKey", Context.MODE_PRIVATE).edit()
                .putStringSet("myKeyFull", new HashSet<>(Arrays.asList(MAIL))).commit();
    }

    private AppLockservice start() {
        controller = Robolectric.buildService(AppLockservice.class).create().startCommand(0, 1);
        return controller.get();
    }

    private void command(String mode) {
        // withIntent swaps the controller's intent, so the created service's onStartCommand sees
        // the mode under "Applockview".
        controller.withIntent(new Intent(context(), AppLockservice.class).putExtra("Applockview", mode)).startCommand(0, 2);
    }

    private static TextView[] rows(AppLockservice service) {
        // The order is pinRow1 to pinRow6, the order in which answer reads the grid.
        return new TextView[]{service.pinRow1, service.pinRow2, service.pinRow3, service.pinRow4, service.pinRow5, service.pinRow6};
    }

    private static Button[] keys(AppLockservice service) {
        // The index equals the digit, so keys(service)[d] is the key for digit d.
        return new Button[]{service.keyButton0, service.keyButton1, service.keyButton2, service.keyButton3, service.keyButton4,
                service.keyButton5, service.keyButton6, service.keyButton7, service.keyButton8, service.keyButton9};
    }

    private static void type(AppLockservice service, int[] digits) {
        for (int digit : digits) {
            keys(service)[digit].performClick();
        }
    }

    private static Intent nextActivity() {
        return shadowOf(context()).getNextStartedActivity();
    }

    private static Intent nextService() {
        return shadowOf(context()).getNextStartedService();
    }

    /**
     * The intents the app started since the last look, by class name.
     */
    private static HashSet<String> started() {
        HashSet<String> names = new HashSet<>();
        Intent intent;
        while ((intent = nextActivity()) != null) {
            // An implicit intent has no component, so its action is recorded instead.
            names.add(intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction());
        }
        while ((intent = nextService()) != null) {
            // A service is recorded with its "launchview" extra, so ".Callservice:R" marks a
            // request to raise the screen lock.
            names.add(intent.getComponent().getShortClassName() + ":" + intent.getStringExtra("launchview"));
        }
        return names;
    }

    @Test
    public void aLockedAppInFrontIsCoveredUntilItsCodeIsTypedAndStaysOpenUntilReset() {
        inFront(MAIL);
        AppLockservice service = start();
        idle(0);
        assertTrue(AppLockservice.overlayAdded);
        assertTrue(service.backgroundLayout.isAttachedToWindow());
        assertTrue(started().contains(".lockAppActivity"));
        // No "nameOfbkgrnd" is saved, so the bundled default nblue is expected.
        assertEquals(R.drawable.nblue, resId(service.backgroundLayout.getBackground()));
        for (TextView row : rows(service)) {
            // Stripping spaces and line breaks leaves nine digits per row, 54 across the six rows.
            assertEquals(9, row.getText().toString().replaceAll("\\s", "").length());
            assertEquals(Color.parseColor("#FFD600"), row.getCurrentTextColor());
        }
        assertEquals(Color.parseColor("#FFD600"), service.keyButton7.getCurrentTextColor());

        // The lock activity is built before typing, so the test can see it finish once the right
        // code goes in.
        Activity lockScreen = Robolectric.buildActivity(lockAppActivity.class).setup().get();
        // Passing false asks answer for the right digits; the wrong-entry test passes true.
        type(service, answer(rows(service), CODE, false));
        idle(0);
        assertFalse(AppLockservice.overlayAdded);
        assertTrue(lockScreen.isFinishing());

        // The unlocked app stays uncovered after 1000 more ms; only the "reset" command covers it
        // again.
        idle(1000);
        assertFalse(AppLockservice.overlayAdded);
        command("reset");
        idle(500);
        assertTrue(AppLockservice.overlayAdded);
    }

    @Test
    public void theAppCodeIsAskedOnceItIsSelected() throws Exception {
        int[] appCode = {0, 30, 74};
        saveCode("smsmAppcode", appCode);
        prefs.edit().putBoolean("isAppcodeSelcted", true).commit();
        // Set so the service reads the code files again and picks up the app code at positions 0,
        // 30 and 74.
        AppLockservice.needsReload = true;
        inFront(MAIL);
        AppLockservice service = start();
        idle(0);
        type(service, answer(rows(service), appCode, false));
        assertFalse(AppLockservice.overlayAdded);
    }

    @Test
    public void wrongEntriesDisableTheKeysForANewGridAndTheThirdInARowBlocksFor30Seconds() {
        inFront(MAIL);
        AppLockservice service = start();
        idle(0);
        String grid = service.pinRow1.getText().toString();
        type(service, answer(rows(service), CODE, true));
        // A wrong entry disables the keys at once, and they come back 500 ms later with a new
        // grid.
        assertFalse(service.keyButton5.isEnabled());
        idle(500);
        assertTrue(service.keyButton5.isEnabled());
        assertTrue(AppLockservice.overlayAdded);
        // Fails only if rows 1 and 3 both match the old first row, so a new grid that repeats one
        // row text by chance still passes.
        assertFalse(grid.equals(service.pinRow1.getText().toString()) && grid.equals(service.pinRow3.getText().toString()));

        type(service, answer(rows(service), CODE, true));
        idle(500);
        type(service, answer(rows(service), CODE, true));
        // The third wrong entry in a row shows the block message at once, with no wait in between.
        assertTrue(service.blockMessageView.isAttachedToWindow());
        assertEquals(service.getString(R.string.block_exp), service.blockMessageView.getText().toString());
        // The block lasts 30 s: the message is still up after 29000 ms and gone after 30500.
        idle(29000);
        assertTrue(service.blockMessageView.isAttachedToWindow());
        idle(1500);
        assertFalse(service.blockMessageView.isAttachedToWindow());
    }

    @Test
    public void theBackgroundIsTheBundledOneByNameOrTheSavedPictureAfterUpdateBackground() throws Exception {
        prefs.edit().putString("nameOfbkgrnd", "secure3").commit();
        inFront(MAIL);
        AppLockservice service = start();
        idle(0);
        assertEquals(R.drawable.secure3, resId(service.backgroundLayout.getBackground()));
        command("back");
        // "back" takes the overlay down.
        assertFalse(AppLockservice.overlayAdded);

        FileOutputStream out = context().openFileOutput("SmsmBackground.png", Context.MODE_PRIVATE);
        Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Any value other than "w" makes the service use the saved SmsmBackground.png, here a 10
        // by 20 bitmap.
        prefs.edit().putString("wallppr", "/sdcard/holiday.png").commit();
        View before = service.backgroundLayout;
        command("updateBackground");
        // updateBackground builds a new layout object instead of repainting the old one.
        assertNotSame(before, service.backgroundLayout);
        assertTrue(service.backgroundLayout.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void withAppsStoppedNothingIsLocked() {
        // With isAppBlocked set, MAIL stays uncovered even after 1000 ms.
        prefs.edit().putBoolean("isAppBlocked", true).commit();
        inFront(MAIL);
        start();
        idle(1000);
        assertFalse(AppLockservice.overlayAdded);
    }

    @Test
    public void phoneOnlyLocksEveryTrackedAppOfALockedPhoneUntilNotPhoneOnly() {
        inFront(MAPS);
        start();
        // phoneOnly only takes effect while the screen lock counts as shown.
        Callservice.lockShown = true;
        command("phoneOnly");
        idle(1000);
        assertFalse(AppLockservice.overlayAdded);
        idle(1000);
        // MAPS is not in the locked set, yet it is covered between 1000 and 2000 ms.
        assertTrue(AppLockservice.overlayAdded);

        command("NotphoneOnly");
        // After NotphoneOnly and back, MAPS stays uncovered.
        command("back");
        idle(1000);
        assertFalse(AppLockservice.overlayAdded);
    }

    @Test
    public void alarmOnlyBringsTheScreenLockBackOnceTheAlarmAppIsLeft() {
        inFront("com.android.deskclock");
        start();
        idle(0);
        command("alarmOnly");
        idle(1000);
        // Drains the earlier intents, so the next set holds only what followed the switch to MAPS.
        started();
        inFront(MAPS);
        idle(500);
        HashSet<String> opened = started();
        // Leaving the alarm app asks Callservice to raise the lock ("R") and starts lockActivity.
        assertTrue(opened.contains(".Callservice:R"));
        assertTrue(opened.contains(".lockActivity"));

        command("alarmOnly");
        command("NotalarmOnly");
        inFront("com.android.deskclock");
        idle(500);
        // Once NotalarmOnly has cancelled the mode, no raise request is recorded.
        assertFalse(started().contains(".Callservice:R"));
    }

    @Test
    public void openedOnlyBringsTheScreenLockBackWhenAnAppOutsideTheAllowedOnesComesUp() {
        inFront(MAPS);
        start();
        command("openedOnly");
        idle(1500);
        // While MAPS stays in front for 1500 ms, nothing asks for the lock.
        assertFalse(started().contains(".Callservice:R"));
        inFront("com.android.launcher");
        idle(500);
        HashSet<String> opened = started();
        // The launcher coming up counts as leaving the allowed apps, so the screen lock is raised.
        assertTrue(opened.contains(".Callservice:R"));
        assertTrue(opened.contains(".lockActivity"));
    }

    @Test
    public void theAdStripShowsItsFailedLoadAndItsCallbackClosesTheOverlayWithoutTheLockScreen() {
        inFront(MAIL);
        AppLockservice service = start();
        idle(0);
        Activity lockScreen = Robolectric.buildActivity(lockAppActivity.class).setup().get();
        // The private adView field is read by reflection because the test has no other handle to
        // the ad strip.
        AdView ad = ReflectionHelpers.getField(service, "adView");
        assertTrue(ad.isAttachedToWindow());
        assertEquals("Ad", ad.getText().toString());
        AdListener listener = ReflectionHelpers.getField(ad, "adListener");
        // Calling the listener's callback directly stands for a tap on the ad.
        listener.onAdOpened();
        idle(0);
        assertFalse(AppLockservice.overlayAdded);
        // The overlay closes, but the lock activity is left running and records "ads" in its
        // lastMessage field.
        assertFalse(lockScreen.isFinishing());
        assertEquals("ads", ReflectionHelpers.getField(lockScreen, "lastMessage"));
    }
}
