/*
 * Runs once on the UI thread after the delay set by CodeRevealer. It draws a fresh shuffled list
 * and takes the three slot values from the positions chosen in IKHMainActivity. It then shows
 * those values in the code view and spreads list entries over the six rows. Afterwards it resets
 * the activity's position and selectedIndices and sets running; nothing is changed if the activity
 * is finishing.
 */
package com.calvelin.ty;

import android.widget.TextView;

import java.util.ArrayList;

/**
 * Runnable class for revealing the code
 */
class RevealTask implements Runnable {

	/**
	 * Gives access to the rows, the line separator and the owning activity; each
	 * CodeRevealer.start call creates its own task.
	 */
	final CodeRevealer codeRevealer;

	RevealTask(CodeRevealer codeRevealer) {
		this.codeRevealer = codeRevealer;
	}

	@Override
	public void run() {

		ArrayList<Integer> digits = codeRevealer.activity.generator.buildShuffledDigits();
		// The task can fire after the user has left the screen, so views of a finishing activity
		// are left alone.
		if (!codeRevealer.activity.isFinishing()) {

			// Each slot is the shuffled value at the position of a selected digit plus one,
			// matching the 1-based image tags; e.g. selected digit "4" reads digits.get(5).
			codeRevealer.activity.slot1 = digits.get(Integer.valueOf(IKHMainActivity.selectedDigits.get(0)) + 1);
			codeRevealer.activity.slot2 = digits.get(Integer.valueOf(IKHMainActivity.selectedDigits.get(1)) + 1);
			codeRevealer.activity.slot3 = digits.get(Integer.valueOf(IKHMainActivity.selectedDigits.get(2)) + 1);

			String codeText = codeRevealer.activity.slot1 + " ->  " + codeRevealer.activity.slot2 + " -> " + codeRevealer.activity.slot3;

			((TextView) codeRevealer.activity.findViewById(R.id.code)).setText(codeText);

			// The two horizontal rows show three groups of three entries side by side, indices 1
			// to 9 in the first row and 16 to 24 in the second; e.g. row one reads entries 1 2 3,
			// then 4 5 6, then 7 8 9.
			codeRevealer.line1.setText(digits.get(1) + "  " + digits.get(2) + "  " + digits.get(3)

			+ "            " + digits.get(4) + "  " + digits.get(5) + "  " + digits.get(6)

			+ "           " + digits.get(7) + "  " + digits.get(8) + "  " + digits.get(9));

			codeRevealer.line2.setText(digits.get(16) + "  " + digits.get(17) + "  " + digits.get(18)

			+ "            " + digits.get(19) + "  " + digits.get(20) + "  " + digits.get(21)

			+ "           " + digits.get(22) + "  " + digits.get(23) + "  " + digits.get(24));

			// The four vertical rows stack groups of three entries, each followed by two line
			// separators, starting at indices 31, 43, 55 and 67.
			codeRevealer.line3.setText(digits.get(31) + "" + digits.get(32) + "" + digits.get(33) + codeRevealer.lineSeparator + codeRevealer.lineSeparator + digits.get(34) + ""
					+ digits.get(35) + "" + digits.get(36) + codeRevealer.lineSeparator + codeRevealer.lineSeparator + digits.get(37) + "" + digits.get(38) + "" + digits.get(39)
					+ codeRevealer.lineSeparator + codeRevealer.lineSeparator

			);
			codeRevealer.line4.setText(digits.get(43) + "" + digits.get(44) + "" + digits.get(45) + codeRevealer.lineSeparator + codeRevealer.lineSeparator + digits.get(46) + ""
					+ digits.get(47) + "" + digits.get(48) + codeRevealer.lineSeparator + codeRevealer.lineSeparator + digits.get(49) + "" + digits.get(50) + "" + digits.get(51)
					+ codeRevealer.lineSeparator + codeRevealer.lineSeparator

			);
			codeRevealer.line5.setText(digits.get(55) + "" + digits.get(56) + "" + digits.get(57) + codeRevealer.lineSeparator + codeRevealer.lineSeparator + digits.get(58) + ""
					+ digits.get(59) + "" + digits.get(60) + codeRevealer.lineSeparator + codeRevealer.lineSeparator + digits.get(61) + "" + digits.get(62) + "" + digits.get(63)
					+ codeRevealer.lineSeparator + codeRevealer.lineSeparator

			);
			codeRevealer.line6
					.setText(digits.get(67) + "" + digits.get(68) + "" + digits.get(69) + codeRevealer.lineSeparator + codeRevealer.lineSeparator + digits.get(70) + ""
							+ digits.get(71) + "" + digits.get(72) + codeRevealer.lineSeparator + codeRevealer.lineSeparator + digits.get(73) + "" + digits.get(74) + ""
							+ digits.get(75) + codeRevealer.lineSeparator + codeRevealer.lineSeparator

			);

			// Resets the position counter and clears selectedIndices so both start from the newly
			// drawn grid; running lets onPause remove the handler callback.
			codeRevealer.activity.position = 0;

			codeRevealer.activity.selectedIndices.clear();

			codeRevealer.activity.running = true;
		}

	}

}
