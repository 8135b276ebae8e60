package com.garrovo.uuaid.wheel;

/**
 * Told when the current item of a WheelView changes.
 */
public interface OnWheelChangedListener {
	/**
	 * Called after the current item has changed from oldValue to newValue (item indexes).
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
