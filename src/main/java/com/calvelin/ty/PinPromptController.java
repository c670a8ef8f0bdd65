/*
 * Starts a new prompt: blanks the six digit-grid TextViews, stores a new PinPromptUpdater in the
 * service so dismissOverlay can remove it, and posts it at once for the first prompt or 500 ms
 * later after a wrong entry.
 */
package com.calvelin.ty;

class PinPromptController {
    final AppLockservice service;
    String lineSeparator;

    PinPromptController(AppLockservice service) {
        this.service = service;
        lineSeparator = System.getProperty("line.separator");
    }

    void resetPrompt(boolean first) {
        service.pinRow1.setText("");
        service.pinRow2.setText("");
        service.pinRow3.setText("");
        service.pinRow4.setText("");
        service.pinRow5.setText("");
        service.pinRow6.setText("");
        service.promptRunnable = new PinPromptUpdater(this);
        if (first) {
            service.promptHandler.postDelayed(service.promptRunnable, 0);
        } else {
            service.promptHandler.postDelayed(service.promptRunnable, 500);
        }
    }
}
