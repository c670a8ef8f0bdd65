/*
 * A lock screen placed over another app. When it leaves, it sends the user home and tells
 * AppLockservice "back". lastMessage comes from the "to_finish_this_App_Lock" broadcast: "ads"
 * keeps the activity open through broadcasts and stops, and "full" skips the trip home. Half a
 * second after each resume, a timer finishes the activity if AppLockservice.overlayAdded is false
 * and no pause or stop has happened in the meantime.
 */
package com.calvelin.ty;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

public class lockAppActivity extends Activity {

    CountDownTimer timer;
    /**
     * Starts empty and is cleared after each trip home.
     */
    String lastMessage = "";
    /**
     * Holds the latest of onResume, onPause or onStop; the resume timer reads it.
     */
    private String lastLifecycleEvent;
    Intent homeIntent;

    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lastMessage = intent.getStringExtra("message");
            System.out.println("from lockAppActivity message :" + lastMessage);

            // Any message other than "ads" finishes the activity.
            if (!lastMessage.equals("ads")) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_app_activity);
        // Built once and reused by each call to returnToHome; NEW_TASK lets it start the home
        // screen as its own task.
        homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        System.out.println("on create  "+"Got message:from app lock activity");
        //Here we are registering broadcast with your action tag
        this.registerReceiver(finishReceiver, new IntentFilter("to_finish_this_App_Lock"), lockActivity.OWN_BROADCASTS, null);

    }

    /**
     * Does nothing when lastMessage is "full" or the activity is already finishing. onBackPressed
     * calls it before finish, so it runs there, and the onDestroy call that follows then sees
     * isFinishing and skips. That keeps home from being started twice.
     */
    private void returnToHome() {
        // Once finishing, home has been asked for already.
        if (!lastMessage.equals("full") && !isFinishing()) {
            System.out.println("from lockAppActivity removeLockView message :" + lastMessage);
            lastMessage = "";
            startActivity(homeIntent);
            // After home is shown, AppLockservice gets "back".
            Intent startServiceIntent = new Intent(lockAppActivity.this, AppLockservice.class);
            startServiceIntent.putExtra("Applockview", "back");
            startService(startServiceIntent);

        }
    }


    @Override
    public void onBackPressed() {
        returnToHome();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lastLifecycleEvent = "onPause";
        System.out.println("pauseee");
        if (!isFinishing()) {
            System.out.println("pause and not finish" );
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        lastLifecycleEvent = "onStop";
        System.out.println("stoop");
        // When the last message was "ads", stopping leaves the activity alive and does not send
        // the user home.
        if (!lastMessage.equals("ads")) {
            returnToHome();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        System.out.println("on Destroy Got message:from app lock activity");
        returnToHome();
        lastMessage = "";
        unregisterReceiver(finishReceiver);
        // Cancelling stops onFinish from running against a destroyed activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        lastLifecycleEvent = "onResume";
        Log.d("on Resume", "Got message:from app lock activity");
        // A single 500 ms countdown; only onFinish does any work.
        timer = new CountDownTimer(500, 500) {
            @Override
            public void onTick(long milliSecondToFinish) {

            }

            @Override
            public void onFinish() {
                // A pause or stop within the 500 ms changes lastLifecycleEvent, and then this
                // check skips.
                if (lastLifecycleEvent.equals("onResume")) {
                    if (!AppLockservice.overlayAdded) {
                        returnToHome();
                        lockAppActivity.this.finish();
                    }
                }
            }
        };
        timer.start();

    }

}
