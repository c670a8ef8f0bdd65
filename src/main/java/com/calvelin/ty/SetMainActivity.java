/*
 * Settings screen for the app's lock behaviour. onCreate reads saved flags, a delay choice and two
 * widget ids from the "mymy" preferences and shows them in checkboxes, radio buttons and button
 * labels; onPause writes them back and then sends a reset request to AppLockservice. Buttons open
 * other screens, and several first check usage-access or notification-listener permission, showing
 * a permission dialog instead when it is missing. A background task saves the package names of
 * launchable apps under "AllPackageFull". On API 23+, onResume may ask for overlay permission and,
 * once overlay is granted, point the user to vendor auto-start or Huawei protected-apps settings.
 */
package com.calvelin.ty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SetMainActivity extends Activity {

    /**
     * Stored as "RING" on every pause; nothing in this class changes it after initialisation.
     */
    protected int ringResId = R.drawable.nerecss1;
    private RadioButton delayOption0, delayOption5000, delayOption7000, delayOption10000;
    /**
     * A value of -1 means no widget is stored; loaded from the "widget" and "widget2" keys in
     * onCreate.
     */
    protected int widgetId = -1, widgetId2 = -1;
    /**
     * Set once a stored widget is cleared. widgetId keeps its old value, so these flags make the
     * next tap open the widget picker instead of clearing again.
     */
    protected boolean widgetCleared = false, widget2Cleared = false;
    protected SharedPreferences prefs;
    /**
     * Holds 0, 5000, 7000 or 10000 from the radio group, or whatever was stored under "DELAY";
     * saved in onPause.
     */
    protected int delay = 0;
    private Button mainButton, mainButtonAlt;
    /**
     * One editor created in onCreate and shared by onPause and the auto-start checkbox in
     * showPermissionDialog.
     */
    SharedPreferences.Editor prefsEditor;
    private PackageManager packageManager;
    /**
     * Replaced from the background thread in LoadPackagesTask.doInBackground and read on the main
     * thread in onPostExecute.
     */
    private Set<String> installedPackages = new HashSet<>();
    final String skipAutoStartKey = "skipAutoStartMessage";
    /**
     * Compared with Build.MANUFACTURER after it is lower-cased, so entries must stay lower-case.
     */
    private List<String> autoStartManufacturers = Arrays.asList("oppo", "vivo", "xiaomi", "asus");
    private Resources resources;
    private TextView statusText;
    /**
     * Static, so every instance of this activity sees the same value; loaded from and saved as
     * "CHECKSTOP".
     */
    protected static boolean stopped = false;

    /**
     * Called at the end of onPause, after the preference commit, so the new values are already
     * stored when the service receives the request.
     */
    void resetAppLockService() {
        Intent it = new Intent(this, AppLockservice.class);
        it.putExtra("Applockview", "reset");
        startService(it);
    }

    /**
     * The clicked view is cast to CheckBox, so this handler only works when attached to a
     * checkbox. The new state lives in memory until onPause saves it.
     */
    public void onCheckboxClicked(View view) {
        if (((CheckBox) view).isChecked()) {
            stopped = true;
            Toast.makeText(getBaseContext(), getString(R.string.INACTIVE), Toast.LENGTH_LONG).show();
            statusText.setText(resources.getString(R.string.stop1));
        } else {
            statusText.setText(resources.getString(R.string.stop));
            stopped = false;
        }
    }

    /**
     * Loaded from "isAppBlocked" and "isToolHiden" in onCreate and saved under the same keys in
     * onPause.
     */
    private boolean appsBlocked, toolHidden;

    public void onCheckboxClickedHide(View view) {
        if (((CheckBox) view).isChecked()) {
            toolHidden = true;
        } else {
            toolHidden = false;
        }
    }

    public void onCheckboxClickedApp(View view) {
        if (((CheckBox) view).isChecked()) {
            appsBlocked = true;
            Toast.makeText(getBaseContext(), getString(R.string.apps_inactive), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.apps_active), Toast.LENGTH_SHORT).show();
            appsBlocked = false;
        }
    }

    /**
     * An app is kept only if the package manager returns a launch intent for it. If the lookup
     * throws for one package, the error is logged and that app is left out, and the loop
     * continues. An empty input list gives an empty result.
     */
    private List<ApplicationInfo> filterLaunchable(List<ApplicationInfo> appsInfo) {
        List<ApplicationInfo> ret = new ArrayList<>();
        for (ApplicationInfo appInfo : appsInfo) {
            try {
                if (packageManager.getLaunchIntentForPackage(appInfo.packageName) != null)
                    ret.add(appInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Also sets the packageManager field.
     */
    private Set<String> loadInstalledPackages() {
        // The field must be set before filterLaunchable runs, because filterLaunchable reads it.
        // This runs on the AsyncTask worker thread.
        packageManager = this.getPackageManager();//get package manager first
        Set<String> packages = new HashSet<>();
        // The result is reduced to a set of package names, so duplicate names collapse into one
        // entry.
        List<ApplicationInfo> list = filterLaunchable(packageManager.getInstalledApplications(PackageManager.GET_META_DATA));
        for (int i = 0; i < list.size(); i++) {
            packages.add(list.get(i).packageName);
        }
        return packages;
    }

    /**
     * The String parameters and result are not used; doInBackground returns null, so onPostExecute
     * always receives null.
     */
    private class LoadPackagesTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Assigns the shared field off the main thread. AsyncTask runs onPostExecute only
            // after this returns, so the save below sees the new set.
            installedPackages = loadInstalledPackages();
            return null;
        }

        @Override
        protected void onPostExecute(String table) {
            savePackages(table);
        }

        protected void savePackages(String ignored) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("AllPackageFull", installedPackages);
            // commit writes synchronously on the main thread, unlike the apply calls used for the
            // dialog checkboxes.
            editor.commit();

        }
    }

    private boolean isNotificationListenerEnabled() {
        Set<String> set = NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext());
        // True only when this app's package is among those with notification-listener access
        // enabled.
        return set.contains(getPackageName());
    }

    private void requestNotificationAccess() {
        Intent intent = new Intent(
                "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        showPermissionDialog(this, getString(R.string.Notification_permission), intent, false);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets may rotate freely; other devices are locked to portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_set_main);
        resources = getResources();
        statusText = (TextView) findViewById(R.id.Textset1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // MODE_MULTI_PROCESS makes the preferences reload when another process has changed the
            // file. prefs must be set before LoadPackagesTask starts, because its onPostExecute
            // writes through prefs.
            prefs = getSharedPreferences("mymy", Context.MODE_MULTI_PROCESS);
        } else {
            prefs = getSharedPreferences("mymy", MODE_PRIVATE);
        }
        prefsEditor = prefs.edit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            // The prompt appears on every creation while listener access is missing.
            if (!isNotificationListenerEnabled()) {
                requestNotificationAccess();
            }

        }


        // Runs at the same time as the rest of onCreate; the package list is saved whenever the
        // task finishes.
        new LoadPackagesTask().execute();

        // Defaults apply when a key is absent, such as on first launch.
        stopped = prefs.getBoolean("CHECKSTOP", false);
        appsBlocked = prefs.getBoolean("isAppBlocked", false);
        toolHidden = prefs.getBoolean("isToolHiden", false);
        widgetId = prefs.getInt("widget", -1);
        widgetId2 = prefs.getInt("widget2", -1);
        delay = prefs.getInt("DELAY", 0);


        delayOption0 = (RadioButton) findViewById(R.id.radio02);
        delayOption5000 = (RadioButton) findViewById(R.id.radio12);
        delayOption7000 = (RadioButton) findViewById(R.id.radio22);
        delayOption10000 = (RadioButton) findViewById(R.id.radio32);
        // A stored delay outside the four options leaves no radio button checked. The field keeps
        // that value until the user picks an option.
        switch (delay) {
            case 0:
                delayOption0.setChecked(true);
                break;
            case 5000:
                delayOption5000.setChecked(true);
                break;
            case 7000:
                delayOption7000.setChecked(true);
                break;
            case 10000:
                delayOption10000.setChecked(true);
                break;
            default:
                break;
        }
        final RadioGroup lockDuration2 = (RadioGroup) findViewById(R.id.radioGroup2);
        // Only updates the field; the value is saved in onPause.
        lockDuration2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.radio02:
                        delay = 0;
                        break;
                    case R.id.radio12:
                        delay = 5000;
                        break;
                    case R.id.radio22:
                        delay = 7000;
                        break;
                    case R.id.radio32:
                        delay = 10000;
                        break;
                    default:
                        break;
                }
            }
        });


        mainButton = (Button) findViewById(R.id.Textset4);
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both main buttons open the same activity and differ only in the "fromAppCode"
                // extra, 0 here and 1 below.
                Intent intent = new Intent(SetMainActivity.this, IKHMainActivity.class);
                intent.putExtra("fromAppCode", 0);
                startActivity(intent);
                finish();
            }
        });
        mainButtonAlt = (Button) findViewById(R.id.Textset11);
        mainButtonAlt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetMainActivity.this, IKHMainActivity.class);
                intent.putExtra("fromAppCode", 1);
                startActivity(intent);
                finish();
            }
        });


        ((Button) findViewById(R.id.TextApp)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // On API 23+ the app list opens only after usage access is granted; older versions
                // skip the check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasUsageAccess()) {
                        Intent intent = new Intent(
                                Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        showPermissionDialog(SetMainActivity.this, getString(R.string.Usage_permission), intent, false);
                    } else {
                        Intent intent2 = new Intent(SetMainActivity.this, ListActivity.class);
                        startActivity(intent2);
                        finish();
                    }
                } else {
                    Intent intent2 = new Intent(SetMainActivity.this, ListActivity.class);
                    startActivity(intent2);
                    finish();
                }


            }
        });


        // Opened Apps
        ((Button) findViewById(R.id.openedApp)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasUsageAccess()) {
                        Intent intent = new Intent(
                                Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        showPermissionDialog(SetMainActivity.this, getString(R.string.Usage_permission), intent, false);
                    } else {
                        openOpenedAppList(SetMainActivity.this);
                    }
                } else {
                    openOpenedAppList(SetMainActivity.this);
                }
            }

            protected void openOpenedAppList(final Context hostActivity) {
                // Shows a notice, then replaces this screen with the opened-apps list.
                Toast.makeText(SetMainActivity.this, R.string.only_six, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(SetMainActivity.this, ListOpenedApp.class);
                startActivity(intent);
                finish();

            }
        });





        //Notification
        ((Button) findViewById(R.id.notifi)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // On API 18+ without listener access, the click does nothing; the prompt comes
                // from onCreate instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (isNotificationListenerEnabled()) {
                        Intent notifiIntent = new Intent(SetMainActivity.this, NotifiSetting.class);
                        startActivity(notifiIntent);
                        finish();
                    }
                } else {
                    Toast.makeText(SetMainActivity.this, getString(R.string.Not_supported), Toast.LENGTH_LONG).show();
                }

            }
        });
        //App Back
        ((Button) findViewById(R.id.Textset7)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent settings = new Intent(SetMainActivity.this, newBackActivity.class);
                startActivity(settings);
                finish();
            }
        });
        //Widget
        final Button widgetButton = (Button) findViewById(R.id.Textset9);
        // The label shows "remove" only when a widget id is stored.
        widgetButton.setText(widgetId == -1 ? R.string.widget : R.string.remove1);
        widgetButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v)
            {
                // Example: with a stored id of 3, the first tap writes -1 under "widget" and sets
                // widgetCleared. The second tap opens the widget host, because widgetId is still 3
                // but the flag is now true.
                if (widgetId != -1 && !widgetCleared) {
                    Toast.makeText(SetMainActivity.this, getString(R.string.widgetRemoved), Toast.LENGTH_LONG).show();
                    widgetButton.setText(R.string.widget);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("widget", -1);
                    editor.commit();
                    widgetCleared = true;
                } else {
                    Intent widgetIntent = new Intent(SetMainActivity.this, WidgetHostExampleActivity.class);
                    startActivity(widgetIntent);
                    finish();
                }
            }
        });

        final Button widget2Button = (Button) findViewById(R.id.Textset10);
        widget2Button.setText(widgetId2 == -1 ? R.string.widget2 : R.string.remove2);
        widget2Button.setOnClickListener(new OnClickListener() {

            public void onClick(View v)
            {
                if (widgetId2 != -1 && !widget2Cleared) {
                    Toast.makeText(SetMainActivity.this, getString(R.string.widgetRemoved), Toast.LENGTH_LONG).show();
                    widget2Button.setText(R.string.widget2);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("widget2", -1);
                    editor.commit();
                    widget2Cleared = true;
                } else {
                    Intent widgetIntent = new Intent(SetMainActivity.this, WidgetHostExampleActivity.class);
                    // This extra tells the widget host that this request is for the second widget
                    // slot.
                    widgetIntent.putExtra("farstwidget", "fw");
                    startActivity(widgetIntent);
                    finish();
                }
            }
        });


        CheckBox setcheck = (CheckBox) findViewById(R.id.checkBox1);
        // setChecked does not fire click handlers, so loading the saved state shows no toasts.
        setcheck.setChecked(stopped);
        // The status text changes only when stopped is true; otherwise the layout's own text
        // remains.
        if (stopped) {
            statusText.setText(resources.getString(R.string.stop1));
        }

        CheckBox setcheckApp = (CheckBox) findViewById(R.id.checkBox12);
        setcheckApp.setChecked(appsBlocked);

        CheckBox setcheckTool = (CheckBox) findViewById(R.id.checkBox13);
        setcheckTool.setChecked(toolHidden);

    }


    protected void onRestart() {
        super.onRestart();
    }

    /**
     * These checks run on every resume, so the dialogs come back until the permission is granted
     * or the user opts out.
     */
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (TestCodeActivity.tadkirChecked) {
                // The overlay prompt appears only when that flag is set, overlay permission is
                // missing, and notification-listener access is already granted.
                if (!Settings.canDrawOverlays(getApplicationContext()) && isNotificationListenerEnabled()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    showPermissionDialog(this, getString(R.string.overlay_permission), intent, false);
                }
            }
            // The auto-start and protected-apps prompts run only after overlay permission is
            // granted.
            if (Settings.canDrawOverlays(getApplicationContext())) {
                //Huawai
                String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
                if (manufacturer.equals("huawei")){
                    showHuaweiProtectedAppsDialog();
                }else {
                    //XiaoMi,OppO,Vivo,ASUS
                    boolean skipStart = prefs.getBoolean("skipAutoStartMessage", false);
                    if (autoStartManufacturers.contains(manufacturer) && !skipStart) {
                        AutoStartIntentResolver resolver = new AutoStartIntentResolver();
                        System.out.println("deviceMann " + manufacturer);
                        Intent autostart = resolver.getIntentForBrand(manufacturer, getPackageManager());
                        // Passing autoStart true adds the "do not show again" checkbox and a
                        // Cancel button.
                        showPermissionDialog(this, getString(R.string.auto_start_permission1) + " " + manufacturer + " " + getString(R.string.auto_start_permission2), autostart, true);
                    }
                }
            }
        }
    }

    /*
      * Method to display a dialog so that user can open the "Protected apps" activity in one click.
    */
    private void showHuaweiProtectedAppsDialog() {
        final String PROTECTED_APPS_PREF = "ProtectedApps";
        final String SHOW_AGAIN_PREF = "skipProtectedAppsMessage";
        // Uses a separate preference file from "mymy", so this opt-out is stored on its own.
        SharedPreferences sp = getSharedPreferences(PROTECTED_APPS_PREF, Context.MODE_PRIVATE);

        // A stored true means the user opted out, or the activity was found to be missing earlier.
        if (sp.getBoolean(SHOW_AGAIN_PREF, false)) {
            return;
        }

        final SharedPreferences.Editor editor = sp.edit();
        Intent protectedAppsIntent = new Intent();
        protectedAppsIntent.setClassName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity");


        // The dialog appears only if a system activity matches the intent. Otherwise the flag is
        // set to true, so later resumes skip the lookup.
        if (isIntentResolvable(protectedAppsIntent)) {
            AppCompatCheckBox dontShowAgain = new AppCompatCheckBox(this);
            dontShowAgain.setText("Do not show again");
            dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                             // Unchecking writes false again, so the choice is
                                                             // stored only as the checkbox's final state.
                                                             editor.putBoolean(SHOW_AGAIN_PREF, isChecked);
                                                             editor.apply();
                                                         }
                                                     }

            );
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Huawei Protected Apps")
                    .setMessage(String.format("%s requires to be enabled in 'Protected Apps' to function properly.%n", getString(R.string.app_name)))
                    .setView(dontShowAgain)
                    .setPositiveButton("Protected Apps", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    openHuaweiProtectedApps();
                                }
                            }

                    )
                    .
                            setNegativeButton(android.R.string.cancel, null).show();
        } else {
            editor.putBoolean(SHOW_AGAIN_PREF, true);
            editor.apply();
        }

    }

    /* Utility method to check protectedApps intent */
    private boolean isIntentResolvable(Intent intent) {
        return getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /* Utility method to open protectedApps activity */
    private void openHuaweiProtectedApps() {
        // Launches the activity through a shell "am start" command. On API 17+ the current user's
        // serial number is added with --user.
        String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cmd += " --user " + getUserSerialNumber();
        }
        try {
            // The process result and output are not read, and an IOException is silently ignored.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }


    /**
     * Uses reflection to call Process.myUserHandle and UserManager.getSerialNumberForUser. Returns
     * "" if the user service is missing or any of the caught reflection errors occurs.
     */
    private String getUserSerialNumber() {
        String userSerial = "";

        Object userManager = getSystemService(USER_SERVICE);
        if (userManager == null) return userSerial;

        try {
            Object myUserHandle = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null).invoke(android.os.Process.class, (Object[]) null);
            Long userSerialLong = (Long)userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass()).invoke(userManager, myUserHandle);
            if(userSerialLong != null) {
                userSerial = String.valueOf(userSerialLong);
            }
        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) { }

        return userSerial;
    }

    /**
     * Saves every tracked value with a synchronous commit before the service reset, so the values
     * are stored even if the activity does not resume.
     */
    protected void onPause() {
        super.onPause();
        prefsEditor.putInt("DELAY", delay);
        prefsEditor.putInt("RING", ringResId);
        prefsEditor.putBoolean("CHECKSTOP", stopped);
        prefsEditor.putBoolean("isAppBlocked", appsBlocked);
        prefsEditor.putBoolean("isToolHiden", toolHidden);
        prefsEditor.commit();
        resetAppLockService();
    }

    /**
     * Reads the usage-stats app-op for this app's uid. Only MODE_ALLOWED counts as granted, so
     * MODE_DEFAULT or MODE_IGNORED returns false. A lookup failure also returns false.
     */
    private boolean hasUsageAccess() {
        boolean granted = false;
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode;
            mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return granted;

    }


    /**
     * Skipped while the activity is finishing, so no dialog opens on a closing window. The
     * autoStart flag adds a "don't show again" checkbox stored under skipAutoStartKey.
     */
    protected void showPermissionDialog(Context activity, String message, final Intent intent, boolean autoStart) {
        if (!SetMainActivity.this.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setTitle("Permission");
            if (autoStart) {
                AppCompatCheckBox dontShowAgain = new AppCompatCheckBox(this);
                dontShowAgain.setText("Do not show again");
                // Writes through the shared prefsEditor with apply, so any other changes pending
                // on that editor are written too.
                dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        prefsEditor.putBoolean(skipAutoStartKey, isChecked);
                        prefsEditor.apply();
                    }
                });

                // Replaces the "Permission" title set above, for auto-start prompts only.
                builder.setTitle("Phone Setting");
                builder.setView(dontShowAgain);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            }
            builder.setIcon(R.drawable.ic_launcher);
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                // The dialog closes before the settings screen starts. If starting fails, for
                // example when no activity matches the intent, the exception is only logged.
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        dialog.cancel();
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            AlertDialog dlg = builder.create();
            dlg.show();
        }
    }


}
