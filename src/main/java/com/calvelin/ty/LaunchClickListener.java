/*
 * Dialog button handler that starts intent from activity and then cancels the dialog; both fields
 * must be set before it is clicked.
 */
package com.calvelin.ty;

import android.content.DialogInterface;
import android.content.Intent;

class LaunchClickListener implements DialogInterface.OnClickListener {

	ListActivity activity;
	Intent intent;
	@Override
	public void onClick(DialogInterface dialog, int which) {
		                              activity.startActivity(intent);
		                              dialog.cancel();
		                              
		                          }
}
