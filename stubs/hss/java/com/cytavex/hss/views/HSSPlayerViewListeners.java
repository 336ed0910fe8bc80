// Stand-in for the listener types of the Cytavex player view.
package com.cytavex.hss.views;

public final class HSSPlayerViewListeners {

	private HSSPlayerViewListeners() {
	}

	public interface OnCloseEventListener {
		/** The view's close button was clicked. */
		void onCloseButtonClicked();
	}
}
