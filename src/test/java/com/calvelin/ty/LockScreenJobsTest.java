/*
 * Drives Callservice, AppLockservice and NotifiListner under Robolectric to check what the lock
 * does besides asking for the code: it steps aside for a ringing call, the alarm or an allowed app
 * and comes back afterwards, it lists missed calls and notifications, and it shows saved widgets.
 * The services are built by hand, so any start the app asks for is only queued by Robolectric.
 * deliverServiceStarts replays those queued starts into the built controllers and records each
 * AppLockservice mode in appLockModes. Every test raises the lock with a screen-off broadcast, and
 * the helpers reach the lock's views through the service's private lockLayout field.
 */
package com.calvelin.ty;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

import static com.calvelin.ty.AppTestSupport.CODE;
import static com.calvelin.ty.AppTestSupport.MAIL;
import static com.calvelin.ty.AppTestSupport.MAPS;
import static com.calvelin.ty.AppTestSupport.answer;
import static com.calvelin.ty.AppTestSupport.context;
import static com.calvelin.ty.AppTestSupport.idle;
import static com.calvelin.ty.AppTestSupport.inFront;
import static com.calvelin.ty.AppTestSupport.lines;
import static com.calvelin.ty.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock screen's other jobs: calls, notifications, the alarm, allowed apps and widgets.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenJobsTest {

    /**
     * Handle to the "mymy" preferences. Tests commit settings here before they trigger the lock,
     * so each value is on disk when the broadcast or call is handled.
     */
    private SharedPreferences prefs;
    /**
     * The Callservice built in setUp. deliverServiceStarts feeds it its queued start intents, and
     * lockView reads its lockLayout field.
     */
    private ServiceController<Callservice> lock;
    /**
     * Stays null until startAppLock runs. While it is null, AppLockservice starts are recorded in
     * appLockModes but never run.
     */
    private ServiceController<AppLockservice> appLock;
    /**
     * AppLockservice modes sent since the last look.
     */
    private final HashSet<String> appLockModes = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUpPhone();
        prefs = context().getSharedPreferences("mymy", Context.MODE_PRIVATE);
        // Created but not started. raiseLock and call rely on this instance picking up the
        // screen-off broadcast and the call-state changes.
        lock = Robolectric.buildService(Callservice.class).create();
    }

    /**
     * Hands each service start the app made to the running service, as Android does.
     */
    private void deliverServiceStarts() {
        Intent intent;
        // getNextStartedService removes the oldest queued start each time it is called. The loop
        // asks again after every delivery, so a start made while handling an earlier one is also
        // delivered in the same pass.
        while ((intent = shadowOf(context()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(Callservice.class.getName())) {
                // Start flags 0 and start id 0. The service acts only on the intent's extras.
                lock.withIntent(intent).startCommand(0, 0);
            } else if (name.equals(AppLockservice.class.getName())) {
                // The mode is recorded even when appLock is null, so tests can check what was sent
                // without running the service. JUnit builds a new test instance for each test, and
                // nothing removes entries, so contains passes for any mode sent earlier in the
                // same test.
                appLockModes.add(intent.getStringExtra("Applockview"));
                if (appLock != null) {
                    appLock.withIntent(intent).startCommand(0, 0);
                }
            }
        }
    }

    private void raiseLock() {
        context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the work the broadcast posted, and the assertion then requires the lock to be up
        // with no extra time run. It therefore only suits settings with no lock delay.
        idle(0);
        assertTrue(Callservice.overlayShown);
    }

    private View lockView() {
        return ReflectionHelpers.getField(lock.get(), "lockLayout");
    }

    private void unlock() {
        // The false argument asks answer for the right taps for CODE on the current grid.
        // ScreenLockTest passes true to get a wrong entry.
        type(lockView(), answer(lines(lockView()), CODE, false));
        idle(0);
    }

    private LinearLayout notifications() {
        // Missed calls and notifications are added here in arrival order, which is why the tests
        // read them by child index.
        return (LinearLayout) lockView().findViewById(R.id.notifications);
    }

    /**
     * AppLockservice raises the lock again once another app than the one let through is in front.
     */
    private void anotherAppBringsTheLockBack() {
        // The first delivery hands AppLockservice its new mode, and the lock is still down at that
        // point. With the launcher in front, 500 ms lets the service notice the change. The second
        // delivery then passes its start on to Callservice, which raises the lock.
        deliverServiceStarts();
        assertFalse(Callservice.overlayShown);
        inFront("com.android.launcher");
        idle(500);
        deliverServiceStarts();
        assertTrue(Callservice.overlayShown);
    }

    private void startAppLock(String packageInFront) {
        inFront(packageInFront);
        // The service is created and started once, with start id 1, while packageInFront is the
        // foreground app.
        appLock = Robolectric.buildService(AppLockservice.class).create().startCommand(0, 1);
    }

    private static void call(int state) {
        TelephonyManager telephony = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow reports the new state to registered listeners. idle(0) lets the posted
        // handling run before the caller asserts.
        shadowOf(telephony).setCallState(state, "5550100");
        idle(0);
    }

    /**
     * The contacts: knows one caller.
     */
    public static class Contacts extends AppTestSupport.QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            // Only the one shown number gets a name row. Any other lookup returns an empty cursor,
            // so no name is found.
            if (uri.getLastPathSegment().equals("5550100")) {
                cursor.addRow(new Object[]{"Alice"});
            }
            return cursor;
        }
    }

    @Test
    public void aRingingCallTakesTheLockDownUntilItEndsAndAMissedCallShowsOnTheLock() {
        shadowOf(context()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        // The key the full notification box saves in SettingsTest. Ticking that box sets
        // box1checked to true.
        prefs.edit().putBoolean("box1checked", true).commit();
        raiseLock();
        call(TelephonyManager.CALL_STATE_RINGING);
        // The service keeps its own value, 2, for the ringing call, which is not the
        // TelephonyManager constant used to set it.
        assertEquals(2, Callservice.currentCallState);
        deliverServiceStarts();
        assertFalse(Callservice.overlayShown);
        assertTrue(Callservice.callActive);
        assertTrue(Callservice.lockShown);
        // While the call rings, the lock is down but lockShown stays true, and AppLockservice was
        // sent the "phoneOnly" mode.
        assertTrue(appLockModes.contains("phoneOnly"));

        call(TelephonyManager.CALL_STATE_OFFHOOK);
        // The call passes through off-hook, so it was answered before it ended.
        call(TelephonyManager.CALL_STATE_IDLE);
        deliverServiceStarts();
        assertTrue(Callservice.overlayShown);
        assertFalse(Callservice.callActive);
        assertTrue(appLockModes.contains("NotphoneOnly"));
        // No entry is added: the call was answered, and contacts access was not yet switched on.
        assertEquals(0, notifications().getChildCount());

        prefs.edit().putBoolean("isContactsAccess", true).commit();
        // Ringing then idle with no off-hook in between is a missed call. With isContactsAccess
        // set, it now appears on the lock.
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_IDLE);
        deliverServiceStarts();
        // No contacts provider is registered yet, so the row shows the bare number.
        assertEquals("5550100", ((TextView) notifications().getChildAt(0)).getText().toString());

        // From here on, lookups under ContactsContract.AUTHORITY reach Contacts. The next missed
        // call is added as the second row, at index 1, and shows the name.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_IDLE);
        deliverServiceStarts();
        assertEquals("Alice", ((TextView) notifications().getChildAt(1)).getText().toString());
    }

    @Test
    public void aNotificationOnTheLockBringsItsAppToTheFrontOnceTheCodeIsEntered() throws Exception {
        // A static set that the test replaces by hand. MAIL is the only package in it when the
        // notification is posted.
        AppLockservice.allPackages = new HashSet<>(Arrays.asList(MAIL));
        ServiceController<NotifiListner> listener = Robolectric.buildService(NotifiListner.class).create();
        Notification message = new Notification.Builder(context()).setContentTitle("Bob").setTicker("Lunch?").build();
        // Makes the notification one of the listener's active ones, so the click later can be
        // checked to clear it.
        String key = shadowOf(listener.get()).addActiveNotification(MAIL, 1, message);
        StatusBarNotification posted = listener.get().getActiveNotifications()[0];
        raiseLock();
        listener.get().onNotificationPosted(posted);
        idle(0);
        // With box1checked not set, the row shows only the posting app's label.
        assertEquals("Mail", ((TextView) notifications().getChildAt(0)).getText().toString());

        prefs.edit().putBoolean("box1checked", true).commit();
        listener.get().onNotificationPosted(posted);
        idle(0);
        // With box1checked set, the same notification is added as a new row showing the title and
        // the ticker, joined by two spaces.
        assertEquals("Bob  Lunch?", ((TextView) notifications().getChildAt(1)).getText().toString());

        // Clears the queue so the next started activity comes from the click.
        shadowOf(context()).clearNextStartedActivities();
        notifications().getChildAt(1).performClick();
        idle(0);
        // The click cancels the notification and keeps MAIL's launch intent in
        // Callservice.launchIntent.
        assertEquals(0, listener.get().getActiveNotifications().length);
        assertEquals(MAIL, Callservice.launchIntent.getComponent().getPackageName());
        Intent under = shadowOf(context()).getNextStartedActivity();
        // The click first starts lockActivity. Building it from that queued intent runs it, and
        // the next queued start is the mail app, while the lock overlay stays up.
        Activity underLock = Robolectric.buildActivity(lockActivity.class, under).setup().get();
        assertEquals(MAIL, shadowOf(context()).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(Callservice.overlayShown);

        unlock();
        assertFalse(Callservice.overlayShown);
        // Entering the code takes the overlay down, finishes the activity under it and empties the
        // notification list.
        assertTrue(underLock.isFinishing());
        assertEquals(0, notifications().getChildCount());
    }

    @Test
    public void theAlarmTakesTheLockDownUntilTheAlarmAppIsLeft() {
        // The clock app is in front when AppLockservice starts. idle(0) lets it settle before the
        // lock goes up.
        startAppLock("com.android.deskclock");
        idle(0);
        raiseLock();
        context().sendBroadcast(new Intent("com.android.deskclock.ALARM_ALERT"));
        // The alarm broadcast takes the overlay down at once, and AppLockservice is then sent the
        // "alarmOnly" mode.
        idle(0);
        assertFalse(Callservice.overlayShown);
        deliverServiceStarts();
        assertTrue(appLockModes.contains("alarmOnly"));

        // A second passes with the clock app still in front, and the lock stays down. Only the
        // launcher coming to the front brings it back.
        idle(1000);
        anotherAppBringsTheLockBack();
    }

    @Test
    public void anAllowedAppOpensFromTheLockUntilAnotherAppComesUp() {
        startAppLock("com.android.launcher");
        raiseLock();
        LinearLayout apps = (LinearLayout) lockView().findViewById(R.id.openedApps);
        // The allowed-app row on the lock holds a single entry, and tapping it launches MAPS.
        assertEquals(1, apps.getChildCount());
        shadowOf(context()).clearNextStartedActivities();
        apps.getChildAt(0).performClick();
        assertEquals(MAPS, shadowOf(context()).getNextStartedActivity().getComponent().getPackageName());
        // Launching the allowed app takes the lock down, and AppLockservice is sent the
        // "openedOnly" mode.
        assertFalse(Callservice.overlayShown);
        deliverServiceStarts();
        assertTrue(appLockModes.contains("openedOnly"));

        inFront(MAPS);
        // 1.5 seconds with MAPS itself in front do not bring the lock back.
        idle(1500);
        anotherAppBringsTheLockBack();
    }

    @Test
    public void theSavedWidgetsShowOnTheLock() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(context());
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
        clock.initialLayout = android.R.layout.simple_list_item_1;
        // Binds two widget ids to the same provider info. Its initialLayout is a platform layout,
        // so the host views can inflate.
        shadowOf(widgets).addBoundWidget(5, clock);
        shadowOf(widgets).addBoundWidget(6, clock);
        // The ids are saved in the two slot keys, "widget" and "widget2", that the lock reads.
        prefs.edit().putInt("widget", 5).putInt("widget2", 6).commit();
        raiseLock();
        LinearLayout row = (LinearLayout) lockView().findViewById(R.id.widgets);
        assertEquals(2, row.getChildCount());
        // Both widgets are shown, in slot order, so the first host view carries id 5.
        assertEquals(5, ((android.appwidget.AppWidgetHostView) row.getChildAt(0)).getAppWidgetId());
    }
}
