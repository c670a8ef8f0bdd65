/*
 * Follows phone call state changes and reacts to them. On ringing it stores the caller's number
 * and starts Callservice. When the phone goes idle straight after ringing, it broadcasts a
 * missed-call notice carrying the contact name or the number. On idle it also restarts the
 * services if Callservice flagged an active call. callState, outgoingCall and notificationsEnabled
 * are static and shared beyond one instance, and Callservice.currentCallState is updated in step
 * with each change. Contact lookup runs only while the "isContactsAccess" preference is true.
 */
package com.calvelin.ty;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

// Listen for incoming calls
class CallStateListener extends PhoneStateListener {
    public CallStateListener(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, MODE_MULTI_PROCESS makes the preferences reread values that
            // another process wrote.
            preferences = context.getSharedPreferences("mymy", Context.MODE_MULTI_PROCESS);
        } else {
            preferences = context.getSharedPreferences("mymy", Context.MODE_PRIVATE);
        }

    }
    // Last seen state: 0 idle, 2 ringing, 3 off-hook
    protected static int callState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * True only when off-hook follows idle with no ringing first, which makes it an outgoing call;
     * cleared again on idle.
     */
    protected static boolean outgoingCall = false;
    protected static boolean notificationsEnabled = true;
    // The caller's number comes only with the ringing state
    private String ringingNumber = "";
    protected SharedPreferences preferences;
    private boolean contactsAccess;

    Context context;

    /**
     * Used after a call ends, to start Callservice with "R" and AppLockservice with
     * "NotphoneOnly".
     */
    void startServices() {
        Intent intent = new Intent(context, Callservice.class);
        intent.putExtra("launchview", "R");
        context.startService(intent);
        intent = new Intent(context, AppLockservice.class);
        intent.putExtra("Applockview", "NotphoneOnly");
        context.startService(intent);
    }

    /**
     * Started on ringing, with the "Z" view code.
     */
    void startCallService() {
        Intent intent = new Intent(context, Callservice.class);
        intent.putExtra("launchview", "Z");
        context.startService(intent);
    }
    /**
     * Sends msg as both ticker and title, tagged with the phone package name.
     */
    void sendNotification(String msg) {
        Intent msgrcv = new Intent("com.calvelin.ty.NOTIFICATION_LISTENER_EXAMPLE");
        msgrcv.putExtra("package", "com.android.phone");
        msgrcv.putExtra("ticker", msg);
        msgrcv.putExtra("title", msg);
        context.sendBroadcast(msgrcv);
    }
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // Reread on every state change, so a grant saved after construction takes effect.
        contactsAccess = preferences.getBoolean("isContactsAccess", false);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Idle right after ringing means the call was never answered. Ringing then idle
                // sends the notice, but ringing, off-hook, idle has callState 3 here, so nothing
                // is sent.
                if (callState == 2) {// call missed
                    String name = "";
                    if(contactsAccess) {
                        name = findContactName(context, ringingNumber);
                    }
                    // Falls back to the raw number when lookup is off or finds no name.
                    sendNotification((!name.isEmpty() ? name : ringingNumber));
                }
                if (Callservice.callActive) {
                    startServices();
                    Callservice.callActive = false;
                }
                // The previous callState was already checked above, so it can be overwritten now.
                Callservice.currentCallState = 0;
                callState = TelephonyManager.CALL_STATE_IDLE;
                outgoingCall = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Callservice.currentCallState = 2;
                callState = 2;
                ringingNumber = incomingNumber;
                startCallService();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Callservice.currentCallState = 3;
                // Off-hook coming from idle is an outgoing call; coming from ringing it is an
                // answered incoming call.
                if (callState == TelephonyManager.CALL_STATE_IDLE) {// start call
                    outgoingCall = true;
                }
                callState = 3;
                break;
        }
    }

    /**
     * Looks the number up through the PhoneLookup filter URI and reads the first row's
     * DISPLAY_NAME. It returns "" when the cursor is null, and a thrown exception is printed and
     * treated as no match. An empty result triggers the fallback, which runs the same query once
     * more.
     */
    public static String findContactName(Context context, String number) {
        String name = "";
        try {
            Cursor cur = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(number)),
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null,
                    null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    name = cur.getString(cur.getColumnIndex(ContactsContract.
                            PhoneLookup.DISPLAY_NAME));
                }
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
            } else {
                return "";
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        if(name.isEmpty()) {
            name = findContactNameFallback(context, number);
        }
        return name;
    }
    /**
     * Runs the same query as findContactName but with no further fallback; an exception gives "".
     */
    public static String findContactNameFallback(Context context, String number) {
        String name = "";
        Cursor cur = null;
        try {
            cur = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(number)),
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null,
                    null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    name = cur.getString(cur.getColumnIndex(ContactsContract.
                            PhoneLookup.DISPLAY_NAME));
                }
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
            } else {
                return "";
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        return name;
    }
}
