package com.garrobex.mobile.moviefone.utils;

import com.garrobex.mobile.moviefone.data.BitrateUrl;

import java.util.Comparator;

/**
 * Orders trailer renditions by ascending bitrate, so the lowest comes first.
 */
public class BitrateComparator implements Comparator<BitrateUrl>
{
	public int compare(BitrateUrl lhs, BitrateUrl rhs)
	{
		return lhs.mBitrate < rhs.mBitrate ? -1 : (lhs.mBitrate == rhs.mBitrate ? 0 : 1);
	}
}
