/*
 * Draws one prompt on the main thread: takes a new list from the service's digitGenerator, sets
 * the three expected digits from the stored code positions, and writes the list into the six grid
 * views. It then clears any partial entry and enables the keys.
 */
package com.calvelin.ty;

import java.util.ArrayList;

class PinPromptUpdater implements Runnable {
    final PinPromptController controller;

    PinPromptUpdater(PinPromptController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        ArrayList<Integer> list = controller.service.digitGenerator.buildShuffledDigits();
        // Each expected digit is the entry one past its stored position, so codeIndex1 = 0 selects
        // list.get(1), the first number in pinRow1, and codeIndex1 = 15 selects list.get(16), the
        // first number in pinRow2.
        controller.service.expectedDigit1 = list.get(controller.service.codeIndex1+1);
        controller.service.expectedDigit2 = list.get(controller.service.codeIndex2+1);
        controller.service.expectedDigit3 = list.get(controller.service.codeIndex3+1);

        // The rows show entries 1 to 9 and 16 to 24 in three spaced groups; the columns show
        // entries 31 to 39, 43 to 51, 55 to 63 and 67 to 75 as groups of three separated by three
        // line breaks, so the list needs at least 76 entries.
        controller.service.pinRow1.setText(" " + list.get(1) + "  " + list.get(2) + "  " + list.get(3)+ "        " + list.get(4) + "  " + list.get(5) + "  " + list.get(6)+ "       " + list.get(7) + "  " + list.get(8) + "  " + list.get(9)+ "  ");
        controller.service.pinRow2.setText(" " + list.get(16) + "  " + list.get(17) + "  " + list.get(18)+ "        " + list.get(19) + "  " + list.get(20) + "  " + list.get(21)+ "       " + list.get(22) + "  " + list.get(23)+ "  " + list.get(24)+ "  ");
        controller.service.pinRow3.setText(list.get(31) + "" + list.get(32) + "" + list.get(33)+controller.lineSeparator+controller.lineSeparator+controller.lineSeparator + list.get(34) + "" + list.get(35) + "" + list.get(36)+controller.lineSeparator+controller.lineSeparator+controller.lineSeparator + list.get(37) + "" + list.get(38) + "" + list.get(39));
        controller.service.pinRow4.setText(list.get(43) + "" + list.get(44) + "" + list.get(45)+controller.lineSeparator+controller.lineSeparator+controller.lineSeparator + list.get(46) + "" + list.get(47) + "" + list.get(48)+controller.lineSeparator+controller.lineSeparator+controller.lineSeparator + list.get(49) + "" + list.get(50) + "" + list.get(51));
        controller.service.pinRow5.setText(list.get(55) + "" + list.get(56) + "" + list.get(57)+controller.lineSeparator+controller.lineSeparator+controller.lineSeparator + list.get(58) + "" + list.get(59) + "" + list.get(60)+controller.lineSeparator+controller.lineSeparator+controller.lineSeparator + list.get(61) + "" + list.get(62) + "" + list.get(63));
        controller.service.pinRow6.setText(list.get(67) + "" + list.get(68) + "" + list.get(69)+controller.lineSeparator+controller.lineSeparator+controller.lineSeparator + list.get(70) + "" + list.get(71) + "" + list.get(72)+controller.lineSeparator+controller.lineSeparator+controller.lineSeparator + list.get(73) + "" + list.get(74) + "" + list.get(75));
        controller.service.enteredCount = 0;
        controller.service.enteredDigits.clear();
        // Marking the prompt as drawn lets dismissOverlay cancel a later queued prompt, and
        // enabling the keys ends the lockout set after a wrong entry.
        controller.service.promptScheduled = true;
        controller.service.setKeysEnabled("");
        System.out.println("run   tr" + controller.service.pinRow1.getText());
    }
}
