/*
 * Lists launchable installed apps for lock selection. onCreate copies the saved name and package
 * sets into AppListAdapter's static lists. AppLoadTask then loads labels and icons off the main
 * thread behind a spinner and hands them to a new adapter. On destroy the adapter's lists are
 * written back, and when any name is locked AppLockservice is sent a reset. Back leads to
 * SetMainActivity.
 */
package com.calvelin.ty;

import android.app.ProgressDialog;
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

public class ListActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    ProgressDialog progressDialog;
    private ListView appListView;
    private List<AppInfo> appList;
    private PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        appListView =  (ListView) findViewById(R.id.installed_app_list);
        AppListAdapter.openedAppsMode = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            prefs = getSharedPreferences("yourPrefsKey",
                    MODE_MULTI_PROCESS);
        } else {
            prefs = getSharedPreferences("yourPrefsKey",
                    MODE_PRIVATE);
        }
        // "myKey" holds app names and "myKeyFull" package names, both empty by default; copying
        // them into new lists gives the adapter lists it can change.
        Set<String> lockScreenstorage = prefs.getStringSet("myKey",
                new HashSet<String>());
        Set<String> lockScreenstorageFull = prefs.getStringSet("myKeyFull",
                new HashSet<String>());
        List<String> lockScrArray = new ArrayList<String>(
                lockScreenstorage);
        List<String> lockScrArrayFull = new ArrayList<String>(
                lockScreenstorageFull);
        AppListAdapter.lockedAppNames = lockScrArray;
        AppListAdapter.lockedAppPackages = lockScrArrayFull;
        new AppLoadTask().execute();
    }
private void dismissProgress(){
    // Dismisses only while the activity is not finishing and a dialog exists and is showing.
    if (!isFinishing() && progressDialog != null && progressDialog.isShowing())
    {
        progressDialog.dismiss();
    }
}

    private List<ApplicationInfo> filterLaunchable(List<ApplicationInfo> aps) {
        List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo applicationInfo : aps) {
            try {
                // Keeps only apps that have a launch intent; an app whose lookup throws is logged
                // and left out.
                if (packageManager.getLaunchIntentForPackage(applicationInfo.packageName) != null)

                {
                    apps.add(applicationInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return apps;
    }

    private List<AppInfo> loadInstalledApps() {
        // Assigned before filterLaunchable, which reads this field; this whole method runs on
        // AppLoadTask's background thread.
        packageManager = getPackageManager();
        List <AppInfo> installedApps = new ArrayList<AppInfo>();
        List<ApplicationInfo> listaplicaciones = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        listaplicaciones = filterLaunchable(listaplicaciones);
        for (int i = 0; i < listaplicaciones.size(); i++) {
            String name = listaplicaciones.get(i).loadLabel(
                    getPackageManager()).toString();
            Drawable icon = listaplicaciones.get(i).loadIcon(
                    getPackageManager());
            String packageName = listaplicaciones.get(i).packageName;

            installedApps.add(new AppInfo(name, icon, 0,packageName));

        }
        return installedApps;
    }

    void resetAppLock() {
        Intent intent = new Intent(this, AppLockservice.class);
        // The service receives "reset" under the "Applockview" extra; only onDestroy calls this.
        intent.putExtra("Applockview", "reset");
        startService(intent);

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this,
                    SetMainActivity.class));
            finish();
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppListAdapter.openedAppsMode = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
        // Both sets are rebuilt from the adapter's lists, so duplicates collapse; each commit
        // writes synchronously.
        SharedPreferences.Editor editor = prefs.edit();

        Set<String> lockScreenstorage = new HashSet<String>();
        lockScreenstorage.addAll(AppListAdapter.lockedAppPackages);
        editor.putStringSet("myKeyFull", lockScreenstorage);
        editor.commit();

        Set<String> lockScreenstorage2 = new HashSet<String>();
        lockScreenstorage2.addAll(AppListAdapter.lockedAppNames);
        editor.putStringSet("myKey", lockScreenstorage2);
        editor.commit();
        // No reset is sent when no app names are locked.
        if (AppListAdapter.lockedAppNames.size() > 0) {
            resetAppLock();
        }
    }

    private class AppLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before loading starts; the spinner can be cancelled by the
            // user.
            progressDialog = new ProgressDialog(ListActivity.this);
            progressDialog.setMessage("Apps searching  ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.show();
            AppListAdapter.openedAppsMode = false;
        }

        @Override
        protected String doInBackground(String... params) {
            appList = loadInstalledApps();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Back on the main thread, appList is complete, so the adapter can be built from it.
            showApps(result);
        }

        protected void showApps(String result) {
            super.onPostExecute(result);
            AppListAdapter adapter = new AppListAdapter(ListActivity.this,
                   appList);
            appListView.setAdapter(adapter);
            dismissProgress();
        }
    }
}
