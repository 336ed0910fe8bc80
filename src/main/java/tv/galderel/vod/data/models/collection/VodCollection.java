/*
 * Bundles one collection node with its banners and assets, and lets banners be looked up by id,
 * added or cleared.
 */
package tv.galderel.vod.data.models.collection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Banner;
import tv.galderel.vod.data.models.api.Collection;

/*
 * Vod Collection.[ Collection Hierarchically ] | [  Banners ] | [ Assets ] |
 */
public class VodCollection implements Serializable {

    public ArrayList<Asset> assets;
    public ArrayList<Banner> banners;
    public Collection self;

    /**
     * Keeps the passed lists themselves, so later changes by either side are seen by both;
     * addBanner needs a non-null banners list.
     */
    public VodCollection(Collection tree, ArrayList<Banner> banners, ArrayList<Asset> assets) {
        self = tree;
        this.banners = banners;
        this.assets = assets;
    }

    public void addBanner(Banner banner) {
        banners.add(banner);
    }

    public ArrayList<Asset> getAssets() {
        return assets;
    }

    /**
     * Linear search that returns the first banner with this id, or null when none matches.
     */
    public Banner getBannerById(int id) {
        for (Banner banner : banners) {
            if (banner.getId() == id)
                return banner;
        }
        return null;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public void removeAllBanners() {
        banners.clear();
    }
}
