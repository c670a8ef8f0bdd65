package com.calvelin.ty;

import android.app.Service;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The screen lock. When the screen goes off it raises, DELAY ms later, a full-screen overlay like
 * AppLockservice's with a freshly shuffled grid and ten digit keys; the digits that now stand at
 * the three saved positions take it down. A ringing call, the alarm and the allowed apps take it
 * down for a while and AppLockservice brings it back; notifications and widgets show on it.
 */
@SuppressWarnings("deprecation")
public class Callservice extends Service {

    /**
     * True while the lock overlay is on screen.
     */
    protected static boolean overlayShown = false;
    /**
     * True from the moment the lock is raised until the code is entered, here or in
     * AppLockservice.onPinCorrect; it stays set while a call, the alarm or an allowed app has the
     * overlay down.
     */
    protected static boolean lockShown = false;
    /**
     * Set when a ringing call took the lock down; CallStateListener raises it again after the call.
     */
    protected static boolean callActive = false;
    /**
     * Call state set by CallStateListener: 0 idle, 2 ringing, 3 off-hook.
     */
    protected static int currentCallState = 0;
    /**
     * Set when a new main code was saved, so the code files are read again before the next lock.
     */
    protected static boolean needsReload = false;
    /**
     * App chosen from a notification on the lock; lockActivity.onResume starts it.
     */
    protected static Intent launchIntent;
    /**
     * Set in onCreate: true when the device has no permanent menu key.
     */
    protected static boolean hasNavigationBar = false;

    /**
     * First position of each grid line, as the other unlock screens show them.
     */
    private static final int[] LINE_STARTS = {1, 16, 31, 43, 55, 67};

    private WindowManager windowManager;
    private WindowManager.LayoutParams lockParams;
    private LinearLayout lockLayout;
    private LinearLayout widgetRow;
    private LinearLayout notificationList;
    private LinearLayout openedAppsRow;
    private TextView[] gridLines;
    private Button[] keys;
    private SharedPreferences mainPrefs;
    private SharedPreferences lockPrefs;
    private AppWidgetHost appWidgetHost;
    private CallStateListener callStateListener;
    /**
     * Created on the service's main thread, so the lock runnable and the receiver run on the same
     * thread.
     */
    private final Handler lockHandler = new Handler();
    private final ShuffledDigits generator = new ShuffledDigits();
    private final ArrayList<Integer> entered = new ArrayList<Integer>();
    /**
     * Grid positions from the code files. Each answer digit is read at index plus one, so indexes
     * 0, 30 and 74 read positions 1, 31 and 75: the first digit of lines one and three and the
     * last of line six.
     */
    private int codeIndex1, codeIndex2, codeIndex3;
    private int expected1, expected2, expected3;

    private final Runnable lockRunnable = new Runnable() {
        @Override
        public void run() {
            raiseLock();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Nothing locks while stopped, before a main code is saved, or during a call.
                if (!mainPrefs.getBoolean("CHECKSTOP", false) && getFileStreamPath("smsmcode4Bis").exists()
                        && currentCallState == 0) {
                    // A missing "DELAY" gives 0, so the lock comes up as soon as the screen goes
                    // off.
                    lockHandler.postDelayed(lockRunnable, mainPrefs.getInt("DELAY", 0));
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Turning the screen back on before the delay cancels the pending lock; a lock
                // already up stays.
                lockHandler.removeCallbacks(lockRunnable);
            } else if (action.equals("com.android.deskclock.ALARM_ALERT")) {
                // AppLockservice raises the lock again once the alarm app is left.
                if (overlayShown) {
                    takeDown();
                    tellAppLock("alarmOnly");
                }
            } else {
                // Every other registered action is the notification broadcast, which carries
                // "package", "title" and "ticker".
                addNotification(intent.getStringExtra("package"), intent.getStringExtra("title"),
                        intent.getStringExtra("ticker"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // MODE_MULTI_PROCESS makes these preferences reload values that other processes wrote.
        mainPrefs = getSharedPreferences("mymy", Context.MODE_MULTI_PROCESS);
        lockPrefs = getSharedPreferences("yourPrefsKey", Context.MODE_MULTI_PROCESS);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        hasNavigationBar = !ViewConfiguration.get(this).hasPermanentMenuKey();
        readCode();
        // The views exist before the receiver is registered, so a screen-off broadcast can never
        // reach raiseLock before the layout is built.
        buildLockLayout();

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("com.android.deskclock.ALARM_ALERT");
        filter.addAction("com.calvelin.ty.NOTIFICATION_LISTENER_EXAMPLE");
        registerReceiver(receiver, filter);

        callStateListener = new CallStateListener(this);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // The same host id as WidgetHostExampleActivity, so the widget ids it allocated can be
        // shown here.
        appWidgetHost = new AppWidgetHost(this, WidgetHostExampleActivity.HOST_ID);
        appWidgetHost.startListening();
    }

    /**
     * "launchview" "R" raises the lock at once; "Z" (a call rings) takes it down while it is up.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a restart under START_STICKY the intent is null and neither command runs.
        String launchView = intent != null ? intent.getStringExtra("launchview") : null;
        if ("R".equals(launchView)) {
            raiseLock();
        } else if ("Z".equals(launchView) && overlayShown) {
            takeDown();
            callActive = true;
            tellAppLock("phoneOnly");
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The pending lock is cancelled first so it cannot raise the overlay after the service is
        // gone.
        lockHandler.removeCallbacks(lockRunnable);
        unregisterReceiver(receiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        appWidgetHost.stopListening();
        // takeDown also resets the static overlayShown, which other code reads.
        takeDown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sets a label's text size in dp, as SettingsPageFragment.applyTextSize does.
     */
    static void setLabelSize(TextView label, int size) {
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Sizes a key's text in dp, like the labels.
     */
    static void setKeyTextSize(Button key, int size) {
        setLabelSize(key, size);
    }

    /**
     * The hidden placeholder keys keep no background.
     */
    static void clearBackground(Button key) {
        // Resource id 0 removes the background.
        key.setBackgroundResource(0);
    }

    /**
     * These positions are read again only when raiseLock finds needsReload set.
     */
    private void readCode() {
        codeIndex1 = AppLockservice.readIntFromFile(this, "smsmcode1");
        codeIndex2 = AppLockservice.readIntFromFile(this, "smsmcode2");
        codeIndex3 = AppLockservice.readIntFromFile(this, "smsmcode3");
    }

    /**
     * The lock's views are built once; the grid lines and keys come from the code gate's layout.
     */
    private void buildLockLayout() {
        lockLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.lock_screen, null);
        widgetRow = (LinearLayout) lockLayout.findViewById(R.id.widgets);
        notificationList = (LinearLayout) lockLayout.findViewById(R.id.notifications);
        openedAppsRow = (LinearLayout) lockLayout.findViewById(R.id.openedApps);
        gridLines = new TextView[]{(TextView) lockLayout.findViewById(R.id.textView1), (TextView) lockLayout.findViewById(R.id.textView2),
                (TextView) lockLayout.findViewById(R.id.textView3), (TextView) lockLayout.findViewById(R.id.textView4),
                (TextView) lockLayout.findViewById(R.id.textView5), (TextView) lockLayout.findViewById(R.id.textView6)};
        int[] keyIds = {R.id.bu0, R.id.bu1, R.id.bu2, R.id.bu3, R.id.bu4, R.id.bu5, R.id.bu6, R.id.bu7, R.id.bu8, R.id.bu9};
        keys = new Button[10];
        for (int digit = 0; digit < 10; digit++) {
            final int pressed = digit;
            keys[digit] = (Button) lockLayout.findViewById(keyIds[digit]);
            keys[digit].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKey(pressed);
                }
            });
        }
        // Full-screen system overlay. FLAG_NOT_FOCUSABLE keeps key events going to the window
        // below it, where lockActivity runs.
        lockParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Phones are held in portrait; tablets keep any orientation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            lockParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Shows the lock with a new grid, the saved colour, keys, background, allowed apps and widgets,
     * and starts lockActivity under it.
     */
    protected void raiseLock() {
        // Adding a view that is already attached makes WindowManager throw, so repeated
        // screen-offs and "R" commands stop here.
        if (overlayShown) {
            return;
        }
        if (needsReload) {
            readCode();
            needsReload = false;
        }
        // Color.parseColor throws on a string it cannot read; white is used when nothing is saved.
        int textColor = Color.parseColor(mainPrefs.getString("COLOR", "#FFFFFF"));
        for (TextView line : gridLines) {
            line.setTextColor(textColor);
        }
        // "RING" holds a drawable resource id for the key backgrounds.
        int keyBackground = mainPrefs.getInt("RING", R.drawable.nerecss1);
        for (Button key : keys) {
            key.setBackgroundResource(keyBackground);
        }
        lockLayout.setBackgroundDrawable(lockBackground());
        showOpenedApps();
        showWidgets();
        showGrid();
        // Everything is filled in before the view is added, and the flags are set only after
        // addView has succeeded.
        windowManager.addView(lockLayout, lockParams);
        overlayShown = true;
        lockShown = true;
        // lockActivity is started after the overlay is up, so it opens beneath it.
        openLockActivity();
    }

    /**
     * The same choice as AppLockservice: "w" selects the bundled drawable named by "nameOfbkgrnd",
     * any other value the picture saved as SmsmBackground.png.
     */
    private Drawable lockBackground() {
        if (mainPrefs.getString("wallppr", "w").equals("w")) {
            String nameOfbkgrnd = mainPrefs.getString("nameOfbkgrnd", "nblue");
            // The saved name must match a bundled drawable; an unknown name gives identifier 0.
            return ContextCompat.getDrawable(this, getResources().getIdentifier(nameOfbkgrnd, "drawable", getPackageName()));
        }
        return new BitmapDrawable(getResources(), BitmapFactory.decodeFile(getFileStreamPath("SmsmBackground.png").getPath()));
    }

    /**
     * Fills the six lines from a new shuffled list, as ChangeCodeMainActivity does, and takes the
     * digits at the saved positions as the next answer.
     */
    private void showGrid() {
        // 80 shuffled digits. Lines read at most up to position 75, and the answer positions use
        // index plus one.
        ArrayList<Integer> digits = generator.buildShuffledDigits();
        expected1 = digits.get(codeIndex1 + 1);
        expected2 = digits.get(codeIndex2 + 1);
        expected3 = digits.get(codeIndex3 + 1);
        String lineSep = System.getProperty("line.separator");
        for (int line = 0; line < 6; line++) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 9; i++) {
                text.append(digits.get(LINE_STARTS[line] + i));
                // The two rows space their groups of three apart; the columns end each group with
                // a blank line.
                if (line < 2) {
                    // For example "3  7  1            0  5  2" for the first six digits; trim
                    // drops the gap after the last group.
                    text.append(i % 3 == 2 ? "            " : "  ");
                } else if (i % 3 == 2) {
                    text.append(lineSep).append(lineSep);
                }
            }
            gridLines[line].setText(text.toString().trim());
        }
        // A new grid drops any digits typed against the old one.
        entered.clear();
    }

    /**
     * Three keys are checked at once: right unlocks, wrong shows a new grid.
     */
    private void onKey(int digit) {
        // entered never holds more than three digits: the third key always ends in takeDown or
        // showGrid, and both clear it.
        entered.add(digit);
        if (entered.size() < 3) {
            return;
        }
        // entered holds Integers; comparing them with int values unboxes, so digit values are
        // compared.
        if (entered.get(0) == expected1 && entered.get(1) == expected2 && entered.get(2) == expected3) {
            takeDown();
            // Only a right code clears lockShown. Calls, the alarm and allowed apps leave it set
            // so AppLockservice can bring the lock back.
            lockShown = false;
            // Notifications stay listed across screen-offs until the code is entered.
            notificationList.removeAllViews();
            sendBroadcast(new Intent("tofinishthis"));
        } else {
            showGrid();
        }
    }

    /**
     * Can be called when nothing is shown. lockShown is left as it is.
     */
    private void takeDown() {
        if (overlayShown) {
            windowManager.removeView(lockLayout);
            overlayShown = false;
        }
        entered.clear();
    }

    /**
     * AppLockservice reads the mode from the "Applockview" extra.
     */
    private void tellAppLock(String mode) {
        Intent intent = new Intent(this, AppLockservice.class);
        intent.putExtra("Applockview", mode);
        startService(intent);
    }

    private void openLockActivity() {
        Intent intent = new Intent(this, lockActivity.class);
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Lists a notification on the lock: title and ticker with box1checked, the app's name only
     * with box2checked. Tapping it brings that app to the front once the code is entered.
     */
    private void addNotification(final String packageName, String title, String ticker) {
        TextView row = new TextView(this);
        setLabelSize(row, 16);
        row.setTextColor(Color.WHITE);
        // box1checked wins over box2checked. box2checked is true when nothing is saved, so the app
        // name is the default, and with both false nothing is listed.
        if (mainPrefs.getBoolean("box1checked", false)) {
            // TextUtils.equals also holds when both are null; equal title and ticker are shown
            // once.
            row.setText(TextUtils.equals(title, ticker) ? title : title + "  " + ticker);
        } else if (mainPrefs.getBoolean("box2checked", true)) {
            PackageManager packageManager = getPackageManager();
            try {
                row.setText(packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)));
            } catch (PackageManager.NameNotFoundException e) {
                row.setText(packageName);
            }
        } else {
            return;
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the package has no launch activity.
                launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                // Sends the "clear" command with the package.
                Intent clear = new Intent("com.calvelin.com.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
                clear.putExtra("command", "clear");
                clear.putExtra("package", packageName);
                sendBroadcast(clear);
                // lockActivity's onResume starts launchIntent.
                openLockActivity();
            }
        });
        notificationList.addView(row);
    }

    /**
     * One icon for each app saved as allowed; tapping it opens the app and leaves AppLockservice
     * to bring the lock back when another app comes up.
     */
    private void showOpenedApps() {
        openedAppsRow.removeAllViews();
        // 48 dp in pixels, for example 96 px at density 2.0.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        // The row is rebuilt on every lock. With nothing saved the default set is empty and no
        // icons show. Set order, and so icon order, is not fixed.
        for (final String packageName : lockPrefs.getStringSet("openedmyKeyFull", new HashSet<String>())) {
            final Intent open = getPackageManager().getLaunchIntentForPackage(packageName);
            // Apps without a launch activity, and packages no longer installed, get no icon.
            if (open == null) {
                continue;
            }
            ImageView icon = new ImageView(this);
            try {
                icon.setImageDrawable(getPackageManager().getApplicationIcon(packageName));
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The app is started before the overlay comes down, then AppLockservice
                    // watches for it to be left.
                    startActivity(open);
                    takeDown();
                    tellAppLock("openedOnly");
                }
            });
            openedAppsRow.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
    }

    /**
     * Hosts the widgets saved as "widget" and "widget2" by WidgetHostExampleActivity.
     */
    private void showWidgets() {
        widgetRow.removeAllViews();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        for (String key : new String[]{"widget", "widget2"}) {
            // -1 means no widget was saved under this key.
            int widgetId = mainPrefs.getInt(key, -1);
            // getAppWidgetInfo gives null for an id that is no longer bound, and that widget is
            // skipped.
            AppWidgetProviderInfo info = widgetId == -1 ? null : appWidgetManager.getAppWidgetInfo(widgetId);
            if (info != null) {
                // Width 0 with weight 1 makes two widgets share the row equally.
                widgetRow.addView(appWidgetHost.createView(this, widgetId, info),
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }
}
