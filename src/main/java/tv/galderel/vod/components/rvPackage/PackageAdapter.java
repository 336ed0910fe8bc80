/*
 * Drives an expandable list of packages in which each group row shows a package name and short
 * summary and each child row shows the package's long summary with its subscription state. Every
 * count, id and item is read from the data provider by position, and stable ids are switched on so
 * the list can track rows through expand and collapse. Child holders get their My Packages button
 * wired once, at creation. Binding then decides which of the pay plans, the Subscribe Now text,
 * the ACTIVE label and that button are visible. Pinned groups, and groups whose row is disabled or
 * not clickable, cannot be expanded or collapsed.
 */
package tv.galderel.vod.components.rvPackage;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.ExpandableItemIndicator;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewSecondary;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * Expandable package list adapter
 * using {@link AbstractExpandableItemAdapter}.
 */

public class PackageAdapter
        extends AbstractExpandableItemAdapter<PackageAdapter.MyGroupViewHolder, PackageAdapter.MyChildViewHolder> {
    /**
     * Source of all groups and children; the adapter keeps no rows of its own.
     */
    private AbstractPackageExpandableDataProvider dataProvider;

    public PackageAdapter(AbstractPackageExpandableDataProvider dataProvider) {
        this.dataProvider = dataProvider;

        // Stable ids rely on the provider returning the same group and child id for the same item
        // across refreshes.
        setHasStableIds(true);
    }

    @Override
    public int getGroupCount() {
        return dataProvider.getGroupCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return dataProvider.getChildCount(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return dataProvider.getGroupItem(groupPosition).getGroupId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return dataProvider.getChildItem(groupPosition, childPosition).getChildId();
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // There is one view type for groups and one for children, so any holder of a kind can be
        // recycled for any position.
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public MyGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.tmpl_package_info, parent, false);
        return new MyGroupViewHolder(v);
    }

    @Override
    public MyChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.tmpl_package_content, parent, false);

        // Looked up in the freshly inflated content layout so the button is styled and wired
        // before the holder exists; recycled holders keep this setup.
        RelativeLayout rlBtnMyPackages = v.findViewById(R.id.rlBtnMyPackages);

        View.OnClickListener clickListener =  new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping My Packages only asks the account manager for the subscriptions;
                // whatever follows is handled there.
                AccountMgr.getInstance().getSubscriptions();
            }
        };

        MaterialItem myPackagesItem = new MaterialItem(rlBtnMyPackages, MaterialViewType.BUTTON_ACCENT,
                DataStore.getInstance().findResourceString("_My_Packages_"), true, clickListener);

        // The cast requires the parent's context to be an Activity, otherwise it throws
        // ClassCastException.
        Helper.constructMaterialView((Activity)parent.getContext(), myPackagesItem);

        return new MyChildViewHolder(v);
    }

    @Override
    public void onBindGroupViewHolder(MyGroupViewHolder holder, int groupPosition, int viewType) {
        // group item
        final AbstractPackageExpandableDataProvider.GroupData item =
                dataProvider.getGroupItem(groupPosition);

        // set text
        holder.mTxtPackageName.setText(item.getName());
        holder.mTxtShortSummary.setText(item.getSummaryShort());

        // The divider colour comes from the UI config and is reapplied on every bind while the
        // view's padding is preserved.
        Helper.setBackgroundAndKeepPadding(holder.itemView.findViewById(R.id.divider),
                new ColorDrawable(UIConfigMgr.getInstance().getColors().backDivider));

        // mark as clickable
        holder.itemView.setClickable(true);

        // set expand state icon
        final int expandState = holder.getExpandStateFlags();

        // The indicator is updated only when the library marks the flags as updated, and it
        // animates only if the expanded state changed; otherwise it is set without animation.
        if ((expandState & ExpandableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            boolean animateIndicator = ((expandState & ExpandableItemConstants.STATE_FLAG_HAS_EXPANDED_STATE_CHANGED) != 0);

            final boolean isExpanded = ((expandState & ExpandableItemConstants.STATE_FLAG_IS_EXPANDED) != 0);
            holder.mIndicator.setExpandedState(isExpanded, animateIndicator);
        }
    }

    @Override
    public void onBindChildViewHolder(MyChildViewHolder holder, int groupPosition, int childPosition, int viewType) {
        // child item
        AbstractPackageExpandableDataProvider.ChildData item = dataProvider.getChildItem(groupPosition, childPosition);

        // Child rows read the long summary from the Asset held by the child item.
        holder.mTxtLongSummary.setText(item.getAsset().summaryLong);

        holder.mTxtSubscribeNow.setText(DataStore.getInstance().findResourceString("_Subscribe_Now_"));
        holder.mTxtActive.setText(DataStore.getInstance().findResourceString("_ACTIVE_"));
        holder.mTxtActive.setTextColor(UIConfigMgr.getInstance().getColors().accent);

        // No entitlements means the package is not subscribed, so it shows pay plans if any exist
        // and otherwise nothing extra; subscribed packages show ACTIVE and the My Packages button
        // instead.
        if (Helper.isNullOrEmpty(item.getAsset().entitlements) == true) {
            // this is not subscribed package
            if (Helper.isNullOrEmpty(item.getAsset().payPlans) == false) {

                // As a side effect, binding stores this asset's id in the shared DataStore each
                // time such a row is bound.
                DataStore.getInstance().setActiveAssetId(item.getAsset().id);

                // this package has payment plan
                holder.mTxtSubscribeNow.setVisibility(View.VISIBLE);
                holder.mTxtActive.setVisibility(View.GONE);
                holder.rlBtnMyPackages.setVisibility(View.GONE);
                // Holders are recycled, so views from a previous package are cleared before the
                // current pay plans are placed.
                holder.llPayPlans.removeAllViews();

                // place itemsPayPlan
                ComponentFactory.getInstance().placePayPlanRV(holder.llPayPlans, item.getAsset().payPlans);
                holder.llPayPlans.setVisibility(View.VISIBLE);

            }
            else {
                // this package has no payment plan
                holder.llPayPlans.removeAllViews();
                // The container is emptied and hidden so a recycled holder shows no plans from a
                // previous package.
                holder.llPayPlans.setVisibility(View.GONE);
                holder.mTxtSubscribeNow.setVisibility(View.GONE);
                holder.mTxtActive.setVisibility(View.GONE);
                holder.rlBtnMyPackages.setVisibility(View.GONE);
            }
        }
        else {
            // this is subscribed package
            holder.llPayPlans.removeAllViews();
            holder.llPayPlans.setVisibility(View.GONE);
            holder.mTxtSubscribeNow.setVisibility(View.GONE);
            holder.mTxtActive.setVisibility(View.VISIBLE);
            holder.rlBtnMyPackages.setVisibility(View.VISIBLE);
            ((ImageView)holder.rlBtnMyPackages.findViewById(R.id.imgRightArrow)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(MyGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // check the item is *not* pinned
        if (dataProvider.getGroupItem(groupPosition).isPinned()) {
            // Pinned groups never toggle, whatever their row state.
            return false;
        }

        // check is enabled
        return (holder.itemView.isEnabled() && holder.itemView.isClickable());
    }

    /**
     * Shared holder that looks up every id used by either layout, and any id missing from the
     * inflated layout leaves its field null. Group binding reads only the name and summary fields,
     * and child binding reads only the others.
     */
    public static abstract class MyBaseViewHolder extends AbstractExpandableItemViewHolder {
        public FrameLayout mContainer;
        public TextViewBody mTxtPackageName;
        public TextViewBody mTxtShortSummary;
        public TextViewSecondary mTxtSubscribeNow;
        public TextViewBody mTxtActive;
        public RelativeLayout rlBtnMyPackages;
        public TextViewBody mTxtLongSummary;
        public LinearLayout llPayPlans;

        public MyBaseViewHolder(View v) {
            super(v);
            mContainer = v.findViewById(R.id.container);
            mTxtPackageName = v.findViewById(R.id.txtPackageName);
            mTxtShortSummary = v.findViewById(R.id.txtShortSummary);
            mTxtSubscribeNow = v.findViewById(R.id.txtSubscribeNow);
            mTxtActive = v.findViewById(R.id.txtActive);
            rlBtnMyPackages = v.findViewById(R.id.rlBtnMyPackages);
            mTxtLongSummary = v.findViewById(R.id.txtLongSummary);
            llPayPlans = v.findViewById(R.id.llPayPlans);
        }
    }

    public static class MyChildViewHolder extends MyBaseViewHolder {
        public MyChildViewHolder(View v) {
            super(v);
        }
    }

    public static class MyGroupViewHolder extends MyBaseViewHolder {
        public ExpandableItemIndicator mIndicator;

        public MyGroupViewHolder(View v) {
            super(v);
            // Indicator that onBindGroupViewHolder switches between the expanded and collapsed
            // state.
            mIndicator = v.findViewById(R.id.indicator);
        }
    }
}
