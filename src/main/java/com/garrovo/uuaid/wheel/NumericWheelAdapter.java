package com.garrovo.uuaid.wheel;

import java.util.Locale;

/**
 * Wheel adapter for a range of whole numbers; item i is minValue + i.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	/**
	 * Format such as "%02d", applied with Locale.US; null means plain Integer.toString.
	 */
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		int value = minValue + index;
		if (format != null) {
			return String.format(Locale.US, format, value);
		}
		return Integer.toString(value);
	}
}
