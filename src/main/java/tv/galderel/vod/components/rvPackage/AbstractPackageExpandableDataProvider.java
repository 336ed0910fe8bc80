/*
 * Declares the contract an expandable package list reads: groups addressed by position, each with
 * its own list of children, where every group and child carries an id and a pinned flag.
 */
package tv.galderel.vod.components.rvPackage;

import tv.galderel.vod.data.models.api.Asset;

/**
 * Abstract data provider representing a list of expandable items
 */

public abstract class AbstractPackageExpandableDataProvider {
    public abstract static class BaseData {
        public abstract boolean isPinned();

        public abstract void setPinned(boolean pinned);
    }

    public abstract static class GroupData extends BaseData {
        public abstract boolean isSectionHeader();
        public abstract long getGroupId();
        public abstract String getName();
        public abstract String getSummaryShort();
    }

    /**
     * Children carry the Asset whose details fill the expanded content.
     */
    public abstract static class ChildData extends BaseData {
        public abstract long getChildId();
        public abstract Asset getAsset();
    }

    public abstract int getGroupCount();

    public abstract GroupData getGroupItem(int groupPosition);

    public abstract int getChildCount(int groupPosition);

    public abstract ChildData getChildItem(int groupPosition, int childPosition);
}
