package com.garrovo.uuaid.wheel;

/**
 * Supplies the items a WheelView shows, as text by index.
 */
public interface WheelAdapter {
	/**
	 * Number of items; valid indexes run from 0 to this count - 1.
	 */
	public int getItemsCount();

	/**
	 * Text of the item at index.
	 */
	public String getItem(int index);
}
