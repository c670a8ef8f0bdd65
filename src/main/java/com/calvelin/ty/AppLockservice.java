/*
 * Runs as a sticky background service that polls the foreground package every 500 ms and, when
 * that package must be locked, covers the screen with system overlay windows holding a PIN keypad
 * framed by grids of digits. onStartCommand reads the command action, the code positions stored in
 * files and the lock sets in shared preferences, and prepares the overlay windows.
 * checkForegroundApp then finds the package and picks among the phone-only, alarm, opened-only and
 * locked-list cases. showLockOverlay must run before buildLockLayout, whose keypad checks three
 * digits against those that PinPromptController and PinPromptUpdater choose. A correct entry
 * removes the package from lockedList and tears the windows down through dismissOverlay; three
 * wrong entries show a timed block message.
 */
package com.calvelin.ty;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressWarnings("deprecation")
public class AppLockservice extends Service {

    /**
     * True while backgroundLayout is attached to the window manager; showLockOverlay sets it and
     * dismissOverlay clears it, and the poll checks it so a second overlay or activity launch is
     * not stacked over an open one. Being static, it is shared at class level rather than per
     * service object.
     */
    protected static boolean overlayAdded = false;
    /**
     * Packages from the "AllPackageFull" preference; in phone-only mode any of them, except
     * dialer-like packages and this app, gets locked.
     */
    protected static Set<String> allPackages = new HashSet<String>();
    /**
     * Foreground package found by the latest poll; a poll never leaves it null, and
     * buildLockLayout loads this package's icon above the keypad.
     */
    protected static String currentPackage = "";
    /**
     * Packages the opened-only case skips; reread from "openedmyKeyFull" on every start command.
     */
    protected static Set<String> openedPackages;
    /**
     * Gate for the poll loop: while false, a poll stops the loop instead of checking packages, and
     * onStartCommand does not restart it.
     */
    protected static boolean serviceRunning = true;
    /**
     * When set, the next start command rereads the three code positions from their files even if
     * they are already loaded, then clears it.
     */
    protected static boolean needsReload;
    protected WindowManager windowManager;
    /**
     * Thin strip window along the top of the screen, created once on the first start command and
     * reused for every lock.
     */
    protected TouchBlockLayout overlayView;
    protected WindowManager.LayoutParams overlayParams;
    /**
     * Root of the full-screen window; it is reused across locks, so dismissOverlay empties it
     * before the next buildLockLayout adds a new content tree.
     */
    protected RelativeLayout backgroundLayout;
    protected WindowManager.LayoutParams backgroundParams;
    protected Resources appResources;
    protected String wallpaperType;
    protected LinearLayout keypadLayout;
    protected LinearLayout row1Layout;
    protected LinearLayout row2Layout;
    protected LinearLayout row3Layout;
    protected LinearLayout row4Layout;
    protected LinearLayout iconRowLayout;
    protected RelativeLayout contentLayout;
    protected ImageView appIconView;
    protected TextView blockMessageView;
    protected RelativeLayout blockLayout;
    private LinearLayout adContainer;
    protected Button keyButton1;
    protected Button keyButton2;
    protected Button keyButton3;
    protected Button keyButton4;
    protected Button keyButton5;
    protected Button keyButton6;
    protected Button keyButton7;
    protected Button keyButton8;
    protected Button keyButton9;
    protected Button keyButton0;
    protected Button hiddenKeyZeroA;
    protected Button hiddenKeyZeroB;
    /**
     * Source of the digit list each prompt draws from; PinPromptUpdater reads entries 1 to 75 of
     * each list it returns.
     */
    ShuffledDigits digitGenerator = new ShuffledDigits();
    Handler promptHandler;
    /**
     * Latest queued PinPromptUpdater, kept so dismissOverlay can remove it from promptHandler.
     */
    Runnable promptRunnable;
    protected String colorHex;
    protected SharedPreferences mainPrefs;
    protected SharedPreferences lockPrefs;
    protected Set<String> lockedPackages;
    /**
     * Working copy of lockedPackages; unlocking removes a package from this list only, so it stays
     * unlocked until the list is rebuilt on a "reset" command or while Callservice.overlayShown is
     * set.
     */
    protected List<String> lockedList;
    /**
     * Chooses which set of files, "smsmAppcode" or "smsmcode", the code positions come from.
     */
    private boolean useAppCode;
    protected CountDownTimer blockTimer;
    private AdView adView;
    private PackageManager packageManager;
    private ActivityManager activityManager;
    protected Context context;
    /**
     * The three digits the next entry must match, in order; each PinPromptUpdater run replaces
     * them.
     */
    int expectedDigit1;
    int expectedDigit2;
    int expectedDigit3;
    protected TextView pinRow1;
    protected TextView pinRow2;
    protected TextView pinRow3;
    protected TextView pinRow4;
    protected TextView pinRow5;
    protected TextView pinRow6;
    /**
     * Wrong entries since the last success or block expiry; the block message appears when this
     * reaches exactly 3, and a fourth failure does not show it again.
     */
    private int failedAttempts = 0;
    /**
     * Action string from the latest start command; it is cleared at the end of onStartCommand, so
     * each action is handled once.
     */
    private String pendingAction = "";
    /**
     * Package that was in front when "alarmOnly" arrived; the poll acts once the foreground
     * differs from it.
     */
    private String alarmPackage;
    /**
     * True while overlayView is attached; tracked apart from overlayAdded because the two windows
     * are added and removed separately.
     */
    protected boolean overlayAttached = false;
    /**
     * Becomes true when fadeInAnimation ends.
     */
    protected boolean introAnimationDone = false;
    protected Animation fadeInAnimation;
    protected int textColor;
    /**
     * Set one second after an "openedOnly" command; while true, the poll skips the locked-list
     * check and instead acts on the first package not in openedPackages.
     */
    protected boolean openedOnlyExpired = false;
    /**
     * Set 1.5 s after a "phoneOnly" command; together with Callservice.lockShown it locks every
     * listed package except dialer-like ones.
     */
    protected boolean phoneOnlyActive = false;
    private boolean alarmPending;
    private boolean appBlocked;
    private boolean useCustomWallpaper = false;
    protected int keyBackgroundRes;
    private CountDownTimer openedTimer;
    /**
     * True once a prompt has been drawn; dismissOverlay then removes any prompt still queued.
     */
    boolean promptScheduled = false;
    protected ArrayList<Integer> enteredDigits = new ArrayList<Integer>();

    /**
     * Package locked by the locked-list case, removed from lockedList after a correct entry.
     */
    private String lastBlockedPackage = "";
    private CountDownTimer phoneTimer;
    private boolean pollRunning;
    private boolean isTablet;

    /**
     * The code positions are indices into the prompt's digit list, read from files; a position
     * whose file is missing or not a plain integer reads as 0.
     */
    int spareCount = 0;
    int codeIndex1 = 0;
    int codeIndex2 = 0;
    int codeIndex3 = 0;
    /**
     * Digits typed in the current entry; reset to 0 after every third digit, on cancel and on each
     * new prompt.
     */
    int enteredCount = 0;

    /**
     * Converts density-independent pixels to pixels for this display; for example 315 dp at
     * density 2.0 gives 630 px.
     */
    protected int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On phones the background window is held in portrait; tablets keep free rotation.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        context = getApplicationContext();
        promptHandler = new Handler();

        keyBackgroundRes = R.drawable.nerecss1;
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        packageManager = this.getPackageManager();
        appResources = getResources();

        // Multi-process mode makes getSharedPreferences reload the file, so values written from
        // another process show up here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mainPrefs = getSharedPreferences("mymy", Context.MODE_MULTI_PROCESS);
            lockPrefs = getSharedPreferences("yourPrefsKey", Context.MODE_MULTI_PROCESS);
        } else {
            mainPrefs = getSharedPreferences("mymy", MODE_PRIVATE);
            lockPrefs = getSharedPreferences("yourPrefsKey", MODE_PRIVATE);
        }

        // The fade-in is shared by every block message; its listener records when it has finished.
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                introAnimationDone = true;
            }
        });


        // Starting here sets pollRunning, so the first onStartCommand does not post a second copy
        // of the loop.
        startPolling();


    }

    /**
     * Reads a whole internal file as text and parses it as an int; any failure, such as a missing
     * file, empty text or extra characters, returns 0. For example "7" gives 7, while "7" followed
     * by a newline fails to parse and gives 0.
     */
    static int readIntFromFile(Context context, String fileName) {
        FileInputStream fis = null;
        String temp = "";
        try {
            char current;
            fis = context.openFileInput(fileName);
            int content;
            while ((content = fis.read()) != -1) {
                // convert to char and append it
                current = (char) content;

                String s = Character.toString(current);
                temp += s;


            }
            return Integer.valueOf(temp);

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // The stream is closed even after a parse failure; a close error is only printed.
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                    System.out.println("Error while closing stream: " + e);
                }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY restarts can deliver a null intent, in which case the previous
        // pendingAction stays as it is.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                pendingAction = extras.getString("Applockview");
            }
        }


        useAppCode = mainPrefs.getBoolean("isAppcodeSelcted", false);

        // Positions are loaded when a reload was requested or when positions 2 and 3 are both
        // still 0, which also covers the case where an earlier read failed. If the app-code branch
        // is not taken only because its condition is false, the else branch finds the same
        // condition false and loads nothing.
        if (useAppCode && (needsReload || (codeIndex3 == 0 && codeIndex2 == 0))) {

            codeIndex1 = readIntFromFile(this, "smsmAppcode1");
            codeIndex2 = readIntFromFile(this, "smsmAppcode2");
            codeIndex3 = readIntFromFile(this, "smsmAppcode3");
            needsReload = false;
        } else {
            if (needsReload || (codeIndex3 == 0 && codeIndex2 == 0)) {
                codeIndex1 = readIntFromFile(this, "smsmcode1");
                codeIndex2 = readIntFromFile(this, "smsmcode2");
                codeIndex3 = readIntFromFile(this, "smsmcode3");
                needsReload = false;
            }
        }
        System.out.println("onStartCommand is called  " + serviceRunning + ".  isrunning  :" + pollRunning);

        // A poll loop that stopped on an exception has cleared pollRunning, so the next start
        // command restarts it here.
        if (serviceRunning) {
            if (!pollRunning) {
                startPolling();
            }
        }
        windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        colorHex = mainPrefs.getString("COLOR", "#FFFFFF");

        // The text colour for the grid and keys comes from the "COLOR" preference, white by
        // default.
        textColor = Color.parseColor(colorHex);
        appBlocked = mainPrefs.getBoolean("isAppBlocked", false);
        allPackages = mainPrefs.getStringSet("AllPackageFull", new HashSet<String>());
        // Both lock sets are reread on every start command so preference changes take effect
        // without restarting the service.
        lockedPackages = lockPrefs.getStringSet("myKeyFull", new HashSet<String>());
        openedPackages = lockPrefs.getStringSet("openedmyKeyFull", new HashSet<String>());


        // Rebuilding lockedList from lockedPackages puts back packages removed by earlier correct
        // entries.
        if (Callservice.overlayShown || pendingAction.equals("reset")) {
            lockedList = new ArrayList<String>(lockedPackages);
        }

        if (pendingAction.equals("openedOnly")) {
            // Cancelling an earlier timer keeps repeated "openedOnly" commands from stacking; the
            // one-second timer fires onFinish once, setting openedOnlyExpired.
            if ((openedTimer != null)) {
                openedTimer.cancel();
                openedTimer = null;
            }
            openedTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    openedOnlyExpired = true;
                }
            };
            openedTimer.start();

        }


        Log.d("Service Started", "AppLockService");
        // "back" removes an open overlay; passing "Viewr" keeps dismissOverlay from sending the
        // finish broadcast.
        if (pendingAction.equals("back") && overlayAdded) {
            System.out.println("back     back");
            dismissOverlay("Viewr");

        }

        // The package in front at this moment is recorded, and the next poll that finds another
        // package in front launches the lock screens once.
        if (pendingAction.equals("alarmOnly")) {
            alarmPackage = currentPackage;
            System.out.println("currentPackage is: " + alarmPackage+alarmPending);
            alarmPending = true;
        } else if (pendingAction.equals("NotalarmOnly")) {
            alarmPending = false;
        }

        // "NotphoneOnly" also cancels a pending timer, so the flag cannot turn on after being
        // switched off.
        if (pendingAction.equals("NotphoneOnly")) {
            phoneOnlyActive = false;
            if (phoneTimer != null) {
                phoneTimer.cancel();
                phoneTimer = null;
            }
        } else if (pendingAction.equals("phoneOnly")) {
            if (phoneTimer != null) {
                phoneTimer.cancel();
                phoneTimer = null;
            }

            // Counts down 1500 ms with 1000 ms ticks, so phone-only locking starts about 1.5 s
            // after the command.
            phoneTimer = new CountDownTimer(1500, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    phoneOnlyActive = true;
                }
            };
            phoneTimer.start();

        }


        // Built once: a strip at the top of the screen that takes neither focus nor touches
        // outside itself.
        if (overlayView == null) {
            overlayView = new TouchBlockLayout(context);
            overlayParams = new WindowManager.LayoutParams();
            overlayParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            overlayParams.gravity = Gravity.TOP;
            overlayParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            overlayParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The height is 50 scaled pixels; for example, at scaledDensity 2.0 it is 100 px.
            overlayParams.height = (int) (50 * getResources().getDisplayMetrics().scaledDensity);
            overlayParams.format = PixelFormat.TRANSPARENT;
        }
        // The background window is rebuilt on first use or on "updateBackground" so that a new
        // wallpaper choice is picked up.
        if (backgroundLayout == null || pendingAction.equals("updateBackground")) {

            backgroundLayout = new RelativeLayout(context);
            backgroundLayout.setId(7650);

            backgroundParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            if (!isTablet) {
                backgroundParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
             // Any "wallppr" value other than "w" selects the user image stored internally as
             // "SmsmBackground.png".
             wallpaperType = mainPrefs.getString("wallppr", "w");
            useCustomWallpaper = false;
            if (!wallpaperType.equals("w")) {
                useCustomWallpaper = true;
            }
            if (useCustomWallpaper) {

                Bitmap bitmap = null;

                // If the file cannot be read, bitmap stays null and the layout still gets a
                // BitmapDrawable around it.
                try {
                    File f = getFileStreamPath("SmsmBackground.png");

                    FileInputStream in = new FileInputStream(f);
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    Log.e(" internal storage", e.getMessage());
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    backgroundLayout.setBackground(new BitmapDrawable(bitmap));
                } else {
                    backgroundLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }

            } else {
                // Otherwise the background is a bundled drawable looked up by the name saved in
                // "nameOfbkgrnd", "nblue" by default.
                String nameOfbkgrnd = mainPrefs.getString("nameOfbkgrnd", "nblue");
                int imgRes = appResources.getIdentifier(nameOfbkgrnd, "drawable", context.getPackageName());
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    backgroundLayout.setBackground(ContextCompat.getDrawable(context, imgRes));
                } else {
                    backgroundLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, imgRes));
                }
            }


        }

        // START_STICKY asks the system to restart the service after it is killed.
        pendingAction = "";
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The polling loop, a pending prompt and the overlay end with the service.
        stopPolling();
        // "Viewr" removes the windows without sending the finish broadcast.
        dismissOverlay("Viewr");
        super.onDestroy();
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        // check whether the given service is running
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name among the services the activity manager reports as
        // running.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * With launchView, Callservice also receives the "launchview" and "from" extras; without it,
     * it is only started.
     */
    private void startCallService(boolean launchView) {
        Intent callIntent = new Intent(context, Callservice.class);
        if (launchView) {
            callIntent.putExtra("launchview", "R");
            callIntent.putExtra("from", "AppLockOpend");
        }
        context.startService(callIntent);
    }

    // last package moved to the foreground within the past hour
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public String getForegroundApp(Context ctx) {
        UsageStatsManager usm = (UsageStatsManager) ctx.getSystemService("usagestats");
        long time = System.currentTimeMillis();
        UsageEvents usageEvents = usm.queryEvents(time - 3600000L, time);
        UsageEvents.Event event = new UsageEvents.Event();
        String foregroundPackage = null;
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foregroundPackage = event.getPackageName();
            }
        }
        // With no foreground event in the hour, the text "it's Null" is returned instead of null;
        // here it is only logged.
        return foregroundPackage == null ? "it's Null" : foregroundPackage;
    }


    int taskCheckCount;


    /**
     * One poll: finds the foreground package, then acts on the case the flags select; in each case
     * the overlay or lock activity is opened only under the guards listed there.
     */
    protected void checkForegroundApp() {
        ++taskCheckCount;
        System.out.println("getTask  " + taskCheckCount);

        Log.i("from applockActivity  ", "getTask");

        // Callservice is kept running by restarting it without a view whenever it is missing.
        if (!isServiceRunning(Callservice.class)) {
            startCallService(false);
        }
        if (serviceRunning) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager usm = (UsageStatsManager) getSystemService("usagestats");
                long time = System.currentTimeMillis();
                // Queries daily usage stats over the last 1,000,000 ms, about 16.7 minutes.
                List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
                Log.i("from lollipop1 :Label  ", "" + appList.size());
                if (appList != null && appList.size() > 0) {
                    // Keyed by last-used time, the TreeMap's last key is the most recent package;
                    // packages with equal times overwrite one another.
                    SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                    for (UsageStats usageStats : appList) {
                        mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                    if (mySortedMap != null && !mySortedMap.isEmpty()) {
                        currentPackage = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                    }
                    Log.i("from lollipop2 :Label  ", currentPackage);
                } else {
                    // With no usage stats, for example without usage access, the first running
                    // process name is used instead.
                    try {
                        currentPackage = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                                .getRunningAppProcesses().get(0).processName;
                        Log.i("curre get_Processes()", currentPackage);
                        Log.i("curre getForegroundApp", getForegroundApp(context));
                    } catch (Exception e) {
                        Log.i("Applocksrv", "get_Processes()" + e);
                    }
                }
            } else {
                // Before Lollipop the package of the top activity of the most recent task is used.
                ComponentName componentInfo = activityManager.getRunningTasks(1).get(0).topActivity;

                try {
                    ActivityInfo activity = packageManager.getActivityInfo(componentInfo, 0);
                    currentPackage = activity.packageName;
                    Log.d("from service :Label  ", activity.packageName);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }

            // Keeps later equals and contains calls on currentPackage from failing.
            if (currentPackage == null) {
                currentPackage = "";
            }


            // While Callservice.overlayShown is set, leaving this app reopens lockActivity on
            // every poll.
            if (!(currentPackage.equals(getPackageName())) && Callservice.overlayShown && serviceRunning) {
                System.out.println("it is my Viewr");
                openLockActivity();
            }



            // Fires once after "alarmOnly": the flag is cleared before the lock activity starts.
            if (alarmPending && !currentPackage.equals(alarmPackage) && !overlayAdded) {
                Log.i("from  alarmOnly ", currentPackage + " " + alarmPackage);
                startCallService(true);
                alarmPending = false;
                openLockActivity();
            }


            // The phone-only case takes the place of the locked-list and opened-only checks below
            // while it and Callservice.lockShown hold.
            if (phoneOnlyActive && Callservice.lockShown) {
                if (!(getPackageName().equals(currentPackage)) && allPackages.contains(currentPackage) && !overlayAdded) {

                    // Packages whose names contain any of these substrings stay reachable; for
                    // example a package name containing "dialer" is never locked here.
                    if (!(currentPackage.contains("phone") || currentPackage.contains("dialer") || currentPackage.contains("launcher")
                            || currentPackage.contains("telecom") || currentPackage.contains("googlequicksearchbox"))) {

                        Log.i("from  phoneonly  ", currentPackage);
                        showLockOverlay();
                        buildLockLayout();


                    }
                }

            } else {

                // lockedList is created on first use when no start command has built it yet.
                if (!openedOnlyExpired && !appBlocked) {
                    if (lockedList == null) {
                        lockedList = new ArrayList<String>(lockedPackages);
                    }
                    // Both window flags guard against covering a package that is already covered.
                    if (lockedList.contains(currentPackage) && !overlayAttached && !Callservice.overlayShown) {
                        Log.i("from  &&!isAppBlocked  ", currentPackage);
                        showLockOverlay();
                        buildLockLayout();
                        lastBlockedPackage = currentPackage;

                    }

                } else if ((openedOnlyExpired && !openedPackages.contains(currentPackage) && !overlayAdded)) {
                    startCallService(true);
                    openedOnlyExpired = false;
                    openLockActivity();
                }
            }
        } else {
            stopPolling();
        }
    }



    private final int pollIntervalMs = 250;
    protected Handler uiHandler = new Handler();
    /**
     * After each poll the runnable reposts itself while serviceRunning holds; an exception leaves
     * it unposted and clears pollRunning.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                checkForegroundApp();
                System.out.println("from applockservice runnable " + pollRunning);

                if (serviceRunning) {
                    // The repost delay is 500 ms.
                    uiHandler.postDelayed(pollRunnable, 500);
                    pollRunning = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                pollRunning = false;
            }

        }
    };

    /**
     * Posts the first poll at once on the main thread.
     */
    protected void startPolling() {
        uiHandler.post(pollRunnable);
        pollRunning = true;
    }

    protected void stopPolling() {
        System.out.println("from applocksrvice stop taskk");
        uiHandler.removeCallbacks(pollRunnable);
        pollRunning = false;
    }


    /**
     * Adds each of the two windows only if it is not yet attached, then creates a new ad container
     * that buildLockLayout places into the content, so the two must run in that order.
     */
    protected void showLockOverlay(){
        if (!overlayAttached) {
            windowManager.addView(overlayView, overlayParams);
            overlayAttached = true;

        }

        if (!overlayAdded) {
            windowManager.addView(backgroundLayout, backgroundParams);
            overlayAdded = true;
        }

         // A new ad container is inflated on every call, since dismissOverlay destroys the
         // previous ad.
         adContainer = (LinearLayout)  ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ads_app, null);
        adView = (AdView) adContainer.getChildAt(0);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
                // An opened ad closes the whole overlay, with "ads" as the broadcast message.
                dismissOverlay("ads");
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        openLockAppActivity();
    }
    void openLockAppActivity(){
        Intent lockAppIntent = new Intent(AppLockservice.this, lockAppActivity.class);
        lockAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(lockAppIntent);
    }

    /**
     * Builds the lock screen inside backgroundLayout: two digit rows on top, two digit columns on
     * each side and the keypad between them. It then starts the first prompt and wires the keys.
     */
    protected void buildLockLayout() {


        // The ids let RelativeLayout rules refer to each view; pinRow1 and pinRow2 are 315 dp
        // rows, and pinRow3 to pinRow6 are 19 dp by 370 dp columns below pinRow2.
        pinRow1 = new TextView(context);
        pinRow1.setId(10);
        pinRow2 = new TextView(context);
        pinRow2.setId(20);
        pinRow4 = new TextView(context);
        pinRow4.setId(40);
        pinRow3 = new TextView(context);
        pinRow3.setId(30);
        pinRow5 = new TextView(context);
        pinRow5.setId(50);
        pinRow6 = new TextView(context);
        pinRow6.setId(60);




        contentLayout = new RelativeLayout(context);
        contentLayout.setId(110);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        blockLayout = new RelativeLayout(context);
        blockLayout.setId(11900);

        RelativeLayout.LayoutParams block_msgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        block_msgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        block_msgParams.addRule(RelativeLayout.CENTER_VERTICAL);

        RelativeLayout.LayoutParams adContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        adContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Diavlo.otf");
        RelativeLayout.LayoutParams row1Params = new RelativeLayout.LayoutParams(dpToPx(315), RelativeLayout.LayoutParams.WRAP_CONTENT);
        row1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        row1Params.addRule(RelativeLayout.ALIGN_TOP, blockLayout.getId());

        Callservice.setLabelSize(pinRow1, 21);
        pinRow1.setBackgroundResource(R.drawable.recss);
        pinRow1.setTextColor(textColor);
        pinRow1.setTypeface(font, Typeface.BOLD);
        pinRow1.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
        blockLayout.addView(pinRow1, row1Params);


        RelativeLayout.LayoutParams row2Params = new RelativeLayout.LayoutParams(dpToPx(315), RelativeLayout.LayoutParams.WRAP_CONTENT);
        row2Params.addRule(RelativeLayout.ALIGN_LEFT, pinRow1.getId());
        row2Params.addRule(RelativeLayout.BELOW, pinRow1.getId());

        Callservice.setLabelSize(pinRow2, 21);
        pinRow2.setBackgroundResource(R.drawable.recss);
        pinRow2.setTextColor(textColor);
        pinRow2.setTypeface(font, Typeface.BOLD);
        pinRow2.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
        blockLayout.addView(pinRow2, row2Params);


        // pinRow3 sits at the left edge with pinRow4 to its right; pinRow5 sits at the right edge
        // with pinRow6 to its left.
        RelativeLayout.LayoutParams pinRow3Params = new RelativeLayout.LayoutParams(dpToPx(19), dpToPx(370));
        pinRow3Params.addRule(RelativeLayout.ALIGN_LEFT, pinRow1.getId());
        pinRow3Params.addRule(RelativeLayout.BELOW, pinRow2.getId());
        pinRow3.setBackgroundResource(R.drawable.recss);
        Callservice.setLabelSize(pinRow3, 22);
        pinRow3.setTextColor(textColor);
        pinRow3.setTypeface(font, Typeface.BOLD);
        pinRow3.setGravity(Gravity.TOP);
        blockLayout.addView(pinRow3, pinRow3Params);


        RelativeLayout.LayoutParams pinRow4Params = new RelativeLayout.LayoutParams(dpToPx(19), dpToPx(370));

        pinRow4Params.addRule(RelativeLayout.RIGHT_OF, pinRow3.getId());
        pinRow4Params.addRule(RelativeLayout.BELOW, pinRow2.getId());
        pinRow4.setBackgroundResource(R.drawable.recss);
        Callservice.setLabelSize(pinRow4, 22);
        pinRow4.setTextColor(textColor);
        pinRow4.setTypeface(font, Typeface.BOLD);
        pinRow4.setGravity(Gravity.TOP);
        blockLayout.addView(pinRow4, pinRow4Params);


        RelativeLayout.LayoutParams pinRow5Params = new RelativeLayout.LayoutParams(dpToPx(19), dpToPx(370));
        pinRow5Params.addRule(RelativeLayout.ALIGN_RIGHT, pinRow2.getId());
        pinRow5Params.addRule(RelativeLayout.BELOW, pinRow2.getId());
        pinRow5.setBackgroundResource(R.drawable.recss);
        Callservice.setLabelSize(pinRow5, 22);
        pinRow5.setTextColor(textColor);
        pinRow5.setTypeface(font, Typeface.BOLD);
        pinRow5.setGravity(Gravity.TOP);
        blockLayout.addView(pinRow5, pinRow5Params);


        RelativeLayout.LayoutParams pinRow6Params = new RelativeLayout.LayoutParams(dpToPx(19), dpToPx(370));

        pinRow6Params.addRule(RelativeLayout.LEFT_OF, pinRow5.getId());
        pinRow6Params.addRule(RelativeLayout.BELOW, pinRow2.getId());
        pinRow6.setBackgroundResource(R.drawable.recss);
        Callservice.setLabelSize(pinRow6, 22);
        pinRow6.setTextColor(textColor);
        pinRow6.setTypeface(font, Typeface.BOLD);
        pinRow6.setGravity(Gravity.TOP);
        blockLayout.addView(pinRow6, pinRow6Params);

        keypadLayout = new LinearLayout(context);
        keypadLayout.setId(330);
        RelativeLayout.LayoutParams keypadParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        keypadLayout.setOrientation(LinearLayout.VERTICAL);
        // The keypad sits between the inner columns pinRow4 and pinRow6, below pinRow2.
        keypadParams.addRule(RelativeLayout.LEFT_OF, pinRow6.getId());
        keypadParams.addRule(RelativeLayout.RIGHT_OF, pinRow4.getId());
        keypadParams.addRule(RelativeLayout.BELOW, pinRow2.getId());
        keypadParams.setMargins(dpToPx(0), dpToPx(2), dpToPx(0), dpToPx(0));
        keypadLayout.setLayoutParams(keypadParams);
        keypadLayout.setPadding(dpToPx(4), 0, dpToPx(4), 0);


        iconRowLayout = new LinearLayout(context);
        iconRowLayout.setId(4401);
        iconRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        iconRowLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each key is 69 dp tall with a layout weight of 3 and 4 dp margins on every side.
        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(69), 3);
        buttonRowParams.setMargins(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
        LinearLayout.LayoutParams buttonRow2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonRow2Params.setMargins(dpToPx(0), dpToPx(2), dpToPx(0), dpToPx(0));


        // If the icon cannot be loaded, the icon view gets a null background.
        Drawable icon = null;
        try {
            icon = getPackageManager().getApplicationIcon(currentPackage);
            System.out.println("from Applockservc() icon name "+ icon.toString());
        } catch (Exception e) {
        }
        appIconView = new ImageView(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            appIconView.setBackground(icon);

        } else {
            appIconView.setBackgroundDrawable(icon);
        }
        iconRowLayout.addView(appIconView, buttonRow2Params);


        row1Layout = new LinearLayout(context);
        row1Layout.setId(440);
        row1Layout.setOrientation(LinearLayout.HORIZONTAL);

        keyButton1 = new Button(context);
        keyButton1.setText("1");
        Callservice.setKeyTextSize(keyButton1, 22);
        keyButton1.setTextColor(textColor);
        keyButton1.setTypeface(font, Typeface.BOLD);

        keyButton1.setBackgroundResource(keyBackgroundRes);
        row1Layout.addView(keyButton1, buttonRowParams);

        keyButton2 = new Button(context);
        keyButton2.setText("2");
        Callservice.setKeyTextSize(keyButton2, 22);
        keyButton2.setTextColor(textColor);
        keyButton2.setTypeface(font, Typeface.BOLD);

        keyButton2.setBackgroundResource(keyBackgroundRes);
        row1Layout.addView(keyButton2, buttonRowParams);

        keyButton3 = new Button(context);
        keyButton3.setText("3");
        Callservice.setKeyTextSize(keyButton3, 22);
        keyButton3.setTextColor(textColor);
        keyButton3.setTypeface(font, Typeface.BOLD);

        keyButton3.setBackgroundResource(keyBackgroundRes);
        row1Layout.addView(keyButton3, buttonRowParams);


        row2Layout = new LinearLayout(context);
        row2Layout.setId(140);
        row2Layout.setOrientation(LinearLayout.HORIZONTAL);

        keyButton4 = new Button(context);
        keyButton4.setText("4");
        Callservice.setKeyTextSize(keyButton4, 22);
        keyButton4.setTextColor(textColor);

        keyButton4.setTypeface(font, Typeface.BOLD);
        keyButton4.setBackgroundResource(keyBackgroundRes);
        row2Layout.addView(keyButton4, buttonRowParams);

        keyButton5 = new Button(context);
        keyButton5.setText("5");
        Callservice.setKeyTextSize(keyButton5, 22);
        keyButton5.setTextColor(textColor);

        keyButton5.setTypeface(font, Typeface.BOLD);
        keyButton5.setBackgroundResource(keyBackgroundRes);
        row2Layout.addView(keyButton5, buttonRowParams);

        keyButton6 = new Button(context);
        keyButton6.setText("6");
        Callservice.setKeyTextSize(keyButton6, 22);
        keyButton6.setTextColor(textColor);

        keyButton6.setTypeface(font, Typeface.BOLD);
        keyButton6.setBackgroundResource(keyBackgroundRes);
        row2Layout.addView(keyButton6, buttonRowParams);

        row3Layout = new LinearLayout(context);
        row3Layout.setId(150);
        row3Layout.setOrientation(LinearLayout.HORIZONTAL);

        keyButton7 = new Button(context);
        keyButton7.setText("7");
        Callservice.setKeyTextSize(keyButton7, 22);
        keyButton7.setTextColor(textColor);

        keyButton7.setTypeface(font, Typeface.BOLD);
        keyButton7.setBackgroundResource(keyBackgroundRes);
        row3Layout.addView(keyButton7, buttonRowParams);

        keyButton8 = new Button(context);
        keyButton8.setText("8");
        Callservice.setKeyTextSize(keyButton8, 22);
        keyButton8.setTextColor(textColor);

        keyButton8.setTypeface(font, Typeface.BOLD);
        keyButton8.setBackgroundResource(keyBackgroundRes);
        row3Layout.addView(keyButton8, buttonRowParams);

        keyButton9 = new Button(context);
        keyButton9.setText("9");
        Callservice.setKeyTextSize(keyButton9, 22);
        keyButton9.setTextColor(textColor);

        keyButton9.setTypeface(font, Typeface.BOLD);
        keyButton9.setBackgroundResource(keyBackgroundRes);
        row3Layout.addView(keyButton9, buttonRowParams);

        row4Layout = new LinearLayout(context);
        row4Layout.setId(160);
        row4Layout.setOrientation(LinearLayout.HORIZONTAL);

        // invisible placeholder keys keep the 0 key centred
        hiddenKeyZeroA = new Button(context);
        hiddenKeyZeroA.setText("0");
        Callservice.setKeyTextSize(hiddenKeyZeroA, 22);
        hiddenKeyZeroA.setTextColor(Color.TRANSPARENT);
        hiddenKeyZeroA.setTypeface(font, Typeface.BOLD);
        row4Layout.addView(hiddenKeyZeroA, buttonRowParams);
        Callservice.clearBackground(hiddenKeyZeroA);

        keyButton0 = new Button(context);
        keyButton0.setText("0");
        Callservice.setKeyTextSize(keyButton0, 22);
        keyButton0.setTextColor(textColor);
        keyButton0.setTypeface(font, Typeface.BOLD);

        keyButton0.setBackgroundResource(keyBackgroundRes);

        row4Layout.addView(keyButton0, buttonRowParams);


        hiddenKeyZeroB = new Button(context);
        hiddenKeyZeroB.setText("0");
        Callservice.setKeyTextSize(hiddenKeyZeroB, 22);
        hiddenKeyZeroB.setTextColor(Color.TRANSPARENT);

        hiddenKeyZeroB.setTypeface(font, Typeface.BOLD);
        Callservice.clearBackground(hiddenKeyZeroB);

        row4Layout.addView(hiddenKeyZeroB, buttonRowParams);


        appIconView.setId(1010);
        keyButton1.setId(660);
        keyButton2.setId(670);
        keyButton3.setId(680);
        keyButton4.setId(690);
        keyButton5.setId(650);
        keyButton6.setId(640);
        keyButton7.setId(630);
        keyButton8.setId(620);
        keyButton9.setId(610);
        keyButton0.setId(700);
        hiddenKeyZeroB.setId(880);
        hiddenKeyZeroA.setId(890);


        keypadLayout.addView(iconRowLayout, columnParams);
        keypadLayout.addView(row1Layout, columnParams);
        keypadLayout.addView(row2Layout, columnParams);
        keypadLayout.addView(row3Layout, columnParams);
        keypadLayout.addView(row4Layout, columnParams);

        // The ad goes into the content layout and the digit block is centred on top of it; the
        // whole tree then goes into the reused background window.
        contentLayout.addView(adContainer, adContainerParams);
        blockLayout.addView(keypadLayout);
        contentLayout.addView(blockLayout, block_msgParams);

        backgroundLayout.addView(contentLayout, contentParams);


        // The first prompt is posted with no delay.
        PinPromptController ppc = new PinPromptController(AppLockservice.this);
        ppc.resetPrompt(true);




        // Pressed state is drawn by hand and a click fires on release; returning true consumes
        // every event, so the buttons' own touch handling never runs.
        View.OnTouchListener keyTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction() & MotionEvent.ACTION_MASK;

                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        v.setPressed(true);
                        break;
                    }

                    // A cancelled gesture discards the digits typed so far.
                    case MotionEvent.ACTION_CANCEL: {
                        v.setPressed(false);
                        enteredCount = 0;
                        enteredDigits.clear();
                        break;
                    }

                    case MotionEvent.ACTION_OUTSIDE: {
                        v.setPressed(false);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        v.setPressed(false);
                        v.performClick();
                    }
                }

                return true;
            }
        };
        // Each key adds its label as a digit; on the third digit the entry is checked against the
        // three expected digits in order, and on any mismatch the keys stay disabled until the
        // next prompt re-enables them. For example, with 4, 7, 1 expected, typing 4, 7, 2 fails on
        // the third digit.
        View.OnClickListener keyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int digit = Integer.valueOf((String) ((Button) v).getText());
                enteredDigits.add(digit);
                enteredCount++;

                if (enteredCount == 3) {

                    if (enteredDigits.get(0) == (expectedDigit1) && enteredDigits.get(1) == (expectedDigit2) && enteredDigits.get(2) == (expectedDigit3)) {
                        enteredCount = 0;
                        enteredDigits.clear();
                        failedAttempts = 0;
                        onPinCorrect();

                    } else {
                        setKeysEnabled("block");
                        failedAttempts++;
                        // The block message appears on the third failure only; the new prompt is
                        // still queued below.
                        if (failedAttempts == 3) {
                            showBlockMessage();
                        }
                        // Wrong PIN -> build next digits prompt and clear the entered digits
                        PinPromptController ppc = new PinPromptController(AppLockservice.this);
                        ppc.resetPrompt(false);

                        enteredCount = 0;
                        enteredDigits.clear();
                    }
                }
            }
        };
        keyButton1.setOnClickListener(keyClickListener);
        keyButton2.setOnClickListener(keyClickListener);
        keyButton5.setOnClickListener(keyClickListener);
        keyButton8.setOnClickListener(keyClickListener);
        keyButton3.setOnClickListener(keyClickListener);
        keyButton6.setOnClickListener(keyClickListener);
        keyButton9.setOnClickListener(keyClickListener);
        keyButton4.setOnClickListener(keyClickListener);
        keyButton7.setOnClickListener(keyClickListener);
        keyButton0.setOnClickListener(keyClickListener);

        keyButton1.setOnTouchListener(keyTouchListener);
        keyButton2.setOnTouchListener(keyTouchListener);
        keyButton5.setOnTouchListener(keyTouchListener);
        keyButton8.setOnTouchListener(keyTouchListener);
        keyButton3.setOnTouchListener(keyTouchListener);
        keyButton6.setOnTouchListener(keyTouchListener);
        keyButton9.setOnTouchListener(keyTouchListener);
        keyButton4.setOnTouchListener(keyTouchListener);
        keyButton7.setOnTouchListener(keyTouchListener);
        keyButton0.setOnTouchListener(keyTouchListener);

        // When the overlay is rebuilt during a block, the count is still 3, so the block message
        // is shown again over the new layout.
        if (failedAttempts == 3) {
            showBlockMessage();
        }

    }




    /**
     * Removes both windows and resets entry state; any value other than "Viewr" is broadcast first
     * as the finish message. It is safe to call with no overlay shown, since each removal is
     * guarded by its attach flag.
     */
    protected void dismissOverlay(String from) {

        if (!from.equals("Viewr")) {

            broadcastMessage(from);
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        enteredCount = 0;
        enteredDigits.clear();

        // Without this, a prompt queued after a wrong entry would still run and write to the
        // detached grid views.
        if (promptScheduled) {
            promptHandler.removeCallbacks(promptRunnable);
            promptScheduled = false;
        }


        if (overlayAdded && backgroundLayout != null) {

            // Emptying the reused background layout keeps the next buildLockLayout from adding a
            // second content tree over the old one.
            backgroundLayout.removeAllViews();
            windowManager.removeView(backgroundLayout);
            overlayAdded = false;
            pendingAction = "";
        }

        if (overlayAttached && overlayView != null) {
            overlayView.removeAllViews();
            windowManager.removeView(overlayView);
            overlayAttached = false;
            pendingAction = "";

        }

    }

    /**
     * Sends the "to_finish_this_App_Lock" broadcast with the source in the "message" extra.
     */
    private void broadcastMessage(String from) {
        Log.d("senderAppLockSrvc", "Broadcasting message");
        Intent intent = new Intent("to_finish_this_App_Lock");
        intent.putExtra("message", from);
        sendBroadcast(intent);
    }


    /**
     * Starts lockActivity in a new task, as required when starting an activity from a service.
     */
    private void openLockActivity() {
        System.out.println("from appLockserv intentTockActivity");
        Intent intent = new Intent(context, lockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A correct entry ends the phone-only and alarm modes, clears Callservice.lockShown, exempts
     * the last locked package until lockedList is rebuilt, and closes the overlay with the "full"
     * broadcast.
     */
    protected void onPinCorrect() {
        phoneOnlyActive = false;
        alarmPending = false;
        Callservice.lockShown = false;
        if (lockedList != null) {
            lockedList.remove(lastBlockedPackage);
            System.out.println(" full  " + lockedList);
        }

        dismissOverlay("full");

    }

    /**
     * "block" disables the ten digit keys, and any other value enables them; Android does not pass
     * touches to the OnTouchListener of a disabled view, so a disabled key cannot add a digit.
     */
    protected void setKeysEnabled(String mode) {
        if (mode.equals("block")) {
            keyButton1.setEnabled(false);
            keyButton2.setEnabled(false);
            keyButton3.setEnabled(false);
            keyButton4.setEnabled(false);
            keyButton5.setEnabled(false);
            keyButton6.setEnabled(false);
            keyButton7.setEnabled(false);
            keyButton8.setEnabled(false);
            keyButton9.setEnabled(false);
            keyButton0.setEnabled(false);

        } else {
            keyButton1.setEnabled(true);
            keyButton2.setEnabled(true);
            keyButton3.setEnabled(true);
            keyButton4.setEnabled(true);
            keyButton5.setEnabled(true);
            keyButton6.setEnabled(true);
            keyButton7.setEnabled(true);
            keyButton8.setEnabled(true);
            keyButton9.setEnabled(true);
            keyButton0.setEnabled(true);

        }
    }

    /**
     * Lays a 315 by 370 dp message over the keypad area below pinRow2 and starts a 30-second
     * countdown, after which the message is removed and the failure count reset.
     */
    protected void showBlockMessage() {
        RelativeLayout.LayoutParams block_msgParams = new RelativeLayout.LayoutParams(dpToPx(315), dpToPx(370));
        block_msgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        block_msgParams.addRule(RelativeLayout.CENTER_VERTICAL);

        block_msgParams.addRule(RelativeLayout.BELOW, pinRow2.getId());

        block_msgParams.setMargins(dpToPx(0), dpToPx(0), dpToPx(0), dpToPx(0));

        blockMessageView = new TextView(context);
        blockMessageView.setId(543000);
        blockMessageView.setTextColor(Color.WHITE);
        blockMessageView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        blockMessageView.setText(R.string.block_exp);
        Callservice.setLabelSize(blockMessageView, 22);
        // The listener makes the view clickable.
        blockMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // consumes clicks so they do not reach the keypad below
            }
        });

        blockLayout.addView(blockMessageView, block_msgParams);

        blockMessageView.startAnimation(fadeInAnimation);

        // A running timer is not restarted, so showing the message again during a block keeps the
        // original 30 seconds; the timer reads the blockMessageView field, so it acts on the
        // newest message view.
        if (blockTimer == null) {
            blockTimer = new CountDownTimer(30000, 1000) {
                int i = 0;


                @Override
                public void onTick(long millisUntilFinished) {
                    // The colour alternates on each tick of about one second, starting with white.
                    if (i == 1) {
                        blockMessageView.setTextColor(Color.RED);
                        i = 0;
                    } else {
                        blockMessageView.setTextColor(Color.WHITE);
                        i = 1;
                    }
                }

                @Override
                public void onFinish() {
                    clearBlockMessage();
                }
            };
            blockTimer.start();
        }

    }

    /**
     * Called by the timer at the end of the block: it removes the current message, resets
     * failedAttempts so three new failures are needed, and drops the timer so the next block
     * starts a fresh one.
     */
    public void clearBlockMessage() {

        // The removal runs only once a layout has been built.
        if (contentLayout != null) {
            blockLayout.removeView(blockMessageView);
        }
        failedAttempts = 0;

        if (blockTimer != null) {
            blockTimer.cancel();
            blockTimer = null;
        }

    }


}
