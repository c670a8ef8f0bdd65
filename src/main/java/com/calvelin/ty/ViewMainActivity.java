/*
 * Lets the user preview a background and a text colour on a six-row grid of shuffled digits and
 * save them. onCreate sets the background from an image id in the extras, or from
 * newBackActivity.selectedDrawable when a wallppr mode is passed. It then fills the rows once from
 * ShuffledDigits and wires two buttons. changeacolor recolours every row through applycolor, which
 * also records the colour. The OK button writes the background id, name, mode and colour to the
 * mymy preferences, asks AppLockservice to update its background and returns to SetMainActivity.
 * The other button opens newBackActivity.
 */
package com.calvelin.ty;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ViewMainActivity extends Activity {

    protected SharedPreferences prefs;
    /**
     * Filled from the extras in onCreate and saved by the OK button.
     */
    protected int backid;
    protected String backName;
    /**
     * Starts as "w" and is replaced by the wallppr extra when one is passed; saved under wallppr.
     */
    protected String mode = "w";

    /**
     * Last colour passed to applycolor, white until a swatch is tapped; saved under COLOR.
     */
    protected String color = "#FFFFFF";
    protected Resources res;

    protected TextView textView1;
    protected TextView textView2;
    protected TextView textView3;
    protected TextView textView4;
    protected TextView textView5;

    protected TextView textView6;

    /**
     * The same hex string is parsed for each of the six rows, and Color.parseColor throws on a
     * string it cannot read, so the colour field changes only after all six rows are recoloured.
     */
    protected void applycolor(final String color) {
        textView1.setTextColor(Color.parseColor(color));
        textView2.setTextColor(Color.parseColor(color));

        textView3.setTextColor(Color.parseColor(color));
        textView4.setTextColor(Color.parseColor(color));

        textView5.setTextColor(Color.parseColor(color));
        textView6.setTextColor(Color.parseColor(color));

        this.color = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock orientation based on device type
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_code_main);
        res = getResources();

        RelativeLayout lay = (RelativeLayout) findViewById(R.id.rlroot);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String mod = extras.getString("wallppr");
            String bkname = extras.getString("nameOfbkgrnd");
            // When both inback and wallppr are given, the wallppr block runs second, so its
            // drawable and mode are the ones kept.
            Integer backExtra = extras.getInt("inback");
            if (backExtra != null) {

                backid = backExtra;
                backName = bkname;
                mode = "w";
                lay.setBackgroundResource(backid);
            }
            if (mod != null) {
                mode = mod;

                // setBackground exists from Jelly Bean on; older versions use
                // setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    lay.setBackground(newBackActivity.selectedDrawable);
                } else {
                    lay.setBackgroundDrawable(newBackActivity.selectedDrawable);
                }
            }

        }

        // A new shuffled list is drawn on each onCreate, so the preview grid differs every time
        // the screen opens.
        ShuffledDigits gen = new ShuffledDigits();

        ArrayList<Integer> digits = gen.buildShuffledDigits();

        textView1 = ((TextView) findViewById(R.id.textView1));
        textView5 = ((TextView) findViewById(R.id.textView5));

        textView2 = ((TextView) findViewById(R.id.textView2));
        textView6 = ((TextView) findViewById(R.id.textView6));

        textView3 = ((TextView) findViewById(R.id.textView3));
        textView4 = ((TextView) findViewById(R.id.textView4));

        applycolor(color);

        String lineSeparator = System.getProperty("line.separator");

        // Horizontal rows join five groups of three entries with four spaces, except three spaces
        // before the fourth group; row one uses indices 1 to 15 and row two 16 to 30.
        textView1.setText("" + digits.get(1) + digits.get(2) + digits.get(3) + "    "

                + digits.get(4) + digits.get(5) + digits.get(6) + "    "

                + digits.get(7) + digits.get(8) + digits.get(9) + "   "

                + digits.get(10) + digits.get(11) + digits.get(12) + "    "

                + digits.get(13) + digits.get(14) + digits.get(15));

        textView2.setText("" + digits.get(16) + digits.get(17) + digits.get(18) + "    "

                + digits.get(19) + digits.get(20) + digits.get(21) + "    "

                + digits.get(22) + digits.get(23) + digits.get(24) + "   "

                + digits.get(25) + digits.get(26) + digits.get(27) + "    "

                + digits.get(28) + digits.get(29) + digits.get(30));

        // Vertical rows stack four groups of three entries separated by two line separators; they
        // start at indices 31, 43, 55 and 67 and each spans twelve entries, e.g. 31 to 42.
        textView3.setText(""
                + digits.get(31)
                + digits.get(32)
                + digits.get(33)
                + lineSeparator + lineSeparator
                + digits.get(34)
                + digits.get(35)
                + digits.get(36)
                + lineSeparator + lineSeparator
                + digits.get(37)
                + digits.get(38)
                + digits.get(39)
                + lineSeparator
                + lineSeparator

                + digits.get(40)
                + digits.get(41)
                + digits.get(42));
        textView4.setText(""
                + digits.get(43)
                + digits.get(44)
                + digits.get(45)
                + lineSeparator
                + lineSeparator
                + digits.get(46)
                + digits.get(47)
                + digits.get(48)
                + lineSeparator
                + lineSeparator
                + digits.get(49)
                + digits.get(50)
                + digits.get(51)
                + lineSeparator
                + lineSeparator

                + digits.get(52)
                + digits.get(53)
                + digits.get(54));
        textView5.setText(""
                + digits.get(55)
                + digits.get(56)
                + digits.get(57)
                + lineSeparator
                + lineSeparator
                + digits.get(58)
                + digits.get(59)
                + digits.get(60)
                + lineSeparator
                + lineSeparator
                + digits.get(61)
                + digits.get(62)
                + digits.get(63)
                + lineSeparator
                + lineSeparator

                + digits.get(64)
                + digits.get(65)
                + digits.get(66));
        textView6.setText(""
                + digits.get(67)
                + digits.get(68)
                + digits.get(69)
                + lineSeparator
                + lineSeparator
                + digits.get(70)
                + digits.get(71)
                + digits.get(72)
                + lineSeparator
                + lineSeparator
                + digits.get(73)
                + digits.get(74)
                + digits.get(75)
                + lineSeparator
                + lineSeparator

                + digits.get(76)
                + digits.get(77)
                + digits.get(78));

        // Opened once here and written by the OK button; MODE_MULTI_PROCESS is used from Honeycomb
        // on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

            prefs = getSharedPreferences("mymy", MODE_MULTI_PROCESS);
        } else {
            prefs = getSharedPreferences("mymy", MODE_PRIVATE);
        }

        Button okButton = (Button) findViewById(R.id.buG2);
        // Both buttons get the same selector background, black text and a 27 sp text size.
        okButton.setText(res.getString(R.string.OK));
        Button other = (Button) findViewById(R.id.buG4);
        other.setText(res.getString(R.string.choose_other));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            okButton.setBackground(res.getDrawable(R.drawable.selbtns));
            other.setBackground(res.getDrawable(R.drawable.selbtns));
        } else {
            okButton.setBackgroundDrawable(res.getDrawable(R.drawable.selbtns));
            other.setBackgroundDrawable(res.getDrawable(R.drawable.selbtns));
        }

        okButton.setTextColor(Color.BLACK);
        other.setTextColor(Color.BLACK);

        okButton.setTextSize(27);
        other.setTextSize(27);

        View.OnClickListener onOK = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The saved id comes from newBackActivity.selectedBackground, not the id read from
                // the intent extras.
                backid = newBackActivity.selectedBackground;

                // commit writes synchronously, so the values are stored before the service is
                // started and SetMainActivity opens.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("BACKFAV", backid);
                editor.putString("nameOfbkgrnd", backName);
                editor.putString("wallppr", mode);
                editor.putString("COLOR", color);
                editor.commit();
                notifyBackgroundUpdate();

                startActivity(new Intent(ViewMainActivity.this, SetMainActivity.class));
                finish();
            }
        };

        // Leaves for newBackActivity and finishes this screen without saving anything.
        View.OnClickListener onNEWBACK = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newback = new Intent(ViewMainActivity.this, newBackActivity.class);
                startActivity(newback);
                finish();
            }

        };
        other.setOnClickListener(onNEWBACK);
        okButton.setOnClickListener(onOK);

    }

    /**
     * Asks AppLockservice to reload its background.
     */
    private void notifyBackgroundUpdate() {
        // If the service is already running, startService delivers this intent through a new start
        // request instead of creating a second instance.
        Intent i = new Intent(this, AppLockservice.class);
        i.putExtra("Applockview", "updateBackground");
        startService(i);
    }

    /**
     * Maps each swatch button id to a fixed hex colour, e.g. bu8 gives #FFFFFF, the same value the
     * colour field starts with; any other id reaches default and leaves the colour unchanged.
     */
    public void changeacolor(View v) {
        switch (v.getId()) {

            case R.id.bu0:
                applycolor("#E91E63");
                break;

            case R.id.bu00:
                applycolor("#8C9EFF");
                break;

            case R.id.bu1:
                applycolor("#004D40");
                break;

            case R.id.bu11:
                applycolor("#80CBC4");
                break;

            case R.id.bu2:
                applycolor("#33691E");
                break;

            case R.id.bu22:
                applycolor("#4DD0E1");
                break;

            case R.id.bu3:
                applycolor("#E65100");
                break;

            case R.id.bu33:
                applycolor("#03A9F4");
                break;

            case R.id.bu4:
                applycolor("#FFD600");
                break;

            case R.id.bu44:
                applycolor("#CDDC39");
                break;

            case R.id.bu5:
                applycolor("#E0E0E0");
                break;

            case R.id.bu55:
                applycolor("#FFEB3B");
                break;

            case R.id.bu6:
                applycolor("#757575");
                break;

            case R.id.bu66:
                applycolor("#FFC107");
                break;

            case R.id.bu7:
                applycolor("#212121");
                break;

            case R.id.bu77:
                applycolor("#795548");
                break;

            case R.id.bu8:
                applycolor("#FFFFFF");
                break;

            case R.id.bu88:
                applycolor("#EEEEEE");
                break;

            case R.id.bu9:
                applycolor("#4CAF50");
                break;

            case R.id.bu99:
                applycolor("#9E9E9E");
                break;

            case R.id.buG:
                applycolor("#F44336");
                break;

            case R.id.buG1:
                applycolor("#CFD8DC");
                break;

            case R.id.buG11:
                applycolor("#263238");
                break;

            case R.id.buGG:
                applycolor("#00BCD4");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As in TestCodeActivity, the back key opens SetMainActivity, finishes this screen and is
        // reported as handled.
        boolean result = super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            startActivity(new Intent(this, SetMainActivity.class));
            finish();

            result = true;

        }
        return result;

    }

}
