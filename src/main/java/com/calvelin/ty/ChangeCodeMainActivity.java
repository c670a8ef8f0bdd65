/*
 * Guards the code-change screen behind a three-digit challenge read from a shuffled grid. onCreate
 * opens the tutorial when no main code exists. Otherwise it reads three stored positions, and a
 * local GridRefresher posts a task 800 ms later that draws a new grid and takes the three expected
 * digits from those positions. One click listener shared by the ten digit buttons collects
 * presses. After three presses it either opens SetMainActivity or shows a refusal and reshuffles.
 */
package com.calvelin.ty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class  ChangeCodeMainActivity extends Activity {
	/**
	 * Created anew by each GridRefresher.setup call; it stays null when onCreate returns early, so
	 * onPause checks refreshing before using it.
	 */
	private Handler handler;
	private Runnable refreshTask;
	/**
	 * Stored positions used to pick the expected digits: the task reads element codeIndex+1 of the
	 * shuffled list, so index 0 selects element 1, the first number shown in textView1.
	 */
	private int codeIndex1 = 0;
	private int codeIndex2 = 0;
	private int codeIndex3 = 0;
	/**
	 * Counts the number of digits entered so far.
	 */
	protected int enteredCount = 0;
	/**
	 * Raised each time refreshTask runs and lowered in onPause; while false, onPause leaves
	 * handler untouched.
	 */
	private boolean refreshing = false;

	/**
	 * Digits pressed since the last refresh or the last three-digit check, in press order; emptied
	 * at both points.
	 */
	private ArrayList <Integer> entered = new ArrayList <Integer>();
	protected SharedPreferences prefs;
	private ShuffledDigits generator = new ShuffledDigits();
	/**
	 * Digits that must be pressed, in this order, to unlock; set each time the grid is reshuffled.
	 * No key gives -1, so nothing unlocks before the first grid is shown.
	 */
	private int expected1 = -1, expected2 = -1, expected3 = -1;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
			super.onCreate(savedInstanceState);
			// Until a main code is saved the tutorial opens instead.
			if (!getFileStreamPath("smsmcode4Bis").exists()) {
				startActivity(new Intent(this, ScreenSlidePagerActivity.class));
				finish();
				return;
			}
			boolean tablet = getResources().getBoolean (R.bool.isTablet);
			if (tablet) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			} else {
				setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			}
			setContentView(R.layout.activity_change_code_main);
			// MODE_MULTI_PROCESS exists from API 11, so older devices open the same "mymy"
			// preferences privately.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				prefs = getSharedPreferences("mymy", MODE_MULTI_PROCESS);

			} else {
				prefs = getSharedPreferences("mymy", MODE_PRIVATE);

			}
			boolean checkstop = prefs.getBoolean("CHECKSTOP", false);
			if(checkstop==false){

				startService(new Intent(this, Callservice.class));
			}	
			// Each file holds one integer as text. A missing file or unparsable content leaves the
			// index at 0; the file is closed either way.
			codeIndex1 = AppLockservice.readIntFromFile(this, "smsmcode1");
			codeIndex2 = AppLockservice.readIntFromFile(this, "smsmcode2");
			codeIndex3 = AppLockservice.readIntFromFile(this, "smsmcode3");
			// get references to all screen components
			final Button bu1 = (Button) findViewById(R.id.bu1);
			final Button bu2 = (Button) findViewById(R.id.bu2);
			final Button bu6 = (Button) findViewById(R.id.bu6);
			final Button bu3 = (Button) findViewById(R.id.bu3);
			final Button bu7 = (Button) findViewById(R.id.bu7);
			final Button bu4 = (Button) findViewById(R.id.bu4);
			final Button bu8 = (Button) findViewById(R.id.bu8);
			final Button bu5 = (Button) findViewById(R.id.bu5);
			final Button bu9 = (Button) findViewById(R.id.bu9);
			final Button bu0 = (Button) findViewById(R.id.bu0);
			  final TextView tex1=(TextView)findViewById(R.id.textView1) ; 
			  final TextView tex5=(TextView)findViewById(R.id.textView5) ; 
			  final TextView tex2=(TextView)findViewById(R.id.textView2) ; 
			  final TextView tex6=(TextView)findViewById(R.id.textView6) ; 
			  final TextView tex3=(TextView)findViewById(R.id.textView3) ; 
			  final TextView tex4=(TextView)findViewById(R.id.textView4) ; 
			  // A local class, so it can capture the final text views and buttons; setup runs once
			  // here and again after each failed attempt.
			  class GridRefresher  {
				  	String lineSep = System.getProperty("line.separator");
					void setup(){
						tex1.setText("");
						tex2.setText("");
						tex3.setText("");
						tex4.setText("");
						tex5.setText("");
						tex6.setText("");
						// Create the Handler object (on the main thread by default)
						handler = new Handler();
						// Define the code block to be executed
						refreshTask = new Runnable() {
							@Override
							public void run() {
								// The list must hold at least 76 entries, since indices up to 75
								// are read below.
								ArrayList<Integer> gen = generator.buildShuffledDigits();
								// Expected digits come from the same list that is displayed:
								// codeIndex1 = 4 reads element 5, the fifth number in textView1.
								expected1 = gen.get(codeIndex1+1);
								expected2 = gen.get(codeIndex2+1);
								expected3 = gen.get(codeIndex3+1);
								 // textView1 and textView2 show three groups of three digits on
								 // one line; textView3 to textView6 each show three rows of three,
								 // separated by blank lines.
								 tex1.setText(gen.get(1)+"  "+gen.get(2)+"  "+gen.get(3)+"            "+gen.get(4)+"  "+gen.get(5)+"  "+gen.get(6)+"           "+gen.get(7)+"  "+gen.get(8)+"  "+gen.get(9));
								 tex2.setText(gen.get(16)+"  "+gen.get(17)+"  "+gen.get(18)+"            "+gen.get(19)+"  "+gen.get(20)+"  "+gen.get(21)+"           "+gen.get(22)+"  "+gen.get(23)+"  "+gen.get(24));
								 tex3.setText( ""+gen.get(31)+gen.get(32)+gen.get(33)+lineSep+lineSep
										  +gen.get(34)+gen.get(35)+gen.get(36)+lineSep+lineSep
										  +gen.get(37)+gen.get(38)+gen.get(39)+ lineSep+lineSep);
								 tex4.setText( ""+gen.get(43)+gen.get(44)+gen.get(45)+lineSep+lineSep
										  +gen.get(46)+gen.get(47)+gen.get(48)+lineSep+lineSep
										  +gen.get(49)+gen.get(50)+gen.get(51)+ lineSep+lineSep);
								 tex5.setText( ""+gen.get(55)+gen.get(56)+gen.get(57)+lineSep+lineSep
										  +gen.get(58)+gen.get(59)+gen.get(60)+lineSep+lineSep
										  +gen.get(61)+gen.get(62)+gen.get(63)+ lineSep+lineSep);
								 tex6.setText( ""+gen.get(67)+gen.get(68)+gen.get(69)+lineSep+lineSep
										  +gen.get(70)+gen.get(71)+
										  gen.get(72)+lineSep+lineSep
										  +gen.get(73)+gen.get(74)+gen.get(75)+ lineSep+lineSep);

								// Presses made during the 800 ms before this runs are discarded
								// here, so each attempt is checked against the grid now shown.
								enteredCount=0;
								entered.clear();
								refreshing= true;
								bu1.setClickable(true);
								 bu2.setClickable(true);
								 bu3.setClickable(true);
								 bu4.setClickable(true);
								 bu5.setClickable(true);
								 bu6.setClickable(true);
								 bu7.setClickable(true);
								 bu8.setClickable(true);
								 bu9.setClickable(true);
								 bu0.setClickable(true);
							}
						};
						// Start the initial runnable task by posting through the handler
						handler.postDelayed(refreshTask, 800);
					}
				};
				final GridRefresher refresher= new GridRefresher();
				refresher.setup();
				final String noMsg = getResources().getString(R.string.no);
				final Intent intent = new Intent(this, SetMainActivity.class );
				
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View view) 
					{	int pressed = Integer.valueOf((String) ((Button)view).getText());
						entered.add(pressed);
						enteredCount++;
						// if 3 digits entered then check them
						if (enteredCount == 3) {
							if (entered.get(0) == expected1 && entered.get(1) == expected2 && entered.get
									(2) == expected3)  {
								// works, unlock and load main activity.
								enteredCount = 0;
								entered.clear();
								startActivity(intent);
								finish();
							} else {
								// failed, wipe code
								enteredCount = 0;
								entered.clear();
								Toast.makeText(getApplicationContext(), noMsg, Toast.LENGTH_SHORT).show();
								//refresh code displayed
								refresher.setup();
							}
						}
					}
				};

				bu0.setOnClickListener(listener);
				bu1.setOnClickListener(listener); 
				bu2.setOnClickListener(listener);
				 bu3.setOnClickListener(listener);
				 bu4.setOnClickListener(listener);
				 bu5.setOnClickListener(listener);
				 bu6.setOnClickListener(listener);
				 bu7.setOnClickListener(listener);
				 bu8.setOnClickListener(listener);
				 bu9.setOnClickListener(listener);

			
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		// Drops a refresh still queued on handler so it cannot redraw the grid while the screen is
		// paused.
		if (refreshing) {
			handler.removeCallbacks(refreshTask);
			refreshing = false;
		}

		super.onPause();
	}
}
