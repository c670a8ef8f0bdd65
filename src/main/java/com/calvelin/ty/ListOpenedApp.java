/*
 * Shows the device's launchable apps in a list and saves which ones the user marks as opened apps.
 * onCreate may open the usage-access settings screen on Android 6.0 and later, then starts
 * LoadAppsTask. The task builds AppInfo entries off the main thread and hands them to an
 * AppListAdapter when it finishes. The user's choices are kept in static lists on AppListAdapter:
 * onResume fills them from the "yourPrefsKey" preferences, and onDestroy writes them back and, if
 * any name is chosen, sends AppLockservice a reset request.
 */
package com.calvelin.ty;

import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListOpenedApp extends AppCompatActivity {

    private ListView appListView;
    /**
     * Filled by LoadAppsTask on a background thread and read in onPostExecute on the main thread,
     * so it is null until loading has finished.
     */
    private List<AppInfo> apps;
    /**
     * Assigned in loadInstalledApps before filterLaunchable is called, because filterLaunchable
     * reads this field.
     */
    private PackageManager packageManager;
    ProgressDialog progressDialog;
    /**
     * Assigned in onResume and read again in onDestroy to save the selections.
     */
    private SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // The check runs only on Android 6.0 and later; when access is missing, the settings
        // screen opens on top while the list still loads behind it.
        if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            if (!hasUsageStatsPermission()) {
                startActivity(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
        }
        appListView = (ListView) findViewById(R.id.installed_app_list);

        new LoadAppsTask().execute();
    }



    /**
     * Access counts as granted only when the app-ops mode for usage stats is MODE_ALLOWED for this
     * app's own uid and package; any other mode, or a failed package lookup, returns false.
     */
    private boolean hasUsageStatsPermission() {
        boolean granted = false;
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            granted = mode == AppOpsManager.MODE_ALLOWED;

        }
        catch (PackageManager.NameNotFoundException e)
        {
            return granted;
        }
        return granted;

    }

    /**
     * The String parameters and result are unused, and doInBackground returns null; the task only
     * runs loadInstalledApps between showing and dismissing the spinner.
     */
    private class LoadAppsTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... params) {
            apps = loadInstalledApps();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ListOpenedApp.this);
            progressDialog.setMessage("Apps searching  ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.show();
            // Set before onPostExecute builds the adapter, so that adapter is created while
            // opened-apps mode is on.
            AppListAdapter.openedAppsMode = true;

        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            // onPostExecute runs on the main thread after doInBackground, so apps is already
            // filled here.
            AppListAdapter adapter = new AppListAdapter(ListOpenedApp.this, apps);
            appListView.setAdapter(adapter);

            if (!isFinishing())
            {
                dismissProgress();
            }
        }
    }

    /**
     * The dialog is dismissed only when the activity is not finishing and the dialog exists and is
     * showing, so a repeat call, or a call before the task starts, does nothing.
     */
    private void dismissProgress(){

        if (!isFinishing()){
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }

    }

    // keeps only the apps that can be launched
    private List<ApplicationInfo> filterLaunchable(List<ApplicationInfo> appList){
        // An app is kept when the package manager returns a launch intent for it; if one app
        // throws, the stack trace is printed and only that app is skipped.
        List<ApplicationInfo> result = new ArrayList<ApplicationInfo>();

        for (ApplicationInfo info : appList){
            try{
                if (packageManager.getLaunchIntentForPackage(info.packageName)!= null)
                    result.add(info);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return result;

    }
    /**
     * Builds one AppInfo for each launchable app, in the order getInstalledApplications returned
     * them, from its label, its icon, the value 0 and its package name.
     */
    private List<AppInfo> loadInstalledApps(){
        packageManager = getPackageManager();
        List<AppInfo> apps = new ArrayList<AppInfo>();
        List<ApplicationInfo> applicationInfoList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        // Despite its name, this list holds every launchable app, not only system apps.
        List<ApplicationInfo> systemApps = filterLaunchable(applicationInfoList);

        for (int i =0 ; i<systemApps.size();i++){

            ApplicationInfo appInfo = systemApps.get(i);

            // Labels and icons are loaded here, inside doInBackground, so this work stays off the
            // main thread.
            String labelName = appInfo.loadLabel(getPackageManager()).toString();
            Drawable icon = appInfo.loadIcon(getPackageManager());
            String packageName = appInfo.packageName;
            AppInfo app = new AppInfo(labelName,icon,0,packageName);

            apps.add(app);

        }

    return apps;
    }

   // reset AppLockService first screen
    void resetAppLockSample(){

        // The service receives "resetSample" under the "Applockview" extra; what it does with this
        // is up to the service.
        Intent serviceIntent = new Intent(this, AppLockservice.class);
        serviceIntent.putExtra("Applockview", "resetSample");
        startService(serviceIntent);
    }

    // return to  :SetMainActivity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is still called, but for BACK the result is forced to true, so the default back
        // handling is replaced by opening SetMainActivity and finishing this screen.
        boolean result = super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent(this, SetMainActivity.class);
            this.startActivity(intent);
            finish();
            result = true;
        }

        return  result;
    }


    @Override
    protected void onResume() {
        super.onResume();


        // On Honeycomb and later, MODE_MULTI_PROCESS is used so values written by other processes
        // are picked up; older versions use private mode.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            prefs = getSharedPreferences("yourPrefsKey", Context.MODE_MULTI_PROCESS);
        } else {
            prefs = getSharedPreferences("yourPrefsKey", MODE_PRIVATE);
        }

        // "openedmyKey" holds app names and "openedmyKeyFull" holds package names; a missing key
        // gives an empty set.
        Set<String> retrivedlockSet = prefs.getStringSet("openedmyKey", new HashSet<String>());
        Set<String> retrivedFulllockSet = prefs.getStringSet("openedmyKeyFull", new HashSet<String>());

        // The lists are new copies of the sets, and their order follows set iteration, not the
        // order in which the user picked the apps.
        ArrayList<String> listNames = new ArrayList<String>(retrivedlockSet);
        ArrayList<String> listPackages = new ArrayList<String>(retrivedFulllockSet);

        AppListAdapter.openedAppNames = listNames;
        AppListAdapter.openedAppPackages = listPackages;
        // The mode is set again on each resume, not only when the load task starts.
        AppListAdapter.openedAppsMode = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();



        // The adapter's current lists replace what onResume loaded; duplicate entries collapse
        // when they are put into the sets.
        SharedPreferences.Editor editor = prefs.edit();

        // for packagNames
        System.out.println("from listOpenedApp " +  AppListAdapter.openedAppPackages);
        Set<String> setFullPackage = new HashSet<String>();
        setFullPackage.addAll(AppListAdapter.openedAppPackages);
        editor.putStringSet("openedmyKeyFull", setFullPackage);
        editor.commit();

        // for names
        Set<String> setNames = new HashSet<String>();
        setNames.addAll(AppListAdapter.openedAppNames);
        editor.putStringSet("openedmyKey", setNames);
        editor.commit();



            // The reset request is sent only when at least one name is stored; an empty selection
            // skips it.
            if( AppListAdapter.openedAppNames.size() > 0) {
                System.out.println("from ListOpenedApp  size = " + AppListAdapter.openedAppPackages.size() );
                resetAppLockSample();
            }
    }
}
