/*
 * Builds the expandable package data from one parent Asset, turning each of its child assets into
 * a group that holds exactly one content child wrapping the same asset. Groups are stored as pairs
 * of group data and a child list. Item lookups by position check bounds before reading. Ids are
 * assigned in construction order.
 */
package tv.galderel.vod.components.rvPackage;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.utilities.Helper;

/**
 * Provide data with using list.
 */

public class PackageExpandableDataProvider extends AbstractPackageExpandableDataProvider {

    /**
     * A linked list of pairs, so a get by position walks the list; first is the group and second
     * is its children.
     */
    private List<Pair<GroupData, List<ChildData>>> groups;

    public PackageExpandableDataProvider(Asset asset) {
        groups = new LinkedList<>();

        // A null or empty childs list leaves zero groups, so the adapter shows an empty list.
        if (Helper.isNullOrEmpty(asset.childs) == false) {
            int grId = 0;
            for (Asset child : asset.childs) {
                // Group ids follow list order: three child assets give groups 0, 1 and 2.
                final PackageInfo group = new PackageInfo(grId++, child.name, child.summaryShort);
                final List<ChildData> children = new ArrayList<>();
                // Each group's counter starts at zero, so every content child gets id 0; child ids
                // are unique only within their group.
                children.add(new ExpandedPackageContent(group.generateNewChildId(), child));
                groups.add(new Pair<GroupData, List<ChildData>>(group, children));
            }
        }
    }


    @Override
    public int getGroupCount() { return groups.size(); }

    @Override
    public int getChildCount(int groupPosition) {
        // There is no explicit check here; an out-of-range position throws
        // IndexOutOfBoundsException from the list itself.
        return groups.get(groupPosition).second.size();
    }

    @Override
    public GroupData getGroupItem(int groupPosition) {
        // The explicit check puts the bad position in the message, for example groupPosition = 5
        // when there are five groups.
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }

        return groups.get(groupPosition).first;
    }

    @Override
    public ChildData getChildItem(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }

        final List<ChildData> children = groups.get(groupPosition).second;

        if (childPosition < 0 || childPosition >= children.size()) {
            throw new IndexOutOfBoundsException("childPosition = " + childPosition);
        }

        return children.get(childPosition);
    }

    // region - internal classes

    // PackageInfo inherits GroupData
    public static final class PackageInfo extends GroupData {
        private final long groupId;
        private final String name;
        private final String summaryShort;
        /**
         * Per-group counter, starting at zero, that generateNewChildId reads and advances.
         */
        private long nextChildId;
        /**
         * Defaults to false until setPinned is called; the adapter refuses to expand or collapse a
         * pinned group.
         */
        private boolean pinned;

        PackageInfo(long id, String nameArg, String summaryShortArg) {
            groupId = id;
            name = nameArg;
            summaryShort = summaryShortArg;
            nextChildId = 0;
        }

        /**
         * Returns the current value, then increments it, so successive calls give 0, 1, 2.
         */
        public long generateNewChildId() {return nextChildId++;}

        @Override
        public boolean isSectionHeader() {return false;}

        @Override
        public long getGroupId() {return groupId;}

        @Override
        public String getName() { return name; }

        @Override
        public String getSummaryShort() { return summaryShort; }

        @Override
        public boolean isPinned() {return pinned;}

        @Override
        public void setPinned(boolean pinned) {this.pinned = pinned;}
    }

    // ExpandedPackageContent inherits ChildData
    public static final class ExpandedPackageContent extends ChildData {
        private long childId;
        private boolean pinned;
        private final Asset asset;

        ExpandedPackageContent(long idArg, Asset assetArg) {
            childId = idArg;
            asset = assetArg;
        }

        @Override
        public long getChildId() { return  childId; }

        @Override
        public boolean isPinned() {return pinned;}

        @Override
        public void setPinned(boolean pinned) {this.pinned = pinned;}

        @Override
        public Asset getAsset() { return asset; }
    }

    // endregion - internal classes
}
