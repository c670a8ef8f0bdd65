package com.calvelin.ty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the picture TestCodeActivity took of the confirmed code and offers to send it by e-mail
 * as a reminder; the other button and the back key go on to SetMainActivity.
 */
public class emailActivity extends Activity {

    private int fromAppCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        // 0 names the main code, 1 the app code.
        fromAppCode = getIntent().getIntExtra("fromAppCode", 0);
        ((ImageView) findViewById(R.id.picture)).setImageBitmap(TestCodeActivity.screenshot);

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPicture();
            }
        });
        findViewById(R.id.goOn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOn();
            }
        });
    }

    /**
     * The picture is written to the cache and handed to the mail app through the FileProvider.
     */
    private void sendPicture() {
        // The same cache file is overwritten on every send.
        File picture = new File(getCacheDir(), "code.png");
        try {
            FileOutputStream out = new FileOutputStream(picture);
            // PNG is lossless, so the quality argument of 100 has no effect.
            TestCodeActivity.screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // If the picture cannot be written, nothing is sent.
            return;
        }
        // The authority must match the FileProvider declared for this package: package name plus
        // ".fileprovider".
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", picture);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_SUBJECT, getString(fromAppCode == 1 ? R.string.subject_app : R.string.subject_main));
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // The receiving mail app needs this grant to read the content URI.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.send)));
    }

    private void goOn() {
        startActivity(new Intent(this, SetMainActivity.class));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes on to SetMainActivity too, not to the previous screen.
            goOn();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
