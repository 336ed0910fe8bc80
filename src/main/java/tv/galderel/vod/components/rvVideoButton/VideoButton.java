/*
 * Holds what one row of a video button list needs: a button type, label, asset, asset video, an
 * optional list of downloadable asset videos and a click listener. VideoButtonAdapter reads these
 * through the getters when it binds a row. It stores the MaterialItem it builds back into the
 * public material field, so the built view state travels with the button object.
 */
package tv.galderel.vod.components.rvVideoButton;

import android.view.View;

import java.util.ArrayList;

import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.data.Common;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Asset;

public class VideoButton {
    private Common.ButtonType type;
    private String text;
    private Asset asset;
    private AssetVideo assetVideo;
    /**
     * Starts empty, so the five-argument constructor leaves getDownloadableAssetVideos non-null;
     * the six-argument constructor replaces it with whatever list it is given, null included.
     */
    private ArrayList<AssetVideo> downloadableAssetVideos = new ArrayList<>();
    private View.OnClickListener clickListener;

    /**
     * Stays null until VideoButtonAdapter binds this button; the adapter treats null as "build the
     * material view now".
     */
    public MaterialItem material;

    public VideoButton(Common.ButtonType type, String text, Asset asset, AssetVideo assetVideo, View.OnClickListener clickListener) {
        this.type = type;
        this.text = text;
        this.asset = asset;
        this.assetVideo = assetVideo;
        this.clickListener = clickListener;
        this.material = null;
    }

    public VideoButton(Common.ButtonType type, String text, Asset asset, AssetVideo assetVideo, ArrayList<AssetVideo> downloadableAssetVideos, View.OnClickListener clickListener) {
        this.type = type;
        this.text = text;
        this.asset = asset;
        this.assetVideo = assetVideo;
        this.downloadableAssetVideos = downloadableAssetVideos;
        this.clickListener = clickListener;
        this.material = null;
    }

    public Asset getAsset() {
        return asset;
    }

    public AssetVideo getAssetVideo() {
        return assetVideo;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public ArrayList<AssetVideo> getDownloadableAssetVideos() {
        return downloadableAssetVideos;
    }

    public String getText() {
        return text;
    }

    public Common.ButtonType getType() {
        return type;
    }

    /**
     * Replaces only the stored listener; VideoButtonAdapter reads it only when it builds a new
     * MaterialItem, so a view already built keeps the listener it was given.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


}
