package com.calvelin.ty;

import android.app.Activity;
import android.app.Application;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app's static state put back between tests, a saved code, reading the
 * digit that a grid shows at a position, and starting an activity or service the way Android does.
 */
class AppTestSupport {

    /**
     * The positions the tests choose: tags 5 (first row), 20 (second row) and 47 (second column),
     * stored as the tag minus one.
     */
    static final int[] CODE = {4, 19, 46};

    static final String MAIL = "com.example.mail";
    static final String MAPS = "com.example.maps";

    /**
     * A phone with a saved main code and two apps, both tracked, Maps allowed on the lock screen.
     */
    static void setUpPhone() throws IOException {
        // Put the static state back first, so nothing a previous test left behind leaks into the
        // files and preferences written below.
        resetAppState();
        installApp(MAIL, "Mail");
        installApp(MAPS, "Maps");
        saveCode("smsmcode", CODE);
        // commit() writes synchronously, so the sets can be read as soon as this method returns.
        context().getSharedPreferences("mymy", Context.MODE_PRIVATE).edit()
                .putStringSet("AllPackageFull", new HashSet<String>(Arrays.asList(MAIL, MAPS))).commit();
        context().getSharedPreferences("yourPrefsKey", Context.MODE_PRIVATE).edit()
                .putStringSet("openedmyKeyFull", new HashSet<String>(Arrays.asList(MAPS))).commit();
    }

    /**
     * First position of each grid line, in the order textView1..6 / pinRow1..6.
     */
    private static final int[] LINE_STARTS = {1, 16, 31, 43, 55, 67};

    /**
     * These static fields keep their values from one test to the next, so each is set back to its
     * starting value. A field added to these classes needs a line here too.
     */
    static void resetAppState() {
        Callservice.overlayShown = false;
        Callservice.lockShown = false;
        Callservice.callActive = false;
        Callservice.currentCallState = 0;
        Callservice.needsReload = false;
        Callservice.launchIntent = null;
        AppLockservice.overlayAdded = false;
        AppLockservice.allPackages = new HashSet<String>();
        AppLockservice.currentPackage = "";
        AppLockservice.serviceRunning = true;
        AppLockservice.needsReload = false;
        CallStateListener.callState = 0;
        IKHMainActivity.selectedDigits.clear();
        TestCodeActivity.tadkirChecked = false;
        SetMainActivity.stopped = false;
        AppListAdapter.lockedAppNames = new ArrayList<String>();
        AppListAdapter.lockedAppPackages = new ArrayList<String>();
        AppListAdapter.openedAppNames = new ArrayList<String>();
        AppListAdapter.openedAppPackages = new ArrayList<String>();
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes a code the way TestCodeActivity does: the three positions as text, and for the main
     * code the "t" that marks it saved.
     */
    static void saveCode(String prefix, int... positions) throws IOException {
        // Only the first three positions are written, one file each (prefix1..prefix3), so
        // positions must hold at least three values.
        for (int i = 0; i < 3; i++) {
            write(prefix + (i + 1), "" + positions[i]);
        }
        // Only the main code gets the saved marker; any other prefix writes just the three
        // positions.
        if (prefix.equals("smsmcode")) {
            write("smsmcode4Bis", "t");
        }
    }

    private static void write(String name, String text) throws IOException {
        // MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
        FileOutputStream out = context().openFileOutput(name, Context.MODE_PRIVATE);
        out.write(text.getBytes());
        out.close();
    }

    /**
     * Installs an app with a launcher activity, as the app lists and the lock see one.
     */
    static void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label the app lists show comes from nonLocalizedLabel, since no string resource
        // backs it.
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager = shadowOf(context().getPackageManager());
        packageManager.installPackage(info);
        // An icon is set so that code loading app icons finds one for each installed app.
        packageManager.setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // getLaunchIntentForPackage and launcher queries only find an activity that has a
        // MAIN/LAUNCHER filter.
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);
    }

    /**
     * Puts an app in front, as the usage statistics report it.
     */
    static void inFront(String packageName) {
        // The stats span the last second and end now, so a query over a window that includes the
        // present sees this package as the last one used.
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) context().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    /**
     * A content provider of the tests' own that only answers queries.
     */
    abstract static class QueryOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded. query() is left to each subclass.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are accepted and ignored: insert gives no uri, and delete and update report zero
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * mode is an AppOpsManager mode such as MODE_ALLOWED or MODE_IGNORED, set for this app's own
     * uid and package.
     */
    static void setUsageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context().getApplicationInfo().uid,
                context().getPackageName(), mode);
    }

    static void enableNotificationListener() {
        // The setting holds flattened component names, "package/class".
        Settings.Secure.putString(context().getContentResolver(), "enabled_notification_listeners",
                context().getPackageName() + "/" + NotifiListner.class.getName());
    }

    /**
     * Lets the main looper run until a screen's background work has come back, as it would on a
     * device.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Runs at most 500 rounds of 10 ms, about 5 s. It returns quietly even if done never
        // becomes true, so callers must assert the outcome themselves.
        for (int i = 0; i < 500 && !done.call(); i++) {
            // Sleeping gives background threads time to post their result, and idle(0) then runs
            // whatever they posted to the main looper.
            Thread.sleep(10);
            idle(0);
        }
    }

    /**
     * Same order as LINE_STARTS, so lines[i] starts at position LINE_STARTS[i].
     */
    static TextView[] lines(View root) {
        int[] ids = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6};
        TextView[] lines = new TextView[6];
        for (int i = 0; i < 6; i++) {
            lines[i] = (TextView) root.findViewById(ids[i]);
        }
        return lines;
    }

    /**
     * Presses the digit keys bu0..bu9 of a screen, one for each digit.
     */
    static void type(View screen, int[] digits) {
        int[] keys = {R.id.bu0, R.id.bu1, R.id.bu2, R.id.bu3, R.id.bu4, R.id.bu5, R.id.bu6, R.id.bu7, R.id.bu8, R.id.bu9};
        // Each digit must be 0..9. The keys are clicked in the order given.
        for (int digit : digits) {
            screen.findViewById(keys[digit]).performClick();
        }
    }

    /**
     * The digit a grid line shows at a one-based position: each line shows nine digits.
     */
    static int digitAt(TextView[] lines, int position) {
        for (int line = 5; line >= 0; line--) {
            if (position >= LINE_STARTS[line]) {
                // Spaces between the digits are removed first, so the index counts digits only.
                String digits = lines[line].getText().toString().replaceAll("\\s", "");
                return digits.charAt(position - LINE_STARTS[line]) - '0';
            }
        }
        // Only positions below 1 get here; a position past a line's digits fails in charAt
        // instead.
        throw new IllegalArgumentException("position " + position);
    }

    /**
     * The digits a user types for the code at its positions; wrong changes the first of them.
     */
    static int[] answer(TextView[] lines, int[] code, boolean wrong) {
        int[] digits = new int[3];
        for (int i = 0; i < 3; i++) {
            // Codes are stored as tag minus one, so one is added back: 4 becomes position 5.
            digits[i] = digitAt(lines, code[i] + 1);
        }
        if (wrong) {
            // Adding one modulo 10 always gives a different digit: 9 becomes 0.
            digits[0] = (digits[0] + 1) % 10;
        }
        return digits;
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    static int resId(Drawable drawable) {
        // The id of the resource the drawable was inflated from, to compare with R.drawable
        // values.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Starts the activity the given one opened, as Android would.
     */
    static Activity followNext(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns; with nothing started it returns
        // null and the next line fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
