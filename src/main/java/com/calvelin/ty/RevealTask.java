package com.calvelin.ty;

import android.widget.TextView;

import java.util.ArrayList;

/**
 * Runnable class for revealing the code
 */
class RevealTask implements Runnable {

	final CodeRevealer codeRevealer;

	RevealTask(CodeRevealer codeRevealer) {
		this.codeRevealer = codeRevealer;
	}

	@Override
	public void run() {

		// The shuffled list is read at indices 1 to 75, so it must hold at least 76 entries; index
		// 0 is never shown.
		ArrayList<Integer> nomber = codeRevealer.activity.generator.buildShuffledDigits();
		// Skipped when the activity is finishing so the task does not write into a screen being
		// torn down.
		if (!codeRevealer.activity.isFinishing()) {

			// Each slot is the shuffled value at the position of a selected digit plus one,
			// matching the 1-based image tags; e.g. selected digit "4" reads nomber.get(5).
			codeRevealer.activity.slot1 = nomber.get(Integer.valueOf(IKHMainActivity.selectedDigits.get(0)) + 1);
			codeRevealer.activity.slot2 = nomber.get(Integer.valueOf(IKHMainActivity.selectedDigits.get(1)) + 1);
			codeRevealer.activity.slot3 = nomber.get(Integer.valueOf(IKHMainActivity.selectedDigits.get(2)) + 1);

			String small = codeRevealer.activity.slot1 + " ->  " + codeRevealer.activity.slot2 + " -> " + codeRevealer.activity.slot3;

			((TextView) codeRevealer.activity.findViewById(R.id.code)).setText(small);

			// The first two lines show only nine of their fifteen values, unlike the full grid
			// built in ViewMainActivity.
			codeRevealer.line1.setText(nomber.get(1) + "  " + nomber.get(2) + "  " + nomber.get(3)

			+ "            " + nomber.get(4) + "  " + nomber.get(5) + "  " + nomber.get(6)

			+ "           " + nomber.get(7) + "  " + nomber.get(8) + "  " + nomber.get(9));

			codeRevealer.line2.setText(nomber.get(16) + "  " + nomber.get(17) + "  " + nomber.get(18)

			+ "            " + nomber.get(19) + "  " + nomber.get(20) + "  " + nomber.get(21)

			+ "           " + nomber.get(22) + "  " + nomber.get(23) + "  " + nomber.get(24));

			// Column lines show three of their four groups, each group followed by a blank line.
			codeRevealer.line3.setText(nomber.get(31) + "" + nomber.get(32) + "" + nomber.get(33) + codeRevealer.lineSeparator + codeRevealer.lineSeparator + nomber.get(34) + ""
					+ nomber.get(35) + "" + nomber.get(36) + codeRevealer.lineSeparator + codeRevealer.lineSeparator + nomber.get(37) + "" + nomber.get(38) + "" + nomber.get(39)
					+ codeRevealer.lineSeparator + codeRevealer.lineSeparator

			);
			codeRevealer.line4.setText(nomber.get(43) + "" + nomber.get(44) + "" + nomber.get(45) + codeRevealer.lineSeparator + codeRevealer.lineSeparator + nomber.get(46) + ""
					+ nomber.get(47) + "" + nomber.get(48) + codeRevealer.lineSeparator + codeRevealer.lineSeparator + nomber.get(49) + "" + nomber.get(50) + "" + nomber.get(51)
					+ codeRevealer.lineSeparator + codeRevealer.lineSeparator

			);
			codeRevealer.line5.setText(nomber.get(55) + "" + nomber.get(56) + "" + nomber.get(57) + codeRevealer.lineSeparator + codeRevealer.lineSeparator + nomber.get(58) + ""
					+ nomber.get(59) + "" + nomber.get(60) + codeRevealer.lineSeparator + codeRevealer.lineSeparator + nomber.get(61) + "" + nomber.get(62) + "" + nomber.get(63)
					+ codeRevealer.lineSeparator + codeRevealer.lineSeparator

			);
			codeRevealer.line6
					.setText(nomber.get(67) + "" + nomber.get(68) + "" + nomber.get(69) + codeRevealer.lineSeparator + codeRevealer.lineSeparator + nomber.get(70) + ""
							+ nomber.get(71) + "" + nomber.get(72) + codeRevealer.lineSeparator + codeRevealer.lineSeparator + nomber.get(73) + "" + nomber.get(74) + ""
							+ nomber.get(75) + codeRevealer.lineSeparator + codeRevealer.lineSeparator

			);

			// A fresh reveal resets the pick position and clears any previous picks.
			codeRevealer.activity.position = 0;

			codeRevealer.activity.selectedIndices.clear();

			// Lets onPause know there may be a callback to cancel.
			codeRevealer.activity.running = true;
		}

	}

}
