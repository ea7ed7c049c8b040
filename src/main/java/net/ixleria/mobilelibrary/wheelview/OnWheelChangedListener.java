package net.ixleria.mobilelibrary.wheelview;

/**
 * Told whenever the item in the middle of a WheelView changes, while it is dragged, flung or set.
 */
public interface OnWheelChangedListener {

	/**
	 * Both values are adapter indices and always differ. newValue is already the current item when
	 * this is called.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
