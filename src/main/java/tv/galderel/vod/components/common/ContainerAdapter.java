/*
 * Provides a base RecyclerView adapter for a list of items. When creation is enabled and editing
 * is off, a "create" row comes first. Adapter positions are shifted by that optional row before
 * indexing the list, and drag and swipe callbacks from ContainerDragHelper move or remove entries
 * in mFilteredItems. In edit mode each item row shows sort and delete handles. Subclasses supply
 * the view holders and the filter.
 */
package tv.galderel.vod.components.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.DeodIcon;

public abstract class ContainerAdapter<VH extends ContainerAdapter.ItemViewHolder, T> extends RecyclerView.Adapter<VH>
                                                                                             implements ContainerDragHelper.ActionCompletionContract,
                                                                                                        Filterable {

    protected static final String TAG = ContainerAdapter.class.getSimpleName();

    /**
     * View types returned by getItemViewType: ordinary list rows and the single leading create
     * row.
     */
    protected final static int ITEM_TYPE = 1;
    protected final static int CREATE_TYPE = 2;

    /**
     * The constructor and setItems point both fields at the same list. Moves and removals act on
     * mFilteredItems, so while the two fields share a list those changes also show through
     * getItems.
     */
    protected ArrayList<T> mItems;
    protected ArrayList<T> mFilteredItems;
    /**
     * Edit mode hides the create row and shows the sort and delete handles on item rows.
     */
    protected boolean mEditEnabled;
    protected boolean mCreateEnabled;
    protected String mCreateTitleTxt;

    private OnItemClickListener itemClickListener;

    protected Activity mContext;

    private ItemTouchHelper touchHelper;

    public ContainerAdapter( ArrayList<T> items ) {
        mItems = items;
        mFilteredItems = items;
        mEditEnabled = false;
        mCreateEnabled = false;
    }

    @Override
    public int getItemCount() {
        // The count adds the optional create row to the list size. For example, 3 items with
        // creation enabled and editing off give 4 rows, and a null list gives just the create row.
        return (mFilteredItems == null ? 0 : mFilteredItems.size()) + getPositionOffset();
    }

    /**
     * Converts an adapter position to a list index. With the create row present, position 0 maps
     * to -1 and position 1 maps to index 0.
     */
    public int getItemPosition(int position) { return position - getPositionOffset(); }

    @Override
    public int getItemViewType(int position) {
        // The create row can only sit at position 0, and it disappears while editing.
        if (position == 0 && mCreateEnabled && !mEditEnabled) {
            return CREATE_TYPE;
        }
        return ITEM_TYPE;
    }

    public ArrayList<T> getItems() {
        return mItems;
    }

    protected int getPositionOffset() {
        return (mCreateEnabled && !mEditEnabled) ? 1 : 0;
    }

    @Override
    public void onViewMoved(int oldPosition, int newPosition) {
        int old_pos = getItemPosition(oldPosition);
        int new_pos = getItemPosition(newPosition);
        // A negative index means the create row is involved, so the move is ignored. With the
        // create row shown, moving adapter position 3 to 1 moves list index 2 to index 0.
        if (old_pos >= 0 && new_pos >= 0) {
            // The entry is taken out and reinserted, which matches the move the view reports.
            mFilteredItems.add(new_pos, mFilteredItems.remove(old_pos));
            notifyItemMoved(oldPosition, newPosition);
        }
    }

    @Override
    public void onViewSwiped(int position) {
        int del_pos = getItemPosition(position);
        // Swiping the create row maps to -1 and removes nothing. Otherwise the list index is
        // removed, while the notification uses the adapter position.
        if (del_pos >= 0) {
            mFilteredItems.remove(del_pos);
            notifyItemRemoved(position);
        }
    }

    /**
     * Neither this setter nor setEditEnabled notifies the adapter, although both change the row
     * count and the view type at position 0.
     */
    public void setCreateEnabled(boolean enable, String createTitle) {
        mCreateEnabled = enable;
        mCreateTitleTxt = createTitle;
    }

    public void setEditEnabled(boolean enable) {
        mEditEnabled = enable;
    }

    /**
     * Both fields get the same list again, which drops any filtered view set by a subclass.
     */
    public void setItems( ArrayList<T> items ) {
        mItems = items;
        mFilteredItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) { this.touchHelper = touchHelper; }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        // Item rows are bound to the entry at the shifted index. Create rows only get the click
        // listener and the title.
        int viewType = getItemViewType(position);
        if (viewType == ITEM_TYPE) {
            holder.bind(mFilteredItems.get(getItemPosition(position)), itemClickListener);
            if (holder.sortHandleView != null) {
                if (!mEditEnabled) {
                    holder.sortHandleView.setVisibility(View.GONE);
                } else {
                    holder.sortHandleView.setVisibility(View.VISIBLE);
                    // This listener is set again on every bind in edit mode. Touching down starts
                    // a drag through the ItemTouchHelper if one was set, and returning false
                    // leaves the event unconsumed.
                    holder.sortHandleView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent ev) {
                            if (ev.getActionMasked() == android.view.MotionEvent.ACTION_DOWN && touchHelper != null) {
                                touchHelper.startDrag(holder);
                            }
                            return false;
                        }
                    });
                }
            }
            if (holder.deleteHandleView != null) {
                if (!mEditEnabled) {
                    holder.deleteHandleView.setVisibility(View.GONE);
                } else {
                    holder.deleteHandleView.setVisibility(View.VISIBLE);
                    holder.deleteHandleView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent ev) {
                            // Consuming the down event makes the view receive the matching up
                            // event. On release the row at its current adapter position is removed
                            // through the swipe path.
                            if (ev.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
                                return true;
                            } else if (ev.getActionMasked() == android.view.MotionEvent.ACTION_UP) {
                                onViewSwiped(holder.getAdapterPosition());
                            }
                            return false;
                        }
                    });
                }
            }
        } else if (viewType == CREATE_TYPE) {
            // The cast needs subclasses to create a CreateViewHolder for CREATE_TYPE.
            CreateViewHolder createHolder = (CreateViewHolder)holder;
            createHolder.bind(itemClickListener);
            createHolder.txtTitle.setText(mCreateTitleTxt);
        }
    }

    public abstract Filter getFilter();

    /**
     * A holder for the create row: a plus icon tinted with the configured body text colour, and a
     * title tinted with the title colour.
     */
    public static class CreateViewHolder extends ItemViewHolder {
        public ImageView imgThumb;
        public TextViewBody txtTitle;
        public TextViewBody txtSubtitle;

        public CreateViewHolder(View itemView) {
            super(itemView);

            imgThumb = itemView.findViewById(R.id.imgThumb);
            if (imgThumb != null) {
                StateListDrawable stateDrawable = new StateListDrawable();
                stateDrawable.addState(new int[]{}, new IconicsDrawable(itemView.getContext())
                        .icon(DeodIcon.Icon.gmd_plus)
                        .color(UIConfigMgr.getInstance().getColors().backTextBody)
                        .sizePx(itemView.getResources().getDimensionPixelSize(R.dimen.i8dp)));

                imgThumb.setImageDrawable(stateDrawable);
            }

            txtTitle = itemView.findViewById(R.id.txtTitle);
            if(txtTitle != null) txtTitle.setTextColor(UIConfigMgr.getInstance().getColors().backTextTitle);

            if(txtSubtitle != null) {
                txtSubtitle.setTextColor(UIConfigMgr.getInstance().getColors().backTextTitle);
                txtSubtitle.setVisibility(View.GONE);
            }
        }

        public void bind(final OnItemClickListener clickListener) {
            // The down event is consumed so the up event arrives, and the up event reports a
            // create tap. A cancelled touch produces no click.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            return true;
                        }
                        case MotionEvent.ACTION_UP: {
                            if (clickListener != null) {
                                clickListener.onCreateItemClick();
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The delete and sort handles are optional. Layouts without those ids leave the fields null,
     * and binding then skips them.
     */
    public static class ItemViewHolder<T> extends RecyclerView.ViewHolder{
        public ImageView deleteHandleView;
        public ImageView sortHandleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            deleteHandleView = itemView.findViewById(R.id.deleteHandle);
            if (deleteHandleView != null) {
                StateListDrawable stateDrawable = new StateListDrawable();
                stateDrawable.addState(new int[]{}, new IconicsDrawable(itemView.getContext())
                        .icon(DeodIcon.Icon.gmd_minus_circle)
                        .color(Color.RED)
                        .sizePx(itemView.getResources().getDimensionPixelSize(R.dimen.i8dp)));
                deleteHandleView.setImageDrawable(stateDrawable);
            }
            sortHandleView = itemView.findViewById(R.id.sortHandle);
            if (sortHandleView != null) {
                StateListDrawable stateDrawable = new StateListDrawable();
                stateDrawable.addState(new int[]{}, new IconicsDrawable(itemView.getContext())
                        .icon(DeodIcon.Icon.gmd_reorder)
                        .color(UIConfigMgr.getInstance().getColors().backTextBody)
                        .sizePx(itemView.getResources().getDimensionPixelSize(R.dimen.i8dp)));
                sortHandleView.setImageDrawable(stateDrawable);
            }
        }

        /**
         * The item is captured when the row is bound. The down event is consumed so that releasing
         * calls onViewItemClick with that item, and any other action returns false.
         */
        public void bind(final T item, final OnItemClickListener clickListener) {
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            return true;
                        }
                        case MotionEvent.ACTION_UP: {
                            if (clickListener != null) {
                                clickListener.onViewItemClick(item);
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * This adapter does not use the boolean results.
     */
    public interface OnItemClickListener<T> {
        boolean onViewItemClick(final T item);
        boolean onCreateItemClick();
    }
}
