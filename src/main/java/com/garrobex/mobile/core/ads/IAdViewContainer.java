/*
 * Contract through which each ad wrapper exposes its view, height, click and dismissal handling.
 */
package com.garrobex.mobile.core.ads;

import android.view.View;

interface IAdViewContainer
{
	boolean hasImage();
	int getAdHeight();
	View getView();
	void onClick();
	void dismissed();
}
