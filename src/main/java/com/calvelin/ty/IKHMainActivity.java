/*
 * Collects a three-digit choice from check boxes and passes it to TestCodeActivity, together with
 * the fromAppCode value this screen was started with. The choice lives in a static list shared
 * across instances and emptied on every resume. onStart asks for phone-state permission. onResume
 * checks camera permission once phone state is granted. The result callback warns through a dialog
 * that can ask again. Back leads to SetMainActivity.
 */
package com.calvelin.ty;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class IKHMainActivity extends AppCompatActivity {
    /**
     * Digits as strings, each one less than the tag of the box that added it; static, so it
     * outlives the activity until onResume clears it.
     */
    protected static List<String> selectedDigits = new ArrayList<>();

    private int appCode;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always reports handled and opens SetMainActivity; other keys keep whatever super
        // returned.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean tablet = getResources().getBoolean(R.bool.isTablet);
        if (tablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
        setContentView(R.layout.activity_ikhmain_button);
        // Defaults to 0 when the starter sent no fromAppCode; the value is only passed on to
        // TestCodeActivity.
        appCode = getIntent().getIntExtra("fromAppCode", 0);
    }

    public void oncheckClick(View view) {
        // Tags hold 1-based numbers: a box tagged "3" stands for digit 2.
        int checkvalue = Integer.valueOf((String) view.getTag()) -1;
        CheckBox c = (CheckBox) view;
        String cstring = checkvalue + "";
        // Changes are accepted only while fewer than three are selected; unchecking removes the
        // matching string by value, and removing an absent one leaves the list unchanged.
        if (selectedDigits.size() < 3) {
            if (c.isChecked())
                selectedDigits.add(cstring);
            else
                selectedDigits.remove(cstring);
        }
        // Reaching three ends this screen at once, so a fourth selection cannot be made here.
        if (selectedDigits.size() == 3) {
            Intent intent = new Intent(this, TestCodeActivity.class);
            intent.putExtra("fromAppCode", appCode);
            startActivity(intent);
            finish();
        }
    }

    private void requestPhonePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        99);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request 99 is phone state: a denial opens the warning dialog, while an empty result, as
        // after an interrupted request, is ignored.
        if (requestCode == 99) {
            if (grantResults.length != 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog(this, getResources().getString(R.string.warning_phone_permission));
            }
        }
        // Request 1 is the camera: any result other than a single grant brings a toast.
        if (requestCode == 1) {
            if (grantResults.length != 0
                    && (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this, "camera NOT  granted", Toast.LENGTH_LONG)
                        .show();

            }
        }
    }

    //Function to check if the device have camera
    private boolean hasCamera(PackageManager pm) {

        // Before API 21 the number of cameras is queried directly; later releases use the
        // any-camera feature flag.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (Camera.getNumberOfCameras() > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        }
    }

    //Function to check if the device flash support
    private boolean hasFlash(PackageManager pm) {
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return true;
        } else {
            // Without the flash feature flag, the camera is opened only to read its flash modes;
            // if opening fails, a toast shows and false is returned.
            Camera camera = null;
            boolean returns = false;
            if (hasCamera(pm)) {
                try {
                    camera = Camera.open();
                } catch (Exception ex) {
                    Toast.makeText(IKHMainActivity.this, "Fail to connect to camera", Toast.LENGTH_LONG).show();
                }
                if (camera == null) {
                    return false;
                }
                Camera.Parameters parameters = camera.getParameters();
                // Only its parameters are needed, so the camera is released at once for other apps.
                camera.release();
                if (parameters.getFlashMode() == null) return false;
                List<String> supportedFlashModes = parameters.getSupportedFlashModes();
                // No flash is assumed when no modes are listed, or when the only mode is off.
                if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))
                    returns = false;
                else return true;
            }
            return returns;
        }

    }

    //request flash permession
    private void checkCameraPermission() {
        PackageManager pm = getPackageManager();
        boolean hasFlash = hasFlash(pm);
        // Nothing is requested below API 23 or on devices without flash.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Android 6 and above need runtime permissions
            if (hasFlash) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();

                }
            }

        }

    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                1);

    }

    @Override
    protected void onStart() {
        super.onStart();
        requestPhonePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera check waits for phone state to be granted, so it follows the phone request
        // rather than running alongside it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                checkCameraPermission();
            }
        }
        // Clears choices left from an earlier visit, since the list is static.
        selectedDigits.clear();
    }

    protected void showPermissionDialog(Context context, String message) {
        // No dialog is shown while the activity is finishing; its Yes button asks for phone state
        // again.
        if (!isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setTitle("Permission");
            builder.setIcon(R.drawable.ic_launcher);
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            requestPhonePermission();
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
