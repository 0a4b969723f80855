/*
 * Reports whether the build manufacturer and model both match two configured device constants,
 * ignoring case.
 */
package com.garrobex.mobile.core.util;

import android.os.Build;

import com.garrobex.mobile.core.Constants;

public class Helper {
	public static boolean isKindleFire(){
		return (Build.MANUFACTURER.equalsIgnoreCase(Constants.STR_DEVICE_AMAZON)
				&&	Build.MODEL.equalsIgnoreCase(Constants.STR_DEVICE_KINDLE_FIRE));
	}
}
