/*
 * Describes a place by city, state, postal code, country and coordinates, and builds a display
 * text from those fields when none was set.
 */
package com.garrobex.mobile.moviefone.data;

import com.garrobex.mobile.core.util.StringUtil;

public class LocationData
{
	public static final long	ID_UNDEFINED        = -1;
	public static final long	ID_CURRENT_LOCATION = 0;

	public long                 id                  = ID_UNDEFINED;
	public String               city;
	public String               state;
	public String               postalCode;
	public String               country;
	public Double               longitude;
	public Double               latitude;
	public boolean              isSelected          = false;
	private String              mLocationText;

	public void setLocationText(String text)
	{
		this.mLocationText = text;
	}

	public String getLocationText()
	{
		// The built text is cached in mLocationText, so later field changes don't show in it,
		// while an empty result is rebuilt on each call; city "Austin", state "TX" and postal
		// "78701" give "Austin, TX, 78701", and a postal code alone gives ", 78701".
		if (StringUtil.isNullOrEmpty(this.mLocationText))
		{
			this.mLocationText = "";
			if (this.city != null)
			{
				this.mLocationText = this.city;
			}

			if (!StringUtil.isNullOrEmpty(this.mLocationText) && !StringUtil.isNullOrEmpty(this.state))
			{
				this.mLocationText = this.mLocationText + ", ";
			}

			if (this.state != null)
			{
				this.mLocationText = this.mLocationText + this.state;
			}

			if (!StringUtil.isNullOrEmpty(this.postalCode))
			{
				this.mLocationText = this.mLocationText + ", " + this.postalCode;
			}
		}

		return this.mLocationText;
	}

}
