/*
 * Holds the content loaded for one collection node: the node itself plus lists of assets, banners,
 * genres and web-link assets. The constructor starts every list empty. Callers either swap in
 * whole lists through the setters or read a list through a getter and fill it in place. reset
 * empties all four lists but keeps the node.
 */
package tv.galderel.vod.data.models.collection;

import java.io.Serializable;
import java.util.ArrayList;

import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Banner;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.Genre;

/**
 * Serializable, so Collection and every list element type must also be serializable for the whole
 * object to be written out.
 */
public class CollectionData implements Serializable {

    private ArrayList<Asset> mAssets;
    private ArrayList<Banner> mBanners;
    private ArrayList<Genre> mGenres;
    /**
     * Web links use the same Asset type as regular assets but are kept in their own list.
     */
    private ArrayList<Asset> mWebLinks;
    private Collection mTree;

    public CollectionData(Collection tree) {
        mTree = tree;
        mBanners = new ArrayList<>();
        mGenres = new ArrayList<>();
        mAssets = new ArrayList<>();
        mWebLinks = new ArrayList<>();
    }

    /**
     * Skips clearing when setAssets has put null in place of the list.
     */
    public void clearAssets() {
        if (mAssets != null) {
            mAssets.clear();
        }
    }

    public void clearBanners() {
        mBanners.clear();
    }

    public void clearGenres() {
        mGenres.clear();
    }

    public void clearWebLinks() {
        if (mWebLinks != null) {
            mWebLinks.clear();
        }
    }

    public ArrayList<Asset> getAssets() {
        return mAssets;
    }

    public ArrayList<Banner> getBanners() {
        return mBanners;
    }

    public ArrayList<Genre> getGenres() {
        return mGenres;
    }

    public Collection getTree() {
        return mTree;
    }

    public ArrayList<Asset> getWebLinks() {
        return mWebLinks;
    }

    /**
     * Clears each list in place, so a list a caller got from a getter is emptied too; the tree
     * stays set.
     */
    public void reset() {
        clearBanners();
        clearGenres();
        clearAssets();
        clearWebLinks();
    }

    public void setAssets(ArrayList<Asset> assets) {
        mAssets = assets;
    }

    public void setBanners(ArrayList<Banner> banners) {
        mBanners = banners;
    }

    public void setGenres(ArrayList<Genre> genres) {
        mGenres = genres;
    }

    public void setTree(Collection tree) {
        mTree = tree;
    }

    public void setWebLinks(ArrayList<Asset> webLinks) {
        mWebLinks = webLinks;
    }
}
