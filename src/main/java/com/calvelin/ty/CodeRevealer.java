/*
 * Clears six text rows, shows the current slot values in the code view with a scale-in animation,
 * and schedules a RevealTask to fill the rows 800 ms later. It shares state with TestCodeActivity
 * by writing its handler and myrunnable fields, which onPause uses to cancel the pending task.
 */
package com.calvelin.ty;

import android.os.Handler;
import android.widget.TextView;

class CodeRevealer {

	String lineSeparator;

	final TextView line1;
	final TextView line2;
	final TextView line3;
	final TextView line4;
	final TextView line5;
	final TextView line6;

	final TestCodeActivity activity;

	CodeRevealer(TestCodeActivity activity, TextView line1, TextView line2, TextView line3, TextView line4, TextView line5, TextView line6) {
		this.activity = activity;
		this.line1 = line1;
		this.line2 = line2;
		this.line3 = line3;
		this.line4 = line4;
		this.line5 = line5;
		this.line6 = line6;
		// Read once here so RevealTask can join the vertical rows with the platform separator.
		lineSeparator = System.getProperty("line.separator");
	}

	void start() {

		line1.setText("");
		line2.setText("");
		line3.setText("");
		line4.setText("");
		line5.setText("");
		line6.setText("");

		activity.handler = new Handler();

		activity.myrunnable = new RevealTask(this);
		activity.handler.postDelayed(activity.myrunnable, 800);

		// On the first call from onCreate the slot fields still hold their default 0, so the code
		// view reads 0 -> 0 -> 0 until RevealTask runs.
		String codeText = activity.slot1 + " ->  " + activity.slot2 + " -> " + activity.slot3;

		TextView codeView = ((TextView) activity.findViewById(R.id.code));
		codeView.setText(codeText);
		activity.animateView(codeView, 0, 1, 0, 1);

	}

}
