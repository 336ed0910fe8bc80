/*
 * Abstract source of two-level episode data for an expandable list: groups carry an id, heading,
 * title, brief title and section-header flag, children carry an id and an Asset, and both carry a
 * pinned flag. Callers read counts and items by group and child position.
 */
package tv.galderel.vod.components.rvEpisode;

import tv.galderel.vod.data.models.api.Asset;

public abstract class AbstractEpisodeExpandableDataProvider {
    public static abstract class BaseData {

        public abstract boolean isPinned();

        public abstract void setPinned(boolean pinned);
    }

    public static abstract class GroupData extends BaseData {
        public abstract long getGroupId();

        public abstract String getHeading();

        public abstract String getTitle();

        public abstract String getTitleBrief();

        public abstract boolean isSectionHeader();
    }

    public static abstract class ChildData extends BaseData {
        public abstract long getChildId();
        public abstract Asset getAsset();
    }

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract GroupData getGroupItem(int groupPosition);

    public abstract ChildData getChildItem(int groupPosition, int childPosition);

}
