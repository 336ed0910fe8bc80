/*
 * Turns one asset's child assets into groups for an expandable episode list, using one group per
 * child asset. Each group holds an EpisodeInfo with the child's title, heading and brief title.
 * Its single expandable row is an ExpandedEpisodeContent that wraps the whole child asset. The
 * constructor builds everything up front, and the overridden getters only read the stored pairs,
 * so the list does not change after construction apart from the pinned flags.
 */
package tv.galderel.vod.components.rvEpisode;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.utilities.Helper;

public class EpisodeExpandableDataProvider extends
		AbstractEpisodeExpandableDataProvider {
	/**
	 * Each pair's first element is the group header and its second is that group's rows, stored in
	 * the order of content.childs.
	 */
	private List<Pair<GroupData, List<ChildData>>> groups;

	public EpisodeExpandableDataProvider(Asset content) {
		this.groups = new LinkedList<Pair<GroupData, List<ChildData>>>();

		// Group ids are assigned sequentially from zero, so the third child asset gets group id 2.
		long id = 0;

		// Generate Data
		if (!Helper.isNullOrEmpty(content.childs)) {
			// A null or empty childs list skips this loop and leaves zero groups, so getGroupCount
			// returns 0.
			for (Asset asset : content.childs) {
				EpisodeInfo groupData = new EpisodeInfo(id, asset.title,
						asset.heading, asset.titleBrief);
				List<ChildData> children = new ArrayList<ChildData>();
				// The child id comes from the new group's own counter, so every row here gets id 0
				// and is unique only within its group.
				ChildData childData = new ExpandedEpisodeContent(
						groupData.generateNewChildId(), asset);
				children.add(childData);
				this.groups.add(new Pair<GroupData, List<ChildData>>(groupData,
						children));
				id++;
			}
		}
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildCount(int groupPosition) {
		// Unlike the item getters, this has no explicit range check, so an invalid position fails
		// inside the list's get.
		return groups.get(groupPosition).second.size();
	}

	@Override
	public GroupData getGroupItem(int groupPosition) {
		// The valid range is 0 to getGroupCount() - 1; anything outside it throws with the bad
		// index in the message.
		if (groupPosition < 0 || groupPosition >= getGroupCount()) {
			throw new IndexOutOfBoundsException("groupPosition = "
					+ groupPosition);
		}

		return groups.get(groupPosition).first;
	}

	@Override
	public ChildData getChildItem(int groupPosition, int childPosition) {
		if (groupPosition < 0 || groupPosition >= getGroupCount()) {
			throw new IndexOutOfBoundsException("groupPosition = "
					+ groupPosition);
		}

		final List<ChildData> children = groups.get(groupPosition).second;

		// Each group built by the constructor has exactly one row, so 0 is the only valid
		// childPosition.
		if (childPosition < 0 || childPosition >= children.size()) {
			throw new IndexOutOfBoundsException("childPosition = "
					+ childPosition);
		}

		return children.get(childPosition);
	}

	public static final class EpisodeInfo extends GroupData {

		private final long groupId;
		private final String title;
		private final String heading;
		private final String titleBrief;
		/**
		 * Starts false and is changed only through setPinned.
		 */
		private boolean pinned;
		private long nextChildId;

		EpisodeInfo(long groupId, String title, String heading,
				String titleBrief) {
			this.groupId = groupId;
			this.title = title;
			this.heading = heading;
			this.titleBrief = titleBrief;
			this.nextChildId = 0;
		}

		/**
		 * Returns the current counter and then advances it, so successive calls on one group yield
		 * 0, 1, 2 and so on.
		 */
		public long generateNewChildId() {
			final long id = nextChildId;
			nextChildId += 1;
			return id;
		}

		@Override
		public long getGroupId() {
			return groupId;
		}

		@Override
		public String getHeading() {
			return heading;
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public String getTitleBrief() {
			return titleBrief;
		}

		@Override
		public boolean isSectionHeader() {
			// Groups here are always episode entries, never section headers.
			return false;
		}

		@Override
		public boolean isPinned() {
			return pinned;
		}

		@Override
		public void setPinned(boolean pinned) {
			this.pinned = pinned;
		}
	}

	public static final class ExpandedEpisodeContent extends ChildData {

		private final Asset asset;
		private long childId;
		private boolean pinned;

		ExpandedEpisodeContent(long id, Asset asset) {
			this.childId = id;
			this.asset = asset;
		}

		@Override
		public long getChildId() {
			return childId;
		}

		@Override
		public Asset getAsset() {
			return asset;
		}

		@Override
		public boolean isPinned() {
			return pinned;
		}

		@Override
		public void setPinned(boolean pinned) {
			this.pinned = pinned;
		}

	}
}
