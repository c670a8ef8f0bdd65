/*
 * Robolectric tests that drive the start and code set-up screens with clicks, then check which
 * activity each screen starts next, what it writes to private files and preferences, and what it
 * shows. Each test starts from the static state that AppTestSupport puts back. Positions are kept
 * as the grid tag minus one, so tags 5, 20 and 47 become "4", "19" and "46". The expected digits
 * are always read back from the grid the screen drew, through lines and answer, so the tests do
 * not depend on which random digits appear.
 */
package com.calvelin.ty;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.Arrays;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and the code set-up jobs: tutorial, choosing, confirming, e-mailing, the code gate.
 */
@RunWith(RobolectricTestRunner.class)
public class CodeSetupTest {

    /**
     * Static fields live on between tests in the same run, so without this selectedDigits would
     * keep the positions of an earlier test and the next screen would see more than three.
     */
    @Before
    public void setUp() {
        AppTestSupport.resetAppState();
    }

    /**
     * Builds ChangeCodeMainActivity from the launcher's own intent; setup() runs create, start and
     * resume as the system would.
     */
    private static Activity launch() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return Robolectric.buildActivity(ChangeCodeMainActivity.class, launcher).setup().get();
    }

    /**
     * Reads the file in a single read of at most 16 bytes, which is enough for a position like
     * "46" or the "t" mark. A missing file throws from openFileInput, and an empty one gives a
     * length of -1, which the String constructor rejects.
     */
    private static String read(String name) throws Exception {
        FileInputStream in = context().openFileInput(name);
        byte[] text = new byte[16];
        int length = in.read(text);
        in.close();
        return new String(text, 0, length);
    }

    @Test
    public void launcherOpensTheTutorialUntilAMainCodeIsSaved() throws Exception {
        // With no main code saved, the first screen finishes at once and opens the tutorial.
        Activity first = launch();
        assertTrue(first.isFinishing());
        assertEquals(ScreenSlidePagerActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // Once the code is saved, the same entry stays open as the gate and shows its digit keys.
        saveCode("smsmcode", CODE);
        Activity gate = launch();
        assertFalse(gate.isFinishing());
        assertNotNull(gate.findViewById(R.id.bu0));
    }

    @Test
    public void tutorialMarksTheCurrentPageAndItsLastPageLeadsOn() {
        ScreenSlidePagerActivity tutorial = Robolectric.setupActivity(ScreenSlidePagerActivity.class);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
        LinearLayout dots = (LinearLayout) tutorial.findViewById(R.id.li1);
        assertEquals(5, pager.getAdapter().getCount());
        // The first dot starts as the current page (orange) and the rest are empty.
        assertEquals(R.drawable.orange, resId(dots.getChildAt(0).getBackground()));

        // Jumps straight to the last of the five pages without smooth scrolling; idle then runs
        // any work queued by the page change before the dots are read.
        pager.setCurrentItem(4, false);
        idle(100);
        assertEquals(R.drawable.orange, resId(dots.getChildAt(4).getBackground()));
        assertEquals(R.drawable.emply, resId(dots.getChildAt(0).getBackground()));

        // Goes to choosing with fromAppCode 0, the main-code path; the other tests pass 1 for the
        // app code.
        tutorial.findViewById(R.id.gotosetting).performClick();
        Intent choose = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(IKHMainActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals(0, choose.getIntExtra("fromAppCode", -1));
        tutorial.findViewById(R.id.repeat).performClick();
        assertEquals(ScreenSlidePagerActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The camera, keeping the one the app opens last.
     */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * Static, so the camera opened last stays readable after the activity is set up.
         */
        static Camera last;

        @Implementation
        protected static Camera open() {
            // The assignment returns its value, so the app still gets the camera it asked for.
            return last = ShadowCamera.open();
        }
    }

    @Test
    @Config(shadows = OpenedCamera.class)
    public void tickingThreePositionsOpensTheConfirmationAndUntickingTakesOneBack() {
        // A camera that does not report a flash is opened to look for one, and let go again.
        shadowOf(context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Reports a camera on the device, so the screen's camera check runs and opens one.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Intent intent = new Intent(context(), IKHMainActivity.class).putExtra("fromAppCode", 1);
        IKHMainActivity choose = Robolectric.buildActivity(IKHMainActivity.class, intent).setup().get();
        assertTrue(shadowOf(OpenedCamera.last).isReleased());
        // The content root holds the whole grid, and findViewWithTag searches every level below
        // it.
        View grid = choose.findViewById(android.R.id.content);
        grid.findViewWithTag("5").performClick();
        grid.findViewWithTag("20").performClick();
        // Tapping a chosen position a second time removes it, so only "4" stays after this.
        grid.findViewWithTag("20").performClick();
        assertEquals(Arrays.asList("4"), IKHMainActivity.selectedDigits);
        assertFalse(choose.isFinishing());

        // The third distinct position completes the code, and the screen at once hands over to the
        // confirmation and finishes.
        grid.findViewWithTag("20").performClick();
        grid.findViewWithTag("47").performClick();
        assertEquals(Arrays.asList("4", "19", "46"), IKHMainActivity.selectedDigits);
        Intent confirm = shadowOf(choose).getNextStartedActivity();
        assertEquals(TestCodeActivity.class.getName(), confirm.getComponent().getClassName());
        // The confirmation keeps the fromAppCode it was given, so the main or app code path
        // continues.
        assertEquals(1, confirm.getIntExtra("fromAppCode", -1));
        assertTrue(choose.isFinishing());
    }

    private TestCodeActivity confirm(int fromAppCode) {
        // The confirmation reads the chosen positions from this shared list, so they have to be in
        // place before it is built.
        IKHMainActivity.selectedDigits.addAll(Arrays.asList("4", "19", "46"));
        Intent intent = new Intent(context(), TestCodeActivity.class).putExtra("fromAppCode", fromAppCode);
        TestCodeActivity confirm = Robolectric.buildActivity(TestCodeActivity.class, intent).setup().get();
        // Runs the main looper 800 ms ahead, so delayed work the screen posts at start has run
        // before the test reads the grid.
        idle(800);
        return confirm;
    }

    @Test
    public void confirmingMarksRevealsAndSavesTheMainCode() throws Exception {
        TestCodeActivity confirm = confirm(0);
        // Position 46 is tag 47, which should be ringed; tag 48 beside it was not chosen.
        ImageView chosen = (ImageView) confirm.findViewById(R.id.ImageView4).findViewWithTag("47");
        ImageView other = (ImageView) confirm.findViewById(R.id.ImageView4).findViewWithTag("48");
        assertEquals(R.drawable.redcircle, resId(chosen.getBackground()));
        assertEquals(R.drawable.emply, resId(other.getBackground()));

        TextView[] grid = lines(confirm.getWindow().getDecorView());
        TextView code = (TextView) confirm.findViewById(R.id.code);
        int[] digits = answer(grid, CODE, false);
        // The label joins the digits with " ->  " (two spaces) and then " -> "; with grid digits
        // 3, 8 and 1 it reads "3 ->  8 -> 1".
        assertEquals(digits[0] + " ->  " + digits[1] + " -> " + digits[2], code.getText().toString());
        String before = grid[0].getText() + "" + grid[3].getText();
        confirm.findViewById(R.id.butshow).performClick();
        idle(800);
        assertNotEquals(before, grid[0].getText() + "" + grid[3].getText());
        digits = answer(grid, CODE, false);
        assertEquals(digits[0] + " ->  " + digits[1] + " -> " + digits[2], code.getText().toString());

        // Continuing with fromAppCode 0 writes the main code files, the saved mark, the preference
        // flags and the reload flag, logs an analytics event, keeps a screenshot and moves on to
        // e-mail.
        confirm.findViewById(R.id.butCONTINU).performClick();
        assertEquals("4", read("smsmcode1"));
        assertEquals("19", read("smsmcode2"));
        assertEquals("46", read("smsmcode3"));
        assertEquals("t", read("smsmcode4Bis"));
        assertTrue(context().getSharedPreferences("mymy", Context.MODE_PRIVATE).getBoolean("checktadkir", false));
        assertTrue(Callservice.needsReload);
        assertFalse(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
        assertNotNull(TestCodeActivity.screenshot);
        Intent email = shadowOf(confirm).getNextStartedActivity();
        assertEquals(emailActivity.class.getName(), email.getComponent().getClassName());
        assertEquals(0, email.getIntExtra("fromAppCode", -1));
    }

    @Test
    public void confirmingTheAppCodeSavesItApartAndBackReturnsToChoosing() throws Exception {
        TestCodeActivity confirm = confirm(1);
        confirm.findViewById(R.id.butCONTINU).performClick();
        // With fromAppCode 1 the code goes to the smsmAppcode files, and the main code files are
        // never created.
        assertEquals("46", read("smsmAppcode3"));
        assertFalse(context().getFileStreamPath("smsmcode1").exists());
        assertTrue(context().getSharedPreferences("mymy", Context.MODE_PRIVATE).getBoolean("isAppcodeSelcted", false));

        TestCodeActivity again = confirm(1);
        // Back returns to choosing and keeps fromAppCode 1, so a new choice is again saved as the
        // app code.
        again.findViewById(R.id.butBACK).performClick();
        Intent choose = shadowOf(again).getNextStartedActivity();
        assertEquals(IKHMainActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals(1, choose.getIntExtra("fromAppCode", -1));
    }

    @Test
    public void emailShowsThePictureSendsItAndGoesOn() {
        // The e-mail screen shows the screenshot kept by the confirmation, so the test sets a
        // small one directly.
        TestCodeActivity.screenshot = Bitmap.createBitmap(20, 30, Bitmap.Config.RGB_565);
        Intent intent = new Intent(context(), emailActivity.class).putExtra("fromAppCode", 1);
        emailActivity email = Robolectric.buildActivity(emailActivity.class, intent).setup().get();
        ImageView picture = (ImageView) email.findViewById(R.id.picture);
        assertEquals(TestCodeActivity.screenshot, ((BitmapDrawable) picture.getDrawable()).getBitmap());

        email.findViewById(R.id.send).performClick();
        // Send opens a chooser that wraps an ACTION_SEND carrying the subject and a content URI
        // from the app's file provider.
        Intent chooser = shadowOf(email).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(email.getString(R.string.subject_app), send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri picturePath = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.calvelin.ty.fileprovider", picturePath.getAuthority());

        email.findViewById(R.id.goOn).performClick();
        assertEquals(SetMainActivity.class.getName(), shadowOf(email).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGateOpensOnTheDigitsAtTheSavedPositionsOfEachNewGrid() throws Exception {
        saveCode("smsmcode", CODE);
        Activity gate = launch();
        // Typing before the grid has been read starts nothing.
        type(gate.getWindow().getDecorView(), new int[]{0, 0, 0});
        assertEquals(null, shadowOf(gate).getNextStartedActivity());
        // Clearing the toasts makes sure the toast checked below comes from the wrong attempt.
        ShadowToast.reset();
        idle(800);
        TextView[] grid = lines(gate.getWindow().getDecorView());
        // answer with wrong set changes the first digit by one, mod 10, so 9 becomes 0, and the
        // gate refuses with R.string.no.
        type(gate.getWindow().getDecorView(), answer(grid, CODE, true));
        assertEquals(gate.getString(R.string.no), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(gate).getNextStartedActivity());

        idle(800);
        // answer reads the lines' current text again, so if the gate drew a new grid after the
        // miss, the expected digits come from that new grid.
        type(gate.getWindow().getDecorView(), answer(grid, CODE, false));
        assertEquals(SetMainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }
}
