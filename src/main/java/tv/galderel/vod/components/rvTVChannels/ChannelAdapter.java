/*
 * Shows TV channels in a RecyclerView as cards with a logo and a name, sized from the display
 * dimensions. A card's logo URL is picked from the asset's images by matching the channel-logo
 * template and size scale that DisplayMgr provides, both when an item is added and again on bind.
 * onCreateViewHolder wraps the inflated card in a ripple layout and the holder tints the name
 * background. onBindViewHolder sizes the logo and label boxes and loads the image, and a released
 * touch on a card goes to the OnItemClickListener.
 */
package tv.galderel.vod.components.rvTVChannels;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.MaterialRippleLayout;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Image;
import tv.galderel.vod.data.models.api.Size;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<Asset> assets;
    private ChannelAdapter.OnItemClickListener listener;

    /**
     * Copies the given assets into a new list, so later addItem and clearItems calls change only
     * the adapter's own list, not the caller's.
     */
    public ChannelAdapter(ArrayList<Asset> assets, ChannelAdapter.OnItemClickListener listener){
        this.assets = assets;
        this.assets = new ArrayList<>();
        for(Asset a : assets)
            this.assets.add(a);
        this.listener = listener;
    }

    /**
     * Resolves the logo URL into a.imgUrl before storing the asset, so the passed Asset is changed
     * in place. When several sizes match, the last one wins; with no match, imgUrl keeps its
     * previous value.
     */
    public void addItem(Asset a){
        String tmpl = DisplayMgr.getInstance().getDimensions().channelLogo.tmpl;
        String size = DisplayMgr.getInstance().getDimensions().channelLogo.size;

        for(Image i : a.images ){
            if(i.template.contentEquals(tmpl)){
                for(Size s:i.sizes ){
                    if(s.scale.contentEquals(size)){
                        a.imgUrl = s.url;
                    }
                }
            }
        }
        assets.add(a);
        // Notifies a full data change, so every visible card rebinds, not just the new one.
        notifyDataSetChanged();
    }

    public void clearItems(){
        assets.clear();
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }

    @Override
    public void onBindViewHolder(final ChannelViewHolder holder, int position) {

        Asset a = assets.get(position);
        holder.bind(a, listener);
        holder.mItemText.setText(a.name);
        String tmpl = DisplayMgr.getInstance().getDimensions().channelLogo.tmpl;
        String size = DisplayMgr.getInstance().getDimensions().channelLogo.size;

        // Starts empty, so an asset with no matching template and scale hands an empty URL to the
        // image loader.
        String url = "";

        for(Image i : a.images ){
            if(i.template.contentEquals(tmpl)){
                for(Size s:i.sizes ){
                    if(s.scale.contentEquals(size)){
                        url = s.url;
                    }
                }
            }
        }

        // The logo box is 73% of the horizontal poster grid item width, rounded half up, and its
        // height comes from the logo aspect ratio. For example, a grid width of 200 gives w = 146,
        // and an aspect of 1.5 gives 146 / 1.5 = 97.33, so the box is 146 by 97.
        double w = DisplayMgr.getInstance().calculateHPosterGridItemW();
        w *= 0.73;

        RelativeLayout logo = holder.itemView.findViewById(R.id.rlChannelLogo);
        logo.getLayoutParams().width = (int) Math.floor(w + 0.5);
        logo.getLayoutParams().height = (int) Math.floor((w / DisplayMgr.getInstance().getDimensions().channelLogo.aspect) + 0.5);

        int bg = UIConfigMgr.getInstance().getColors().back;
        ColorDrawable cd = new ColorDrawable();
        cd.setColor(bg);

        int primaryColor = Helper.adjustAlpha(Color.WHITE, 0.5f);
        cd.setColorFilter(new PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP));

        ImageLoader.placeImgFromUrl(holder.mImgChannelLogo, url);

        // The label box gets the same rounded height as the logo box, so both rows share one
        // height.
        RelativeLayout label = holder.itemView.findViewById(R.id.rlChannelTxt);
        label.getLayoutParams().height = (int) Math.floor((w / DisplayMgr.getInstance().getDimensions().channelLogo.aspect) + 0.5);
    }

    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        // The inflated card is wrapped in a ripple layout with a black overlay at 10% alpha that
        // also shows on hover.
        return new ChannelViewHolder(
                MaterialRippleLayout.on(inflater.inflate(R.layout.tmpl_channel_item, parent, false))
                        .rippleOverlay(true)
                        .rippleAlpha(0.1f)
                        .rippleColor(0xFF000000)
                        .rippleHover(true)
                        .create());
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder{
        public ImageView mImgChannelLogo;
        public TextViewBody mItemText;

        public ChannelViewHolder(View view){
            super(view);
            mImgChannelLogo = view.findViewById(R.id.imgChannelLogo);
            mItemText = view.findViewById(R.id.txtListItem);
            // The name's background is the primary text colour at half alpha; it is set once per
            // holder because it does not depend on the asset.
            int color = Helper.adjustAlpha(UIConfigMgr.getInstance().getColors().primaryText, 0.5f);
            ColorDrawable cd = new ColorDrawable(color);
            Helper.setBackgroundAndKeepPadding(mItemText, cd);
        }

        /**
         * Replaces the touch listener on each bind so a recycled card reports its current asset.
         * Only ACTION_UP calls the listener, and false is returned so the touch is not consumed.
         */
        public void bind(final Asset item, final ChannelAdapter.OnItemClickListener listener){
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int eventCode = motionEvent.getAction();
                    switch (eventCode) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            listener.onListItemClick(item);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    public interface OnItemClickListener {
        boolean onListItemClick(Asset item);
    }
}
