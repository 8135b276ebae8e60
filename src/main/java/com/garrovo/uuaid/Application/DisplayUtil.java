package com.garrovo.uuaid.Application;

/**
 * Converts dip and sp sizes to pixels for a given display density.
 */
public class DisplayUtil {

	/**
	 * dip to pixels; scale is DisplayMetrics.density. Rounded to the nearest pixel.
	 */
	public static int dip2px(float dipValue, float scale) {
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * sp to pixels; fontScale is DisplayMetrics.scaledDensity. Rounded to the nearest pixel.
	 */
	public static int sp2px(float spValue, float fontScale) {
		return (int) (spValue * fontScale + 0.5f);
	}
}
