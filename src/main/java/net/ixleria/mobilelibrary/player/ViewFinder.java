package net.ixleria.mobilelibrary.player;

import android.view.View;

/**
 * Looks up views below a root view and wires their click listeners.
 */
public class ViewFinder {

	private final View mRoot;

	public ViewFinder(View root) {
		mRoot = root;
	}

	/** Returns the view with the given id below the root, or null. */
	public View find(int id) {
		return mRoot.findViewById(id);
	}

	/** Sets the click listener of the view with the given id and returns that view. */
	public View onClick(int id, View.OnClickListener listener) {
		final View view = find(id);
		// An id not found under the root makes find return null, and this line throws
		// NullPointerException.
		view.setOnClickListener(listener);
		return view;
	}
}
