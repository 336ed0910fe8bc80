/*
 * Shows a list of Asset entries as title-and-thumbnail cells, plus a create-item cell for view
 * type 2. The image URL of each asset is picked once, when the list arrives through the
 * constructor or setItems, and is stored on the asset itself. After that, binding only reads
 * asset.imgUrl. The Filter replaces mFilteredItems with the assets whose titles contain the typed
 * text, and onBindViewHolder reads that list at the index getItemPosition returns. Any view type
 * other than 2 gets the regular item layout.
 */
package tv.galderel.vod.components.rvMyLibrary;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.ContainerAdapter;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Image;
import tv.galderel.vod.data.models.api.Size;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class MyFavoritesAdapter extends ContainerAdapter<ContainerAdapter.ItemViewHolder, Asset> {
    public MyFavoritesAdapter(ArrayList<Asset> items) {
        super(items);

        // Resolving here means binding never searches the asset's images. It writes imgUrl into
        // each Asset passed in, so any other code holding the same objects sees the new value too.
        for(Asset asset : items)
            resolveImageUrl(asset);
    }

    /**
     * Holder for regular cells. The title and subtitle get the configured backTextTitle color
     * once, at creation, and recycled holders keep it.
     */
    public static class ItemViewHolder extends ContainerAdapter.ItemViewHolder {
        public ImageView imgThumb;
        public TextViewBody txtTitle;
        public TextViewBody txtSubtitle;

        public ItemViewHolder(View v) {
            super(v);

            imgThumb = (ImageView) v.findViewById(R.id.imgThumb);
            txtTitle = (TextViewBody) v.findViewById(R.id.txtTitle);
            txtTitle.setTextColor(UIConfigMgr.getInstance().getColors().backTextTitle);

            txtSubtitle = (TextViewBody) v.findViewById(R.id.txtSubtitle);
            txtSubtitle.setTextColor(UIConfigMgr.getInstance().getColors().backTextTitle);
            // The subtitle is hidden here, and onBindViewHolder never shows it, so these cells
            // display only the title.
            txtSubtitle.setVisibility(View.GONE);
        }
    }

    public static class CreateViewHolder extends ContainerAdapter.CreateViewHolder {
        public CreateViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. Android's Filter runs performFiltering on a worker
        // thread and publishResults on the UI thread, so the list swap and notifyDataSetChanged
        // happen where views may change.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Titles and the constraint are both lowercased, so matching ignores case.
                String searchString = constraint.toString().toLowerCase();

                FilterResults filterResults = new FilterResults();
                // An empty constraint returns mItems itself, not a copy, so after the search is
                // cleared mFilteredItems and mItems are the same list object.
                if(searchString.isEmpty()) {
                    filterResults.values = mItems;
                } else {

                    ArrayList<Asset> filteredList = new ArrayList<>();
                    for(Asset asset : mItems) {
                        // Example: the constraint "Star" becomes "star". A title "Lone STAR"
                        // lowercases to "lone star" and is kept; a title "Stripes" is dropped.
                        if(asset.title.toLowerCase().contains(searchString)) {
                            filteredList.add(asset);
                        }
                    }

                    filterResults.values = filteredList;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The unchecked cast holds because performFiltering above only ever stores an
                // ArrayList<Asset> in values.
                mFilteredItems = (ArrayList<Asset>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void setItems(ArrayList<Asset> items) {
        super.setItems(items);

        // Same pass as in the constructor: each asset in the new list gets its imgUrl resolved in
        // place by resolveImageUrl.
        for(Asset asset : items)
            resolveImageUrl(asset);
    }

    @Override
    public void onBindViewHolder(ContainerAdapter.ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        int viewType = getItemViewType(position);

        // Only type 1 cells are filled with an asset here; other types keep whatever
        // super.onBindViewHolder set up.
        if(viewType == 1) {
            // Reads mFilteredItems, not mItems, so positions follow the current filter result.
            Asset asset = mFilteredItems.get(getItemPosition(position));
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.txtTitle.setText(asset.title);

            ImageView imgThumb = itemHolder.imgThumb;

            // try to set opaque default background
            ImageLoader.placeImgFromUrl(imgThumb, asset.imgUrl);

            // With no resolved URL, the thumbnail background becomes the configured back color. A
            // PorterDuff SRC_ATOP filter, using the color from Helper.adjustAlpha(Color.WHITE,
            // 0.5f), is drawn only over the drawable's own pixels.
            if(asset.imgUrl == null) {
                int back = UIConfigMgr.getInstance().getColors().back;
                ColorDrawable bgBack = new ColorDrawable();
                bgBack.setColor(back);
                bgBack.setColorFilter(new PorterDuffColorFilter(Helper.adjustAlpha(Color.WHITE, 0.5f), PorterDuff.Mode.SRC_ATOP));
                Helper.setBackgroundAndKeepPadding(imgThumb, bgBack);
            }
        }
    }

    @Override
    public ContainerAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ContainerAdapter.ItemViewHolder iHolder;
        // Every type except 2, type 1 included, gets the regular holder, which onBindViewHolder
        // can then cast to ItemViewHolder.
        if (viewType != 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmpl_container_item, parent, false);
            ItemViewHolder vh = new ItemViewHolder(v);
            iHolder = vh;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tmpl_container_create_item, parent, false);
            CreateViewHolder vh = new CreateViewHolder(v);
            iHolder = vh;
        }

        return iHolder;
    }

    /**
     * Chooses a template and scale from DisplayMgr: channelLogo for assets of type "channel",
     * poster for all others. If no image and size pair matches, imgUrl keeps whatever value it
     * already held.
     */
    private void resolveImageUrl(Asset asset) {

        String imageTmpl;
        String imageSize;

        if(asset.type.contentEquals("channel")) {
            imageTmpl = DisplayMgr.getInstance().getDimensions().channelLogo.tmpl;
            imageSize = DisplayMgr.getInstance().getDimensions().channelLogo.size;
        } else {
            imageTmpl = DisplayMgr.getInstance().getDimensions().poster.tmpl;
            imageSize = DisplayMgr.getInstance().getDimensions().poster.size;
        }

        for(Image image : asset.images) {
            if(image.template.contentEquals(imageTmpl)) {
                for(Size size : image.sizes) {
                    // There is no break, so each matching size overwrites imgUrl and the last
                    // match wins. For example, sizes [s1 url1, s1 url2] with imageSize s1 leave
                    // url2.
                    if(size.scale.contentEquals(imageSize))
                        asset.imgUrl = size.url;
                }
            }
        }
    }
}
