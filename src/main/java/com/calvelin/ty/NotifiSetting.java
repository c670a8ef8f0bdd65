/*
 * A settings screen with four checkboxes whose states are stored in the "mymy" preferences under
 * box1checked, box2checked, box3checked and isContactsAccess; NotifiListner reads the first two.
 * onCreate loads the stored states into the boxes, and on Android 6.0 and later the contacts box
 * reflects the actual runtime permissions. The click handler keeps boxes 1 and 2 from both being
 * ticked and ties the contacts box to them. Ticking the contacts box asks for contacts and
 * phone-state permissions, and the answer arrives in onRequestPermissionsResult. onPause saves
 * whatever the boxes show.
 */
package com.calvelin.ty;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

public class NotifiSetting extends Activity {

    CheckBox checkBox1;
    CheckBox checkBox2;
    CheckBox checkBox3;
    CheckBox contactAccess_checkBox4;
    /**
     * These fields follow clicks and permission results, but onPause overwrites them from the
     * checkboxes before saving, so the boxes' on-screen state is what gets stored.
     */
    private boolean box1checked;
    private boolean box2checked;
    private boolean box3checked;
    private boolean isContactsAccess;
    protected SharedPreferences box;


/**
 * On Android 6.0 and later this is true only if both READ_CONTACTS and READ_PHONE_STATE are
 * granted; earlier versions use the stored "isContactsAccess" flag, which defaults to false.
 */
protected boolean getContactsAccesPermission(){
    boolean contactsPermission;

    if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        contactsPermission = (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) == PackageManager.PERMISSION_GRANTED;
    else
        contactsPermission = box.getBoolean("isContactsAccess", false);

    return contactsPermission;
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait, while tablets leave the orientation unspecified.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if(!isTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        setContentView(R.layout.activity_notifi);




        // MODE_MULTI_PROCESS on Honeycomb and later lets the listener service see these values
        // when it reads the same file.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
             box = getSharedPreferences("mymy", Context.MODE_MULTI_PROCESS);
        } else {
             box = getSharedPreferences("mymy", MODE_PRIVATE);
        }

        // When nothing is saved yet, only box 2 starts ticked.
        boolean original1checked = box.getBoolean("box1checked", false);
        boolean original2checked = box.getBoolean("box2checked", true);
          boolean original3checked = box.getBoolean("box3checked", false);
        // Because this reads the live permission on Android 6.0 and later, a permission revoked in
        // system settings shows the contacts box unticked here.
        boolean contactsAccess =   getContactsAccesPermission();



        checkBox1 = (CheckBox) findViewById(R.id.notif_button1);
        checkBox2 = (CheckBox) findViewById(R.id.notif_button2);
        checkBox3 = (CheckBox) findViewById(R.id.notif_button3);
        contactAccess_checkBox4 = (CheckBox) findViewById(R.id.notif_button4);


        checkBox1.setChecked(original1checked);
        checkBox2.setChecked(original2checked);
           checkBox3.setChecked(original3checked);
        contactAccess_checkBox4.setChecked(contactsAccess);


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For BACK, the result of super is replaced by true once returnAnswers has opened
        // SetMainActivity and finished this screen.
        boolean result = super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {

  returnAnswers();
            result = true;
        }

        return result;
    }

    // 戻るキーのイベント
    @Override
    public void onBackPressed() {

          // Back's key down has already returned the answers and finished.
          if (!isFinishing()) {
              returnAnswers();
          }
    }

    /**
     * Opens SetMainActivity and finishes this screen; the onPause that follows saves the boxes.
     */
    private void returnAnswers(){

        Intent intent = new Intent( this, SetMainActivity.class);
        this.startActivity(intent);
        finish();
    }



    @Override
    protected void onPause() {
        super.onPause();

              // Checkbox states are saved to the preferences from here ...

        box1checked = checkBox1.isChecked();
        box2checked = checkBox2.isChecked();
        box3checked = checkBox3.isChecked();
        isContactsAccess = contactAccess_checkBox4.isChecked();


        // commit writes synchronously, so the new values are stored before this method returns.
        SharedPreferences.Editor editor = box.edit();
        editor.putBoolean("box1checked", box1checked);
        editor.putBoolean("box2checked", box2checked);
        editor.putBoolean("box3checked", box3checked);
        editor.putBoolean("isContactsAccess", isContactsAccess);
        editor.commit();


    }

    /**
     * setChecked calls made here change other boxes without running this handler for them; for
     * example, ticking box 1 unticks box 2, but box2checked keeps its old value until onPause
     * reads the boxes again.
     */
    public void onNitifi_Checkbox(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        switch (view.getId()) {
            // Boxes 1 and 2 exclude each other: ticking one unticks the other.
            case R.id.notif_button1:
                if (checked){
                    box1checked= true;
                    checkBox2.setChecked(false);
                }
                else {
                    box1checked= false;
                    // Unticking box 1 while box 2 is also off unticks the contacts box as well.
                    if (!checkBox2.isChecked() && contactAccess_checkBox4.isChecked()){
                        contactAccess_checkBox4.setChecked(false);
                    }
                }
                break;
            case R.id.notif_button2:
                if (checked){
                    box2checked= true;
                    checkBox1.setChecked(false);
                }
            else {
                box2checked= false;
                // Unticking box 2 while box 1 is off and contacts is on ticks box 1 again instead,
                // so while contacts access is on, one of the two stays ticked.
                if (!checkBox1.isChecked() && contactAccess_checkBox4.isChecked()){
                    checkBox1.setChecked(true);
                }
            }
                break;
            case R.id.notif_button3:
                if (checked){
                    box3checked= true;
                }
                else
                    box3checked= false;
                break;


            // Ticking starts the permission request; the box stays ticked unless a denied result
            // unticks it.
            case R.id.notif_button4:
                if (checked)
                    requestContactsPermission();
                else
                    isContactsAccess = false;

                break;
        }

    }

    /**
     * When both permissions are already granted, or the device is below Android 6.0, access is set
     * on and box 1 is ticked if neither box 1 nor box 2 is, the same rule the permission result
     * applies.
     */
    private void requestContactsPermission() {
        if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            if ((checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                // ask permission from user
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.READ_PHONE_STATE}, 100);

            } else {
                // the permission is already granted
               isContactsAccess = true;
                if (!checkBox1.isChecked() && !checkBox2.isChecked() ){
                    checkBox1.setChecked(true);
                }

            }
        }
        else{
            // for android <  6.0 versions , by default The permission is already granted
            isContactsAccess = true;
            if (!checkBox1.isChecked() && !checkBox2.isChecked() ){
                checkBox1.setChecked(true);
            }
        }


    }


    // called after the user has answered yes or no to the permission request.
    @Override
    public void onRequestPermissionsResult(int requestCode,  String permissions[], int[] grantResults) {

        switch (requestCode) {

            // 100 is the request code passed in requestContactsPermission.
            case 100:
            {

                                    // A grant needs two results, both granted, in the order
                                    // requested (contacts, then phone state); an empty result
                                    // array counts as a denial.
                                    if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                {

                    isContactsAccess = true;
                    if (!checkBox1.isChecked() && !checkBox2.isChecked() ){
                        checkBox1.setChecked(true);
                    }
                }
                else{

                    // On denial, the contacts box is unticked and a short toast explains why.
                    isContactsAccess = false;
                    contactAccess_checkBox4.setChecked(false);

                    Toast.makeText(NotifiSetting.this, "Until you grant the permission, we canot display the name of callers", Toast.LENGTH_SHORT).show();
                }
            }

                return;
        }
    }

}
