/*
 * Binds a copied list of channel assets to rows that show each channel's logo in a tinted tile.
 * Holders are built once with a ripple on the logo frame and a translucent container background.
 * Each bind picks the logo URL whose image template and size scale match the display
 * configuration, sizes the tile from the poster grid width and the configured aspect, and hands
 * the URL to the image loader. Touches on a row and clicks on its logo frame both report the
 * channel asset to the caller's listener.
 */
package tv.galderel.vod.components.rvTVGuide;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public class TVChannelLogoAdapter extends RecyclerView.Adapter<TVChannelLogoAdapter.ChannelViewHolder> {

    public interface OnItemClickListener {
        boolean onListItemClick(Asset channel);
    }

    private ArrayList<Asset> channels;
    private OnItemClickListener itemClickListener;
    private LayoutInflater inflater;

    public TVChannelLogoAdapter(ArrayList<Asset> channels, OnItemClickListener onItemClickListener) {
        this.channels = channels;
        // Each asset from the argument is added to a fresh ArrayList, so later adds or removes on
        // the caller's list do not change the row count.
        this.channels = new ArrayList<Asset>();
        for (Asset asset : channels) {
            this.channels.add(asset);
        }
        String countMessage = "channels count: " + this.channels.size();
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        final Asset asset = channels.get(position);
        holder.bind(asset, itemClickListener);
        holder.flEPGChannelLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onListItemClick(asset);
            }
        });

        //find the logo url matching the configured template and size
        String searchTmplPatt = DisplayMgr.getInstance().getDimensions().channelLogo.tmpl;
        String searchSizePatt = DisplayMgr.getInstance().getDimensions().channelLogo.size;
        String posterUrl = "";
        // Every image and every size is scanned with no early exit, so when several match the last
        // one wins; with no match the URL stays empty and no load is started below.
        for (Image img : asset.images) {
            if (img.template.contentEquals(searchTmplPatt)) {
                for (Size size : img.sizes) {
                    if (size.scale.contentEquals(searchSizePatt)) {
                        posterUrl = size.url;
                    }
                }
            }
        }

        // Width is 73% of a poster grid item, rounded to nearest by flooring x + 0.5: a 200 px
        // item gives 146.0, so 146, and with an aspect of 2 the height is 73.
        double channelLogoW = 0.73d * DisplayMgr.getInstance().calculateHPosterGridItemW();
        holder.rlChannelLogo.getLayoutParams().width = (int) Math.floor(channelLogoW + 0.5);
        double channelLogoH = channelLogoW / DisplayMgr.getInstance().getDimensions().channelLogo.aspect;
        holder.rlChannelLogo.getLayoutParams().height = (int) Math.floor(channelLogoH + 0.5);

        int channelTileColor = UIConfigMgr.getInstance().getColors().back;
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(channelTileColor);
        // Half-alpha white drawn SRC_ATOP over the tile colour lightens it; it is set as the image
        // view's background before any load, so the tile shows even when no logo URL was found.
        colorDrawable.setColorFilter(new PorterDuffColorFilter(Helper.adjustAlpha(Color.WHITE, 0.5f), PorterDuff.Mode.SRC_ATOP));
        Helper.setBackgroundAndKeepPadding(holder.mImgChannelLogo, colorDrawable);
        if (!posterUrl.isEmpty()) {
            ImageLoader.placeImgFromUrl(holder.mImgChannelLogo, posterUrl);
        }

    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created on the first holder and reused for later ones.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        ChannelViewHolder holder = new ChannelViewHolder(inflater.inflate(R.layout.tmpl_epg_channel_item, null, false));
        // The ripple wraps the logo frame once per holder here, not on every bind.
        MaterialRippleLayout.on(holder.flEPGChannelLogo).rippleOverlay(true).rippleAlpha(0.1f).rippleColor(Color.BLACK).rippleHover(true).create();
        return holder;
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {

        public ChannelViewHolder(View view) {
            super(view);
            // Lookups are chained: the frame is found inside the logo container and the image
            // inside the frame, so each id must sit under the previous view in
            // tmpl_epg_channel_item.
            rlChannelLogo = view.findViewById(R.id.rlChannelLogo);
            flEPGChannelLogo = rlChannelLogo.findViewById(R.id.flEPGChannelLogo);
            mImgChannelLogo = flEPGChannelLogo.findViewById(R.id.imgChannelLogo);
            TextViewBody txtChannelName = flEPGChannelLogo.findViewById(R.id.txtChannelName);
            //  Set color
            int channelNameBackColor = Helper.adjustAlpha(UIConfigMgr.getInstance().getColors().back, 0.6f);
            //  apply background color
            ColorDrawable colorDrawable = new ColorDrawable(channelNameBackColor);
            // The container background is the configured back colour at 60% alpha, set once when
            // the holder is created.
            Helper.setBackgroundAndKeepPadding(rlChannelLogo, colorDrawable);
        }

        public void bind(final Asset asset, final OnItemClickListener itemClickListener) {
            // Reports the asset on finger-up and ignores finger-down; returning false leaves the
            // touch unconsumed by this listener.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            itemClickListener.onListItemClick(asset);
                            break;
                    }
                    return false;
                }
            });
        }

        public RelativeLayout rlChannelLogo;
        public FrameLayout flEPGChannelLogo;
        public ImageView mImgChannelLogo;
    }
}
