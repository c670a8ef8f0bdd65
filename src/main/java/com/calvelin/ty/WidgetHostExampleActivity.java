package com.calvelin.ty;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Lets the user pick an app widget for the lock screen and stores its id in "mymy" under
 * "widget", or "widget2" when opened with "farstwidget" = "fw"; then returns to SetMainActivity.
 * A cancelled pick deletes the id and stores nothing.
 */
public class WidgetHostExampleActivity extends Activity {
    /**
     * Callservice hosts the stored widgets through the same host id.
     */
    static final int HOST_ID = 1024;
    /**
     * The two request codes tell the picker's answer from the configure activity's.
     */
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CONFIGURE = 2;
    private AppWidgetHost appWidgetHost;
    private int widgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appWidgetHost = new AppWidgetHost(this, HOST_ID);
        // The id is allocated before the pick, so every path that keeps nothing must delete it.
        widgetId = appWidgetHost.allocateAppWidgetId();
        Intent pick = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        startActivityForResult(pick, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a cancelled configuration both end here and free the id.
        if (resultCode != RESULT_OK) {
            appWidgetHost.deleteAppWidgetId(widgetId);
            returnToSettings();
            return;
        }
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
        // A widget with a configure activity is stored once that activity has answered.
        if (requestCode == REQUEST_PICK && info != null && info.configure != null) {
            Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            configure.setComponent(info.configure);
            configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            startActivityForResult(configure, REQUEST_CONFIGURE);
            return;
        }
        // "fw" stores under "widget2"; any other value, or none, under "widget".
        String key = "fw".equals(getIntent().getStringExtra("farstwidget")) ? "widget2" : "widget";
        // commit writes before returning, so the id is saved before SetMainActivity opens.
        getSharedPreferences("mymy", Context.MODE_MULTI_PROCESS).edit().putInt(key, widgetId).commit();
        returnToSettings();
    }

    private void returnToSettings() {
        startActivity(new Intent(this, SetMainActivity.class));
        // Finishing keeps back from returning to this screen, which has no view.
        finish();
    }
}
