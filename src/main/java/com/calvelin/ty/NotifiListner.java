/*
 * Watches notifications as they are posted, and while Callservice reports an overlay shown or a
 * call active, holds notifications from locked packages and rebroadcasts their package, ticker and
 * title. On creation it sends AppLockservice a reset request and registers CommandReceiver for a
 * custom action guarded by lockActivity.OWN_BROADCASTS. A "clear" command then cancels the held
 * notifications of the named package. The "mymy" preferences, also written by NotifiSetting,
 * decide whether any notification is handled at all.
 */
package com.calvelin.ty;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotifiListner extends NotificationListenerService {

    /**
     * Notifications held so they can be cancelled later; the list is emptied only in
     * onNotificationPosted, when neither an overlay nor a call is active.
     */
    private List<StatusBarNotification> pendingNotifications = new ArrayList<StatusBarNotification>();
    private NotifiListner.CommandReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Intent  serviceIntent = new Intent(this, AppLockservice.class);
        serviceIntent.putExtra("Applockview","resetSample");
        startService(serviceIntent);

        this.receiver = new NotifiListner.CommandReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calvelin.com.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
        // Only senders that hold the OWN_BROADCASTS permission can deliver commands; the receiver
        // is unregistered again in onDestroy.
        registerReceiver(receiver, filter, lockActivity.OWN_BROADCASTS, null);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
    }
    // 保留中の通知をキャンセルする
    void cancelNotificationsFor(String packageName)
    {
        for(StatusBarNotification notification : this.pendingNotifications)
        {
            if (notification.getPackageName().equals(packageName))
            {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                    this.cancelNotification(notification.getPackageName(), notification.getTag(), notification.getId());

                } else {
                    this.cancelNotification(notification.getKey());
                }
            }
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        SharedPreferences box;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            box = getSharedPreferences("mymy", Context.MODE_MULTI_PROCESS);
        } else {
            box = getSharedPreferences("mymy", MODE_PRIVATE);
        }

        // Both boxes default to true when never saved, so handling stays on until the settings
        // screen has stored values.
        boolean notifiBox1 = box.getBoolean("box1checked",true);
        boolean notifiBox2 = box.getBoolean("box2checked",true);


        String packageName = sbn.getPackageName();



        System.out.println( "From Notifilistener onNotificationPosted: 00  " +   packageName + sbn.getNotification());

        // Only packages in AppLockservice.allPackages go further; notifications from any other
        // package are left alone.
        if (AppLockservice.allPackages.contains(packageName))
        {    // 第1に、このパッケージがロックされている場合

            // Packages whose lowercased name contains "setting", "system" or "phone" are never
            // held; for example, "com.android.phone" is skipped.
            if ( (notifiBox2 || notifiBox1 )
                  && !(packageName.toLowerCase().contains("setting")
          ) && !(packageName.toLowerCase().contains("system"))
            && !(packageName.toLowerCase().contains("phone")))
            {
                //第2に、箱1または箱2がチェックされている場合
                //そして、パッケージ名が「設定」に含まれていない場合、
                //また、「システム」がパッケージ名に含まれていない場合。その後に
                if (!Callservice.overlayShown && !Callservice.callActive ) {
                    // With no overlay shown and no call active, nothing is held, and notifications
                    // held earlier are dropped from the list.
                    this.pendingNotifications.clear();

                }
                else {

                    this.pendingNotifications.add(sbn);
                    String packageName2 = "";
                    String ticker ="";
                    String title = "";
                    String text = "";

            // Receivers of this action get the extras "package", "ticker", "title" and "text";
            // "text" is always sent empty.
            Intent intent = new Intent("com.calvelin.ty.NOTIFICATION_LISTENER_EXAMPLE");
            // The package is copied into the extra only on Jelly Bean MR2 and later; otherwise the
            // "package" extra stays empty.
            if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {

                if (sbn.getNotification().tickerText !=null) {
                    ticker = sbn.getNotification().tickerText.toString();
                }
                packageName2 = packageName;
            }
            // From KitKat on, the title comes from the notification's extras bundle; if no title
            // is present, it stays "".
            if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                Bundle extras = sbn.getNotification().extras;

                if ( extras.getString("android.title")!= null){
                    title = extras.getString("android.title");
                }
            }


                    Log.d("Package NOTIFI", packageName);
                    Log.i("Ticker NOTIFI", ticker);
                    Log.i("Title NOTIFI", title);
                    Log.i("Text NOTIFI", text);

                    intent.putExtra("package", packageName2);
                    intent.putExtra("ticker", ticker);
                    intent.putExtra("title", title);
                     intent.putExtra("text", "");

                    this.sendBroadcast(intent);
            }

                    }
            }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    class CommandReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the "clear" command is acted on; the "package" extra names whose held
            // notifications are cancelled.
            if (intent.getStringExtra("command").equals("clear"))
            {
                String packageName = intent.getStringExtra("package");
                NotifiListner.this.cancelNotificationsFor(packageName);
            }
        }
    }
}
