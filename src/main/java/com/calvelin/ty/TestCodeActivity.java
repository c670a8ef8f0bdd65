/*
 * Shows the user's three chosen digit positions marked in red on six image rows and reveals the
 * matching code from a freshly shuffled grid. onCreate runs a CodeRevealer once at start and again
 * on each show press, and its RevealTask writes slot1 to slot3, position, selectedIndices and
 * running back into this activity. The continue handler writes the three selected digits to
 * private files and a flag to the mymy preferences. The fromAppCode extra picks which files and
 * which flag are used. It then stores a screenshot in a static field and opens emailActivity.
 */
package com.calvelin.ty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class TestCodeActivity extends Activity {

	/**
	 * Copied from IKHMainActivity.selectedDigits when continue is pressed, then written to files.
	 */
	private String code1, code2, code3;
	private String mode = "f"; // written to smsmcode4Bis, "t" once a code is saved

	private Intent intent;

	protected SharedPreferences prefs;
	private int fromAppCode;
	/**
	 * Static, so the capture made before finish outlives this activity.
	 */
	protected static Bitmap screenshot;

	protected static boolean tadkirChecked = false;

	/**
	 * Reset to 0 by RevealTask each time a grid is drawn.
	 */
	protected int position = 0;
	/**
	 * Set by RevealTask after it fills the rows; onPause removes the handler callback only while
	 * this is true.
	 */
	boolean running = false;
	/**
	 * Both are replaced by CodeRevealer.start on every reveal.
	 */
	Handler handler;
	Runnable myrunnable;

	ArrayList<Integer> selectedIndices = new ArrayList<Integer>();

	/**
	 * Written by RevealTask from the shuffled list and read by CodeRevealer.start to fill the code
	 * view.
	 */
	int slot1, slot2, slot3;

	ShuffledDigits generator = new ShuffledDigits();

	private Button butCONTINUE;

	private ArrayList<LinearLayout> layouts = new ArrayList<LinearLayout>();

	private FirebaseAnalytics mFirebaseAnalytics;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lock orientation based on device type
		if (getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.testcodeactivity);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		intent = getIntent();
		// 0 selects the first save path in the continue handler and 1 the app-code path; any other
		// value saves nothing and only moves on to emailActivity.
		fromAppCode = intent.getIntExtra("fromAppCode", 0);

		final TextView line1 = ((TextView) findViewById(R.id.textView1));
		final TextView line5 = ((TextView) findViewById(R.id.textView5));

		final TextView line2 = ((TextView) findViewById(R.id.textView2));
		final TextView line6 = ((TextView) findViewById(R.id.textView6));

		final TextView line3 = ((TextView) findViewById(R.id.textView3));
		final TextView line4 = ((TextView) findViewById(R.id.textView4));

		final CodeRevealer codeRevealer = new CodeRevealer(TestCodeActivity.this, line1, line2, line3, line4, line5, line6);

		// A failure in the first reveal is printed and ignored so the screen still opens.
		try {
			codeRevealer.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

		Button butshow = (Button) findViewById(R.id.butshow);

		LinearLayout imageRow1 = (LinearLayout) findViewById(R.id.ImageView1);
		LinearLayout imageRow2 = (LinearLayout) findViewById(R.id.ImageView2);
		LinearLayout imageRow3 = (LinearLayout) findViewById(R.id.ImageView3);
		LinearLayout imageRow4 = (LinearLayout) findViewById(R.id.ImageView4);
		LinearLayout imageRow5 = (LinearLayout) findViewById(R.id.ImageView5);
		LinearLayout imageRow6 = (LinearLayout) findViewById(R.id.ImageView6);

		layouts.add(imageRow1);
		layouts.add(imageRow2);
		layouts.add(imageRow3);
		layouts.add(imageRow4);
		layouts.add(imageRow5);
		layouts.add(imageRow6);

		// mark the selected digits in red
		for (int i = 0; i < 6; i++) {

			LinearLayout lay = layouts.get(i);

			for (int j = 0; j < 3; j++) {
				// Image tags are 1-based, so a selected digit "0" marks the image tagged "1"; a
				// row without that tag is skipped by the null check.
				ImageView im = (ImageView) lay.findViewWithTag("" + (Integer.valueOf(IKHMainActivity.selectedDigits.get(j)) + 1));
				if (im != null)
				im.setBackgroundResource(R.drawable.redcircle);

			}

		}

		// Each press builds a new CodeRevealer whose start replaces the activity's handler and
		// runnable and draws a fresh grid 800 ms later.
		butshow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CodeRevealer codeRevealer = new CodeRevealer(TestCodeActivity.this, line1, line2, line3, line4, line5, line6);

				try {

					codeRevealer.start();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});

		butCONTINUE = (Button) findViewById(R.id.butCONTINU);
		Button butBACK = (Button) findViewById(R.id.butBACK);

		View.OnClickListener onContinue = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				code1 = IKHMainActivity.selectedDigits.get(0);
				code2 = IKHMainActivity.selectedDigits.get(1);
				code3 = IKHMainActivity.selectedDigits.get(2);

				// Marks the code as set with "t", flags both services to reload and stores
				// checktadkir in the mymy preferences.
				if (fromAppCode == 0) {
					mode = "t";
					tadkirChecked = true;

					Callservice.needsReload = true;
					AppLockservice.needsReload = true;
					// MODE_MULTI_PROCESS is used from Honeycomb on; older versions fall back to
					// MODE_PRIVATE.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

						prefs = getSharedPreferences("mymy", MODE_MULTI_PROCESS);
					} else {
						prefs = getSharedPreferences("mymy", MODE_PRIVATE);
					}
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("checktadkir", tadkirChecked);
					editor.commit();

					logSelectContent();
					try {
						// Each value goes to its own private file; a failed write is printed and
						// the next file is still tried.
						FileOutputStream fos = openFileOutput("smsmcode1", Context.MODE_PRIVATE);
						fos.write(code1.getBytes());

						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						FileOutputStream fos = openFileOutput("smsmcode2", Context.MODE_PRIVATE);
						fos.write(code2.getBytes());

						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						FileOutputStream fos = openFileOutput("smsmcode3", Context.MODE_PRIVATE);
						fos.write(code3.getBytes());

						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						FileOutputStream fos = openFileOutput("smsmcode4Bis", Context.MODE_PRIVATE);
						fos.write(mode.getBytes());

						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (fromAppCode == 1) {
					// Only AppLockservice is flagged here, and the digits go to the app-code files
					// alongside the isAppcodeSelcted flag.
					AppLockservice.needsReload = true;
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

						prefs = getSharedPreferences("mymy", MODE_MULTI_PROCESS);
					} else {
						prefs = getSharedPreferences("mymy", MODE_PRIVATE);
					}

					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("isAppcodeSelcted", true);
					editor.commit();
					try {
						FileOutputStream fos = openFileOutput("smsmAppcode1", Context.MODE_PRIVATE);
						fos.write(code1.getBytes());

						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						FileOutputStream fos = openFileOutput("smsmAppcode2", Context.MODE_PRIVATE);
						fos.write(code2.getBytes());

						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						FileOutputStream fos = openFileOutput("smsmAppcode3", Context.MODE_PRIVATE);
						fos.write(code3.getBytes());

						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Captured before finish, while the marked rows and code are still on screen.
				captureScreen();

				Intent emailintent = new Intent(TestCodeActivity.this, emailActivity.class);
				emailintent.putExtra("fromAppCode", fromAppCode);
				startActivity(emailintent);

				finish();
			}

		};
		
		butBACK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to digit selection and carries fromAppCode along so the same save path
				// is used again.
				Intent i = new Intent(TestCodeActivity.this,IKHMainActivity.class);
				i.putExtra("fromAppCode", fromAppCode);
				startActivity(i);
				finish();
				
			}
		});

		butCONTINUE.setOnClickListener(onContinue);

	}

	private void logSelectContent() {

		Bundle bundle = new Bundle();

		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key opens SetMainActivity instead and is reported as handled.
		boolean result = super.onKeyDown(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			startActivity(new Intent(this, SetMainActivity.class));
			finish();
			result = true;
		}
		return result;
	}

	/**
	 * Scales the view around its centre over one second.
	 */
	public void animateView(View v, float start, float end, float start2, float end2) {

		// With the 0, 1, 0, 1 arguments used in this class the view grows from zero to full size,
		// and setFillAfter keeps it at full size once the run ends.
		ScaleAnimation anim = new ScaleAnimation(start2, end, start2, end2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setFillAfter(true);
		anim.setDuration(1000);
		v.startAnimation(anim);

	}

	// Capture screenshot :
	private void captureScreen() {
		// The decor view is drawn through its drawing cache and copied to RGB_565, because
		// destroyDrawingCache releases the cached bitmap.
		View v = getWindow().getDecorView().getRootView();
		v.setDrawingCacheEnabled(true);
		Bitmap bmp = v.getDrawingCache();
		Bitmap theBit = bmp.copy(Bitmap.Config.RGB_565, false);
		v.destroyDrawingCache();
		screenshot = theBit;
	}

	@Override
	protected void onResume() {
		// Replays the scale-in on the view with id bur each time the screen comes to the
		// foreground.
		animateView(findViewById(R.id.bur), 0, 1, 0, 1);
		super.onResume();
	}

	@Override
	protected void onPause() {

		// Cancels a pending reveal when the screen leaves the foreground.
		if (running) {
			handler.removeCallbacks(myrunnable);
			running = false;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
