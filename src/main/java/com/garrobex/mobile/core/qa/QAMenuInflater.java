/*
 * Inflates the menu_qa resource into a menu passed in by the caller, through the given activity's
 * MenuInflater, adding its items to whatever the menu already holds.
 */
package com.garrobex.mobile.core.qa;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;

import com.garrobex.mobile.core.R;

public class QAMenuInflater {

	Activity mActivity;
	Menu mMenu;
	
	public static void inflateQAMenu(Menu menu, Activity activity) {
		MenuInflater menuInflater = activity.getMenuInflater();
		menuInflater.inflate(R.menu.menu_qa, menu);
	}
}
