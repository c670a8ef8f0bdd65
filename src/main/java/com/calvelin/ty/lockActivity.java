/*
 * A full-screen activity shown over the lock screen that ignores Back and keeps the navigation bar
 * hidden. It stays until a "tofinishthis" broadcast from a sender holding OWN_BROADCASTS finishes
 * it. On resume it starts a pending Callservice.launchIntent once and then clears it.
 */
package com.calvelin.ty;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class lockActivity extends Activity {

    /**
     * The signature permission the app's own receivers ask of a sender, so no other app can send
     * them a command.
     */
    static final String OWN_BROADCASTS = "com.calvelin.ty.permission.OWN_BROADCASTS";

    /**
     * Any broadcast that arrives finishes the activity; the message extra is only logged.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgValue = intent.getStringExtra("message");
            Log.d("receiverScreenLock", "Got onreceive: " + msgValue);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("on create lockActivity", "Got message: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        Window window = getWindow();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // SHOW_WHEN_LOCKED draws the window above the keyguard, and DISMISS_KEYGUARD removes a
        // keyguard that has no secure lock.
        int params = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        params = params | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        window.addFlags(params);
        //Here we are registering broadcast with your action tag
        registerReceiver(finishReceiver, new IntentFilter("tofinishthis"), OWN_BROADCASTS, null);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = super.onKeyDown(keyCode, event);
        // Back is reported as handled, and onBackPressed below does nothing, so Back cannot close
        // this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isKeyDown = true;
            System.out.println("KEYCODE_BACK e");
        }
        return isKeyDown;
    }

    @Override
    public void onBackPressed() {
        System.out.println("onBackPressed e");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("on Pause lockActivity","Got message: ");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, one per instance.
        unregisterReceiver( finishReceiver );
        Log.d("on Destroy lockActivity","Got message: ))))))))))))))))))))))))))");
    }

    private void startPendingIntent() {
        // Callers must make sure launchIntent is non-null; onResume checks it before calling.
        startActivity(Callservice.launchIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        System.out.println("onResumy e");
        final View decorView = getWindow().getDecorView();
        // Immersive sticky mode is applied only when Callservice reports a navigation bar.
        if (Callservice.hasNavigationBar) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        if (Callservice.launchIntent != null) {
            startPendingIntent();
            // Cleared right after use, so a later resume does not launch it a second time.
            Callservice.launchIntent = null;
        }
        // Set again on each resume, which replaces the listener from the previous resume.
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // The hide flag is cleared when the system shows the navigation bar, so
                        // the bar is hidden again right away.
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        }
                    }
                });

    }
}
