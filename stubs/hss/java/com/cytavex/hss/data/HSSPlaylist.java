// Stand-in for the playlist of the Cytavex player view (HSSPlayerView.getPlaylist()).
package com.cytavex.hss.data;

import java.util.ArrayList;

public class HSSPlaylist {

	/** Told when an item is added. */
	public interface OnItemAddedListener {
		void onItemAdded(HSSPlaylistItem item);
	}

	private final ArrayList<HSSPlaylistItem> items = new ArrayList<HSSPlaylistItem>();
	private int currentIndex = 0;
	private OnItemAddedListener listener = null;

	public HSSPlaylist() {
	}

	public void setOnItemAddedListener(OnItemAddedListener listener) {
		this.listener = listener;
	}

	public int getSize() {
		return items.size();
	}

	public void addItem(HSSPlaylistItem item) {
		items.add(item);
		if (listener != null) {
			listener.onItemAdded(item);
		}
	}

	/**
	 * @return the item playing or about to play, null when the playlist is empty
	 */
	public HSSPlaylistItem getCurrentItem() {
		return currentIndex < items.size() ? items.get(currentIndex) : null;
	}
}
