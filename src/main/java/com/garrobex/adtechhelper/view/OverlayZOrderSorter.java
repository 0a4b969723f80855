/*
 * Sorts views into numbered levels held in shared static state. After every add or remove, each
 * view is brought to the front level by level, starting at 0. Views in higher levels, and later
 * views within a level, end up on top.
 */
package com.garrobex.adtechhelper.view;

import android.view.View;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.ArrayList;
import java.util.LinkedList;

public class OverlayZOrderSorter {
	private static final SDKLogger LOGGER = SDKLogger
			.getInstance(OverlayZOrderSorter.class);
	private static LinkedList<ArrayList<View>> levels = new LinkedList<ArrayList<View>>();

	public static void addView(View view, int zOrder) {
		LOGGER.d("adding view: " + view.getClass().getSimpleName() + " to level: " + zOrder);
		// Missing levels are filled in, so adding at level 1 to an empty list creates levels 0 and
		// 1.
		if (levels.size() <= zOrder) {
			addLevel(zOrder);
		}
		ArrayList<View> viewsForThisLevel = levels.get(zOrder);
		viewsForThisLevel.add(view);
		redraw();
	}
	
	private static void addLevel(int zOrder) {
		for (int i = levels.size(); i <= zOrder; i++) {
			ArrayList<View> viewsForLevel = new ArrayList<View>();
			levels.add(i, viewsForLevel);
		}
	}
	
	private static void redraw(){
		LOGGER.d("redraw called");
		for (int i = 0; i < levels.size(); i++) {
			ArrayList<View> viewsPerLevel = levels.get(i);
			for (View views : viewsPerLevel) {
				// bringToFront reorders a view only within its own parent, so views with different
				// parents are not ranked against each other.
				views.bringToFront();
				LOGGER.d("bringing to front: " + views.getClass().getSimpleName());
			}
		}
	}
	
	/**
	 * zOrder must be below the number of levels created so far. Only the first matching entry is
	 * removed.
	 */
	public static void removeView(View view, int zOrder){
		LOGGER.d("removing view: " + view.getClass().getSimpleName() + " from level: " + zOrder);
		ArrayList<View> viewsForThisLevel = levels.get(zOrder);
		if (viewsForThisLevel != null) {
			viewsForThisLevel.remove(view);
			redraw();
		}
	}
}
