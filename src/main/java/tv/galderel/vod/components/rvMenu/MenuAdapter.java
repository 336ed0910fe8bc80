/*
 * Renders a top menu of MenuItem entries in a RecyclerView, with each row's view wrapped in a
 * MaterialRippleLayout. On each bind it reads the screen type of
 * ScreenMgr.getPreviousBackStackItem() and colours the matching item with UIConfigMgr's
 * primaryAccent colour, and all other items with primaryText. The SEARCH item is drawn as an icon
 * instead of text, and tapping it acts as a toggle: it opens the search screen, or pops the back
 * stack when that entry is already SEARCH. Every row also gets a touch listener that reports
 * ACTION_UP to the OnItemClickListener.
 */
package tv.galderel.vod.components.rvMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.MaterialRippleLayout;
import tv.galderel.vod.components.customViews.TextViewMenu;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.DeodIcon;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.SimpleViewHolder> {

    private ArrayList<MenuItem> items = null;
    private LayoutInflater inflater;
    private OnItemClickListener listener = null;
    private Context context = null;

    static class SimpleViewHolder extends RecyclerView.ViewHolder {

        SimpleViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Setting the listener replaces whatever was attached when the view showed another item,
         * so only the item bound last is reported.
         */
        public void bindTouchListener(final MenuItem menuItem, final OnItemClickListener listener) {
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_UP triggers the callback; ACTION_DOWN and every other action
                    // fall through with no effect.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            listener.onListItemClick(menuItem);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling, such as the ripple wrapper, still receives it.
                    return false;
                }
            });
        }
    }

    public interface OnItemClickListener {
        boolean onListItemClick(MenuItem item);
    }

    /**
     * The list is kept by reference and the activity serves as the context for icon drawables and
     * dimension lookups.
     */
    public MenuAdapter(Activity activity, ArrayList<MenuItem> objects, OnItemClickListener listener) {
        this.context = activity;
        items = objects;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        TextView textViewMenu;
        ImageView searchIcon;
        RelativeLayout relativeLayout;
        final MenuItem item = items.get(position);
        textViewMenu = (TextViewMenu) holder.itemView.findViewById(R.id.txtListItem);

        int activeColor = UIConfigMgr.getInstance().getColors().primaryAccent;
        int primaryColor = UIConfigMgr.getInstance().getColors().primaryText;

        ScreenMgr.getInstance();
        // The type is read once per bind and captured by the click listener below, so a tap acts
        // on the screen type seen when the row was last bound, not at tap time.
        final ScreenMgr.Type type = ScreenMgr.getPreviousBackStackItem().screenType;
        if (item.getScreenType() == ScreenMgr.Type.SEARCH) {
            relativeLayout = (RelativeLayout) holder.itemView.findViewById(R.id.rlSearchIcon);
            searchIcon = (ImageView) relativeLayout.findViewById(R.id.imgSearch);
            // A StateListDrawable uses the first state set that matches the view's state, and an
            // empty set matches any state.
            StateListDrawable icon = new StateListDrawable();

            // check current screen
            if (type == ScreenMgr.Type.SEARCH) {
                // On the search screen only the catch-all state is added, so the icon stays in the
                // accent colour whether pressed or not.
                icon.addState(new int[]{}, new IconicsDrawable(context)
                        .icon(DeodIcon.Icon.gmd_search)
                        .color(activeColor)
                        .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp))
                );
            } else {
                // The pressed state must be added before the empty catch-all; in the reverse order
                // the catch-all would always match first and the pressed colour would never show.
                icon.addState(new int[]{android.R.attr.state_pressed}, new IconicsDrawable(context)
                        .icon(DeodIcon.Icon.gmd_search)
                        .color(activeColor)
                        .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp))
                );
                icon.addState(new int[]{}, new IconicsDrawable(context)
                        .icon(DeodIcon.Icon.gmd_search)
                        .color(primaryColor)
                        .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp))
                );
            }

            // setting the icon and click listener for the image view
            searchIcon.setImageDrawable(icon);
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the screen is not SEARCH the tap opens search; otherwise it pops the
                    // back stack to leave it.
                    if (type != ScreenMgr.Type.SEARCH) {
                        ScreenMgr.getInstance().change(ScreenMgr.Type.SEARCH, null, true);
                    } else {
                        ScreenMgr.getInstance().popBackStack();
                    }
                }
            });
            // Visibility is set explicitly in both branches because recycled views may have shown
            // the other kind of item before.
            relativeLayout.setVisibility(View.VISIBLE);
            textViewMenu.setVisibility(View.GONE);
        } else {
            holder.itemView.findViewById(R.id.rlSearchIcon).setVisibility(View.GONE);
            textViewMenu.setVisibility(View.VISIBLE);
            // For example, if the previous back stack entry is HOME and this item's type is HOME,
            // the text takes the accent colour.
            textViewMenu.setTextColor(type == item.getScreenType() ? activeColor : primaryColor);
        }

        // The text is set even for the search row, where the text view is hidden.
        textViewMenu.setText(item.getText());
        holder.bindTouchListener(item, listener);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // specify the item view here
        return new SimpleViewHolder(MaterialRippleLayout.on(inflater.inflate(R.layout.tmpl_top_menu_item, parent, false))
                .rippleOverlay(false)
                .rippleAlpha(0.0f)
                .rippleColor(0xFF000000)
                .rippleHover(false)
                .create()
        );
    }
}
