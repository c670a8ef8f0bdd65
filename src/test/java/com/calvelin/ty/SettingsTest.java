/*
 * Checks the settings screens and what they save. This covers SetMainActivity's boxes and buttons,
 * the locked-app and allowed-app lists, the notification boxes, bundled and gallery backgrounds,
 * the widget picker, push messages and the vendor auto-start prompt. Each test starts from
 * resetAppState. Results are read back from the "mymy" and "yourPrefsKey" preferences, from the
 * service and activity starts Robolectric queued, or from the latest toast or dialog. Many values
 * are saved only on pause or teardown, so tests drive the controller through those steps first,
 * and several screens also send a service start whose "Applockview" extra the tests check.
 */
package com.calvelin.ty;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import static com.calvelin.ty.AppTestSupport.context;
import static com.calvelin.ty.AppTestSupport.enableNotificationListener;
import static com.calvelin.ty.AppTestSupport.followNext;
import static com.calvelin.ty.AppTestSupport.setUsageAccess;
import static com.calvelin.ty.AppTestSupport.idle;
import static com.calvelin.ty.AppTestSupport.installApp;
import static com.calvelin.ty.AppTestSupport.lines;
import static com.calvelin.ty.AppTestSupport.resId;
import static com.calvelin.ty.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings jobs: settings, app lists, notification settings, backgrounds, widgets, push
 * messages and the vendor prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The "mymy" preferences the settings screens write and the tests read back.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        AppTestSupport.resetAppState();
        prefs = context().getSharedPreferences("mymy", Context.MODE_PRIVATE);
    }

    private static String nextStarted(Activity from) {
        // Throws if nothing was started, so it is only used where a start is expected.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsAreSavedOnPauseShownAgainAndEachButtonOpensItsScreen() throws Exception {
        enableNotificationListener();
        // With usage access allowed, the list buttons open their screens instead of asking for the
        // permission.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        installApp("com.example.mail", "Mail");
        ActivityController<SetMainActivity> controller = Robolectric.buildActivity(SetMainActivity.class).setup();
        SetMainActivity settings = controller.get();
        settings.findViewById(R.id.checkBox1).performClick();
        // Ticking checkBox1 changes Textset1's text to stop1 at once, before anything is saved.
        assertEquals(settings.getString(R.string.stop1), ((TextView) settings.findViewById(R.id.Textset1)).getText().toString());
        settings.findViewById(R.id.checkBox12).performClick();
        settings.findViewById(R.id.checkBox13).performClick();
        // Together, these clicks produce the values asserted after pause: CHECKSTOP, isAppBlocked
        // and isToolHiden set, DELAY 7000 and RING nerecss1.
        settings.findViewById(R.id.radio22).performClick();
        // The installed-app set does not appear at once, so the test polls for the key before
        // reading it.
        waitFor(() -> prefs.contains("AllPackageFull"));
        assertTrue(prefs.getStringSet("AllPackageFull", null).contains("com.example.mail"));
        // Nothing above is asserted until here: the values are written on pause.
        controller.pause();
        assertTrue(prefs.getBoolean("CHECKSTOP", false));
        assertTrue(prefs.getBoolean("isAppBlocked", false));
        assertTrue(prefs.getBoolean("isToolHiden", false));
        assertEquals(7000, prefs.getInt("DELAY", 0));
        assertEquals(R.drawable.nerecss1, prefs.getInt("RING", 0));
        // Saving also sends a service start with the "reset" mode.
        assertEquals("reset", shadowOf(settings.getApplication()).getNextStartedService().getStringExtra("Applockview"));

        // A fresh activity shows the saved state, including the stop1 text tied to checkBox1.
        SetMainActivity again = Robolectric.setupActivity(SetMainActivity.class);
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox12)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox13)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.radio22)).isChecked());
        assertEquals(again.getString(R.string.stop1), ((TextView) again.findViewById(R.id.Textset1)).getText().toString());

        // buttons and screens are parallel arrays: entry i of one matches entry i of the other, so
        // their order must be kept together.
        int[] buttons = {R.id.Textset4, R.id.Textset11, R.id.TextApp, R.id.openedApp, R.id.notifi, R.id.Textset7, R.id.Textset9, R.id.Textset10};
        Class<?>[] screens = {IKHMainActivity.class, IKHMainActivity.class, ListActivity.class, ListOpenedApp.class,
                NotifiSetting.class, newBackActivity.class, WidgetHostExampleActivity.class, WidgetHostExampleActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            again.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(again).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // The first two buttons open the same screen and tell it apart with fromAppCode 0 and
            // 1.
            if (i < 2) {
                assertEquals(i, opened.getIntExtra("fromAppCode", -1));
            }
            if (i == 3) {
                // Index 3, the allowed-app list button, also shows the only_six toast as it opens.
                assertEquals(again.getString(R.string.only_six), ShadowToast.getTextOfLatestToast());
            }
            if (i == 7) {
                // Index 7, the second widget button, passes farstwidget "fw". The widget test
                // shows that this extra sends the pick to the "widget2" slot.
                assertEquals("fw", opened.getStringExtra("farstwidget"));
            }
        }
    }

    @Test
    public void withoutUsageAccessTheListButtonsAskForIt() {
        enableNotificationListener();
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        SetMainActivity settings = Robolectric.setupActivity(SetMainActivity.class);
        settings.findViewById(R.id.TextApp).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Without usage access, the list button shows a dialog asking for it instead of opening
        // the list.
        assertEquals(settings.getString(R.string.Usage_permission), shadowOf(dialog).getMessage().toString());
        settings.findViewById(R.id.openedApp).performClick();
        // The allowed-app button opens nothing either.
        assertNull(shadowOf(settings).getNextStartedActivity());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The dialog's positive button opens the system usage access settings.
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    /**
     * Ticks or unticks the row of the app with this label, as a user taps its check box.
     */
    private static void tap(ListView list, String label) {
        // A ListView only creates row views once it is measured and laid out. 2000 px of height
        // gives rows to every app installed in these tests.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.app_name)).getText().toString().equals(label)) {
                row.findViewById(R.id.app_check).performClick();
                return;
            }
        }
        // Reached when no laid-out row carries the label, so a missing app fails loudly instead of
        // passing.
        throw new AssertionError("no row " + label);
    }

    private static <T extends Activity> ListView listOf(ActivityController<T> controller) throws Exception {
        final ListView list = (ListView) controller.get().findViewById(R.id.installed_app_list);
        // The adapter is set some time after the activity is set up, so the list is polled until
        // it has one.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void lockedAppsAreTickedAndSavedWhenTheListCloses() throws Exception {
        installApp("com.example.mail", "Mail");
        installApp("com.example.photos", "Photos");
        // Seeds Photos as already locked under both the label key and the package key.
        context().getSharedPreferences("yourPrefsKey", Context.MODE_PRIVATE).edit()
                .putStringSet("myKey", new HashSet<>(Arrays.asList("Photos")))
                .putStringSet("myKeyFull", new HashSet<>(Arrays.asList("com.example.photos"))).commit();
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class).setup();
        ListView list = listOf(controller);
        tap(list, "Mail");
        // Mail is ticked, and Photos, already saved as locked, is unticked.
        tap(list, "Photos");

        // Back returns to SetMainActivity. The lists are written only when the controller is
        // paused, stopped and destroyed.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(SetMainActivity.class.getName(), nextStarted(controller.get()));
        controller.pause().stop().destroy();
        SharedPreferences saved = context().getSharedPreferences("yourPrefsKey", Context.MODE_PRIVATE);
        // The saved sets replace the seeded ones: Photos is gone and only Mail is left.
        assertEquals(new HashSet<>(Arrays.asList("com.example.mail")), saved.getStringSet("myKeyFull", null));
        assertEquals(new HashSet<>(Arrays.asList("Mail")), saved.getStringSet("myKey", null));
        // Saving the locked list sends the "reset" mode.
        assertEquals("reset", shadowOf(controller.get().getApplication()).getNextStartedService().getStringExtra("Applockview"));
    }

    @Test
    public void allowedAppsAreSavedAndASeventhIsRefused() throws Exception {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        for (int i = 1; i <= 7; i++) {
            installApp("com.example.app" + i, "App " + i);
        }
        ActivityController<ListOpenedApp> controller = Robolectric.buildActivity(ListOpenedApp.class).setup();
        ListView list = listOf(controller);
        for (int i = 1; i <= 7; i++) {
            // All seven are tapped. The seventh is refused with the only_six toast, so the static
            // package set stops at six.
            tap(list, "App " + i);
        }
        assertEquals(controller.get().getString(R.string.only_six), ShadowToast.getTextOfLatestToast());
        assertEquals(6, AppListAdapter.openedAppPackages.size());
        assertFalse(AppListAdapter.openedAppPackages.contains("com.example.app7"));

        controller.pause().stop().destroy();
        SharedPreferences saved = context().getSharedPreferences("yourPrefsKey", Context.MODE_PRIVATE);
        // Six package names and six labels are saved when the list is torn down.
        assertEquals(6, saved.getStringSet("openedmyKeyFull", null).size());
        assertTrue(saved.getStringSet("openedmyKey", null).contains("App 6"));
        // The allowed list sends "resetSample" rather than the locked list's "reset".
        assertEquals("resetSample", shadowOf(controller.get().getApplication()).getNextStartedService().getStringExtra("Applockview"));
    }

    @Test
    public void notificationBoxesFollowTheirRulesAndARefusedContactsPermissionUnticksIt() {
        ActivityController<NotifiSetting> controller = Robolectric.buildActivity(NotifiSetting.class).setup();
        NotifiSetting screen = controller.get();
        CheckBox full = (CheckBox) screen.findViewById(R.id.notif_button1);
        CheckBox appOnly = (CheckBox) screen.findViewById(R.id.notif_button2);
        CheckBox contacts = (CheckBox) screen.findViewById(R.id.notif_button4);
        // The app-only box starts ticked. Ticking the full box unticks it, and ticking it again
        // unticks the full one.
        assertTrue(appOnly.isChecked());
        full.performClick();
        assertFalse(appOnly.isChecked());
        appOnly.performClick();
        assertFalse(full.isChecked());

        // Ticking the contacts box asks for both permissions in one request.
        contacts.performClick();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        // Replays a refusal of both permissions, with the request code 100 the screen expects. The
        // box is unticked again, and a toast explains why.
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(contacts.isChecked());
        assertNotNull(ShadowToast.getLatestToast());

        // With both permissions already granted, the contacts box now stays ticked.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        contacts.performClick();
        // appOnly was ticked by the click on 644, so this click unticks it and the full box is
        // ticked in its place.
        appOnly.performClick();
        assertTrue(full.isChecked());
        // Pause saves the boxes: full on, app-only off, contacts access on.
        controller.pause();
        assertTrue(prefs.getBoolean("box1checked", false));
        assertFalse(prefs.getBoolean("box2checked", true));
        assertTrue(prefs.getBoolean("isContactsAccess", false));
    }

    @Test
    public void aBundledBackgroundIsPagedPreviewedRecolouredAndSaved() throws Exception {
        newBackActivity backgrounds = Robolectric.setupActivity(newBackActivity.class);
        ViewPager pager = (ViewPager) backgrounds.findViewById(R.id.pager);
        LinearLayout dots = (LinearLayout) backgrounds.findViewById(R.id.li1);
        // Jumps to page 3 without animation. idle(100) lets the page-change handling update the
        // dots, so the current one is orange and the others are emply.
        pager.setCurrentItem(3, false);
        idle(100);
        assertEquals(R.drawable.orange, resId(dots.getChildAt(3).getBackground()));
        assertEquals(R.drawable.emply, resId(dots.getChildAt(0).getBackground()));
        // Choosing the current page opens a preview of it, read back through followNext.
        backgrounds.onBackSelected(pager);

        Activity preview = followNext(backgrounds);
        // The preview shows the bundled background for page 3, which the test expects to be nblue.
        assertEquals(R.drawable.nblue, resId(preview.findViewById(R.id.rlroot).getBackground()));
        TextView[] grid = lines(preview.getWindow().getDecorView());
        // The first grid line holds 15 characters once its whitespace is removed.
        assertEquals(15, grid[0].getText().toString().replaceAll("\\s", "").length());
        preview.findViewById(R.id.bu9).performClick();
        // bu9 recolours the grid text to #4CAF50.
        assertEquals(Color.parseColor("#4CAF50"), grid[5].getCurrentTextColor());
        // buG2 saves the bundled choice as its resource id, its name, wallppr "w" and the colour.
        // It then sends "updateBackground" and returns to SetMainActivity.
        preview.findViewById(R.id.buG2).performClick();
        assertEquals(R.drawable.nblue, prefs.getInt("BACKFAV", 0));
        assertEquals("nblue", prefs.getString("nameOfbkgrnd", null));
        assertEquals("w", prefs.getString("wallppr", null));
        assertEquals("#4CAF50", prefs.getString("COLOR", null));
        assertEquals("updateBackground", shadowOf(preview.getApplication()).getNextStartedService().getStringExtra("Applockview"));
        assertEquals(SetMainActivity.class.getName(), nextStarted(preview));
    }

    /**
     * The gallery: answers a query for a picked image with the path of a picture file.
     */
    public static class Gallery extends AppTestSupport.QueryOnlyProvider {
        /**
         * Static because Robolectric creates the provider itself. The test sets the path here
         * before each result it replays.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Always exactly one row, even when path is null, so the screen must cope with a null
            // file path.
            cursor.addRow(new Object[]{path});
            return cursor;
        }
    }

    @Test
    public void aPictureFromTheGalleryIsStoredAndPreviewed() throws Exception {
        File picture = new File(context().getCacheDir(), "holiday.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Registered under "media", the authority of the picked content URI below, so the screen's
        // query reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");

        newBackActivity backgrounds = Robolectric.setupActivity(newBackActivity.class);
        // Granted before the button is clicked, so the click goes straight to the picker.
        shadowOf(backgrounds.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        backgrounds.findViewById(R.id.button1).performClick();
        Intent pick = shadowOf(backgrounds).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        // A picture the gallery has no file path for is not taken.
        Gallery.path = null;
        // With a null path, nothing is copied to SmsmBackground.png and the screen stays open.
        shadowOf(backgrounds).receiveResult(pick, Activity.RESULT_OK, picked);
        assertFalse(context().getFileStreamPath("SmsmBackground.png").exists());
        assertFalse(backgrounds.isFinishing());

        Gallery.path = picture.getPath();
        shadowOf(backgrounds).receiveResult(pick, Activity.RESULT_OK, picked);

        // A real path makes the screen copy the picture into SmsmBackground.png and open the
        // preview.
        assertTrue(context().getFileStreamPath("SmsmBackground.png").exists());
        Activity preview = followNext(backgrounds);
        // The preview shows the very drawable object the screen kept in selectedDrawable.
        assertEquals(newBackActivity.selectedDrawable, preview.findViewById(R.id.rlroot).getBackground());
        preview.findViewById(R.id.buG2).performClick();
        // Saving stores the gallery path as wallppr. In ScreenLockTest, any wallppr other than "w"
        // makes the lock use the stored file.
        assertEquals(picture.getPath(), prefs.getString("wallppr", null));
    }

    @Test
    public void aPickedWidgetIsStoredInItsSlotAfterItsConfigurationACancelledOneIsNotAndSettingsRemoveIt() throws Exception {
        Activity picker = Robolectric.buildActivity(WidgetHostExampleActivity.class).setup().get();
        // On create, the picker screen asks to pick a widget and passes the widget id it
        // allocated.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        int widgetId = pick.getIntExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // With no configure activity, an OK result saves the id in the first slot, "widget", and
        // returns to settings.
        assertEquals(widgetId, prefs.getInt("widget", -1));
        assertEquals(SetMainActivity.class.getName(), nextStarted(picker));

        Intent second = new Intent(context(), WidgetHostExampleActivity.class).putExtra("farstwidget", "fw");
        picker = Robolectric.buildActivity(WidgetHostExampleActivity.class, second).setup().get();
        pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        // A cancelled pick for the second slot saves nothing and closes the screen.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.contains("widget2"));
        assertTrue(picker.isFinishing());

        picker = Robolectric.buildActivity(WidgetHostExampleActivity.class, second).setup().get();
        pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        widgetId = pick.getIntExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        android.appwidget.AppWidgetProviderInfo clock = new android.appwidget.AppWidgetProviderInfo();
        // A widget whose provider has a configure activity must be configured before it is saved.
        clock.configure = new ComponentName("com.example.clock", "com.example.clock.Configure");
        shadowOf(android.appwidget.AppWidgetManager.getInstance(context())).addBoundWidget(widgetId, clock);
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent());
        Intent configure = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(clock.configure, configure.getComponent());
        // The configure screen is open, and until it answers nothing is stored in "widget2".
        assertFalse(prefs.contains("widget2"));
        shadowOf(picker).receiveResult(configure, Activity.RESULT_OK, new Intent());
        // Only the OK from configure saves the id in the second slot.
        assertEquals(widgetId, prefs.getInt("widget2", -1));

        enableNotificationListener();
        SetMainActivity settings = Robolectric.setupActivity(SetMainActivity.class);
        Button widgetButton = (Button) settings.findViewById(R.id.Textset9);
        // With both slots filled, both widget buttons offer removal.
        assertEquals(settings.getString(R.string.remove1), widgetButton.getText().toString());
        assertEquals(settings.getString(R.string.remove2), ((Button) settings.findViewById(R.id.Textset10)).getText().toString());
        widgetButton.performClick();
        // Removing the first slot stores -1 in "widget" and turns the button back into the add
        // text.
        assertEquals(-1, prefs.getInt("widget", 0));
        assertEquals(settings.getString(R.string.widget), widgetButton.getText().toString());
    }

    @Test
    public void pushMessagesBecomeNotifications() {
        Intent message = new Intent(context(), SmsmFirebaseMessagingService.class).putExtra("title", "Hello").putExtra("body", "A new version");
        Robolectric.buildService(SmsmFirebaseMessagingService.class, message).create().startCommand(0, 1);
        Intent dataOnly = new Intent(context(), SmsmFirebaseMessagingService.class).putExtra("version", "2");
        // A message with only a "version" extra still posts a notification. Its title and text
        // come out empty, which gives the "|" entry below.
        Robolectric.buildService(SmsmFirebaseMessagingService.class, dataOnly).create().startCommand(0, 2);

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Each of the two starts posts one notification.
        assertEquals(2, posted.size());
        HashSet<String> texts = new HashSet<>();
        for (Notification notification : posted) {
            texts.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        assertEquals(new HashSet<>(Arrays.asList("Hello|A new version", "|")), texts);
    }

    @Test
    public void onAVendorWithAnAutoStartScreenTheDialogOpensItUntilToldNotTo() {
        // Sets the maker name that the settings screen checks. The overlay permission is given so
        // no other prompt gets in the way.
        ShadowBuild.setManufacturer("OPPO");
        ShadowSettings.setCanDrawOverlays(true);
        enableNotificationListener();
        ComponentName autoStart = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        // Registers the maker's auto-start screen, so the dialog has a screen to open.
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(autoStart);

        SetMainActivity settings = Robolectric.setupActivity(SetMainActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message names the maker in lower case.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("oppo"));
        ((CheckBox) shadowOf(dialog).getView()).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The positive button opens the registered auto-start screen.
        assertEquals(autoStart, shadowOf(settings).getNextStartedActivity().getComponent());
        assertTrue(prefs.getBoolean("skipAutoStartMessage", false));

        ShadowAlertDialog.reset();
        Robolectric.setupActivity(SetMainActivity.class);
        // Once skipAutoStartMessage is saved, opening settings again shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void onXiaomiTheAutoStartScreenIsTheSecurityCentresOwn() {
        ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(autoStart);
        // For this brand, the resolver returns the security centre's own auto-start screen, and
        // that screen must be registered with the package manager first.
        assertEquals(autoStart, new AutoStartIntentResolver().getIntentForBrand("Xiaomi", context().getPackageManager()).getComponent());
    }
}
