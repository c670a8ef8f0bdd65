/*
 * Lets the user pick a lock background, either one of nine built-in drawables shown in a ViewPager
 * with dot indicators, or a picture from the gallery. Choosing a built-in page stores its resource
 * code in the static selectedBackground and opens ViewMainActivity with that code and name.
 * Picking a gallery picture resolves its file path and decodes a downscaled bitmap, which is kept
 * in selectedDrawable and saved as a PNG in private storage, then ViewMainActivity opens with the
 * path. On API 23 and up the gallery opens only once WRITE_EXTERNAL_STORAGE is granted; request
 * code 1 serves both that permission and the pick. currentPage is static, so the pager starts at
 * the last chosen page for as long as the process lives.
 */
package com.calvelin.ty;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

public class newBackActivity extends FragmentActivity {
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private LinearLayout indicatorLayout;
    /**
     * Static, so the chosen code outlives this activity instance.
     */
    protected static int selectedBackground ;
    /**
     * Set only when a gallery picture decodes successfully.
     */
    static Drawable selectedDrawable;
    static Uri pickedImageUri;
    final int defaultValue = 1;
    /**
     * Array order sets the page order and which code and name onBackSelected sends;
     * updateIndicators relies on there being nine entries.
     */
    private static final CodeNamePair[] backgrounds = {
            new CodeNamePair(R.drawable.fspring, "fspring"),
            new CodeNamePair(R.drawable.grnpik, "grnpik"),
            new CodeNamePair(R.drawable.nsecure1, "nsecure1"),
            new CodeNamePair(R.drawable.nblue, "nblue"),
            new CodeNamePair(R.drawable.secure3, "secure3"),
            new CodeNamePair(R.drawable.secure4, "secure4"),
            new CodeNamePair(R.drawable.nsecure2, "nsecure2"),
            new CodeNamePair(R.drawable.nsecure7, "nsecure7"),
            new CodeNamePair(R.drawable.nsecure5, "nsecure5"),
    };
    /**
     * Changed only in onBackSelected, so swiping without choosing leaves the start page as it was.
     */
    private static int currentPage;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isKeyDown = true;
            // Back goes to SetMainActivity and closes this screen, rather than stepping back
            // through the pages.
            Intent intent = new Intent(this, SetMainActivity.class);
            startActivity(intent);
            finish();
        }
        return isKeyDown;
    }

    private void openImagePicker() {
        // Request code 1 is the one onActivityResult checks for.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, 1);
    }

    private boolean hasStoragePermission() {
        // Only write access is checked; it is the gate for opening the gallery.
        int res = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        // Code 1 matches the case in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant opens the picker straight away, so the user does not have to tap
                    // again.
                    openImagePicker();
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                    // Permission was denied or request was cancelled
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets may rotate freely, while phones are held in portrait.
        if(getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
            setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_screen_slide_back);

        Button button = (Button) findViewById(R.id.button1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasStoragePermission()) {
                        openImagePicker();
                    } else {
                        requestStoragePermission();
                    }
                } else {
                    // Below M, permissions are granted at install, so the picker opens with no
                    // check.
                    openImagePicker();
                }
            }
        });

        // Instantiate a ViewPager and a PagerAdapter.
        pager = (ViewPager) findViewById(R.id.pager);
        // One page per backgrounds entry, each built from its drawable code.
        pagerAdapter = new BackgroundPagerAdapter(getSupportFragmentManager(), backgrounds);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // The indicator follows every swipe, while currentPage changes only when a page is
                // chosen.
                updateIndicators(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        indicatorLayout = (LinearLayout) findViewById(R.id.li1);
        // Before any swipe, the indicator shows the last chosen page.
        updateIndicators(currentPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, moving the pager to the last chosen page.
        pager.setCurrentItem(currentPage);
    }

    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    /**
     * Records the current page as the next start page and stores its drawable code. The code goes
     * out as "inback" and the name as "nameOfbkgrnd"; for example, page 3 sends R.drawable.nblue
     * and "nblue".
     */
    public void onBackSelected(View view) {
        currentPage = pager.getCurrentItem();
        selectedBackground = backgrounds[pager.getCurrentItem()].code;
        String nameOfbkgrnd = backgrounds[pager.getCurrentItem()].name;
        Intent intent = new Intent(this, ViewMainActivity.class);
        intent.putExtra("inback", selectedBackground);
        intent.putExtra("nameOfbkgrnd", nameOfbkgrnd);
        startActivity(intent);
        finish();
    }

    private void updateIndicators(int position) {
        // The loop expects indicatorLayout to have at least nine children, one per background. The
        // child at position gets the orange drawable and the others get emply.
        for (int i = 0; i < 9; i++) {
            if (i == position) {
                indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.orange);
            } else {
                indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.emply);
            }
        }
    }

    protected String wallpaperPath;


    /**
     * Also sets the static pickedImageUri as a side effect. It reads the MediaStore DATA column of
     * the picked URI, and gives null when there is no cursor, no row, or no such column.
     */
    public static String getPathFromIntent(Context context, Intent data) {
        // Let's read picked image path using content resolver
        pickedImageUri = data.getData();
        String[] filePath = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(pickedImageUri, filePath, null, null, null);
        // A provider that gives no file path for the picture leaves the path null.
        if (cursor == null) {
            return null;
        }
        String imagePath = null;
        int column = cursor.getColumnIndex(filePath[0]);
        if (cursor.moveToFirst() && column != -1) {
            imagePath = cursor.getString(column);
        }
        // Reached only with a non-null cursor, so the cursor is closed on each path that opened
        // one.
        cursor.close();
        return imagePath;
    }
    /**
     * Doubles the factor while both halved sides, divided by it, stay above the request. For
     * 1000x2000 and 125x250, the halves are 500 and 1000: factor 1 gives 500>125 and 1000>250, so
     * 2; then 250>125 and 500>250, so 4; then 125>125 fails. The result is 4, which decodes to
     * 250x500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within both bounds keeps a factor of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value of power of 2 that keeps height
            // and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
                Log.d("Tag Name", inSampleSize + "");
            }
        }

        return inSampleSize;
    }
    public static Bitmap decodeSampledBitmap(String fileName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size into outWidth and outHeight and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // The second pass decodes the pixels at the reduced size, and gives null if the file
        // cannot be decoded.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(fileName, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick under code 1 is handled; a cancelled pick does nothing.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            wallpaperPath = getPathFromIntent(getApplicationContext(), data);
            // With no picture to read, nothing is stored and the backgrounds stay open.
            if (wallpaperPath == null) {
                return;
            }
            Bitmap backBitmap = decodeSampledBitmap(wallpaperPath, 125, 250);
            if (backBitmap == null) {
                return;
            }
            selectedDrawable = new BitmapDrawable(getResources(), backBitmap);
            // The result is not checked, so navigation goes ahead even if saving failed.
            saveToInternalStorage(backBitmap);
            Intent i = new Intent(this, ViewMainActivity.class);
            i.putExtra("wallppr", wallpaperPath);
            startActivity(i);
            finish();
        }
    }

    public boolean saveToInternalStorage(Bitmap bitmapImage) {
        boolean done = false;
        try {
            // A fixed file name, so each new pick overwrites the last in app-private storage.
            FileOutputStream out = openFileOutput("SmsmBackground.png", MODE_PRIVATE);
            try {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closing in finally releases the stream even when compress throws.
                out.close();
            }
            done = true;
        } catch (Exception e) {
            Log.e("saveToInternalStorage()", e.getMessage());
        }
        return done;
    }

    /**
     * A FragmentStatePagerAdapter saves the state of pages that leave the screen and frees them.
     * Each page is built from its entry's drawable code through BackgroundPageFactory.
     */
    private class BackgroundPagerAdapter extends FragmentStatePagerAdapter {

        private final CodeNamePair[] items;

        public BackgroundPagerAdapter(FragmentManager fm, CodeNamePair[] items) {
            super(fm);
            this.items = items;
        }


        @Override
        public Fragment getItem(int position) {
            return BackgroundPageFactory.newInstance(items[position].code);
        }

        @Override
        public int getCount() {
            return items.length;
        }
    }
}
