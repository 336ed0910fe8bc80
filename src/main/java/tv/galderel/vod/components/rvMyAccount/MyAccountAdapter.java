/*
 * Lists GenericListItem entries in a RecyclerView: items at level 0 become rows with a ripple, and
 * items at any other level become plain title rows. getItemViewType maps level to a type, and
 * onCreateViewHolder inflates the layout for that type. onBindViewHolder then sets the text of
 * R.id.txtListItem, which both layouts must contain, and attaches a touch listener. Touches ending
 * in ACTION_UP are reported to the OnItemClickListener for title rows as well as ripple rows. The
 * items are copied at construction.
 */
package tv.galderel.vod.components.rvMyAccount;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.FlexibleAdapter;
import tv.galderel.vod.components.common.MaterialRippleLayout;
import tv.galderel.vod.components.rvGeneric.GenericListItem;

public class MyAccountAdapter extends FlexibleAdapter<MyAccountAdapter.SimpleViewHolder, ArrayList> {

    private ArrayList<GenericListItem> items = null;
    private LayoutInflater inflater;
    private OnItemClickListener listener = null;

    static class SimpleViewHolder extends RecyclerView.ViewHolder {

        SimpleViewHolder(View itemView) {
            super(itemView);

        }
        /**
         * Setting the listener replaces the one left from a previous binding of the recycled view.
         * Returning false leaves the event to the view, so the ripple still reacts.
         */
        public void bindTouchListener(final GenericListItem genericListItem, final OnItemClickListener listener) {
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            listener.onListItemClick(genericListItem);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    public interface OnItemClickListener
    {
        boolean onListItemClick(GenericListItem genericListItem );
    }

    public MyAccountAdapter(Activity activity, List<GenericListItem> objects, OnItemClickListener listener) {

        // The list is presized to the source count and filled in order, so later changes to
        // objects do not change the rows; a null objects throws here.
        this.items = new ArrayList<GenericListItem>( objects.size() );

        for( GenericListItem g : objects ){
            items.add( g );
        }

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public String toString() {
        return mItems.toString();
    }

    @Override
    public void updateDataSet(String query) {
    }

    @Override
    public int getItemViewType(int position) {
        // Level 0 maps to type 1, so any other level, for example 1 or 2, maps to type 0 and
        // becomes a title row.
        if( items.get(position).getLevel() == 0 ){
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        final GenericListItem genericListItem = items.get( position );

        // The listener is attached to title rows too, so they also report ACTION_UP.
        holder.bindTouchListener(genericListItem, listener);

        // The same id is looked up in both layouts, so a layout without txtListItem makes setText
        // fail.
        TextView textView = (TextView) holder.itemView.findViewById( R.id.txtListItem );
        textView.setText( genericListItem.getText() );
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // specify the item view here
        View view = null;
        // Type 1 rows get a black ripple at alpha 0.1, drawn as an overlay and shown on hover.
        if( viewType == 1 ){
            view = MaterialRippleLayout.on(inflater.inflate( R.layout.tmpl_gen_list_item, parent, false ))
                    .rippleOverlay(true)
                    .rippleAlpha(0.1f)
                    .rippleColor(0xFF000000)
                    .rippleHover(true)
                    .create();
        }
        else {
            // Title rows have no ripple wrapper.
            view = inflater.inflate( R.layout.tmpl_gen_list_title, parent, false );
        }

        return new SimpleViewHolder(view);
    }
}
