package com.garrovo.uuaid.wheel;

/**
 * Told when the user starts and stops dragging a WheelView.
 */
public interface OnWheelScrollListener {
	/**
	 * Called on the first move of a drag.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Called when a drag ends (finger lifted or gesture cancelled).
	 */
	void onScrollingFinished(WheelView wheel);
}
