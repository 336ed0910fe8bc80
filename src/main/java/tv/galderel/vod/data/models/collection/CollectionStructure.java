/*
 * Top-level catalog state: a root collection tree, banner and genre lists, and the VOD
 * collections. One collection is marked as selected by the id of its own collection node. The
 * selection is resolved only when getSelectedVodCollection is called, so the id can be set before
 * or after the collections are added.
 */
package tv.galderel.vod.data.models.collection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.data.models.api.Banner;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.Genre;

public class CollectionStructure implements Serializable {

    private ArrayList<VodCollection> mVodCatalogs;
    private ArrayList<Banner> mBanners;
    private ArrayList<Genre> mGenres;
    private Collection mTree;
    /**
     * Holds a collection node id, not a list index; it is 0 until set.
     */
    private int mSelectedVodCollectionId;

    public CollectionStructure() {
        // The tree starts as a Collection built from 0 and two nulls, so getTree is non-null until
        // reset.
        mTree = new Collection(0, null, null);
        mBanners = new ArrayList<>();
        mGenres = new ArrayList<>();
        mVodCatalogs = new ArrayList<>();
    }

    public void addVodCollection(VodCollection collection) {
        if (mVodCatalogs == null) {
            mVodCatalogs = new ArrayList<>();
        }
        mVodCatalogs.add(collection);
    }

    public void clearBanners() {
        mBanners.clear();
    }

    public void clearGenres() {
        mGenres.clear();
    }

    public void clearVodCollections() {
        mVodCatalogs.clear();
    }

    public ArrayList<Banner> getBanners() {
        return mBanners;
    }

    public List<Genre> getGenres() {
        return mGenres;
    }

    /**
     * Returns the first collection whose node id equals the selected id. With no match it falls
     * back to the first entry, so at least one collection must be present or get(0) throws.
     */
    public VodCollection getSelectedVodCollection() {
        for (VodCollection collection : mVodCatalogs) {
            if (collection.self.getId() == mSelectedVodCollectionId)
                return collection;
        }
        return mVodCatalogs.get(0);
    }

    public Collection getTree() {
        return mTree;
    }

    public List<VodCollection> getVodCollections() {
        return mVodCatalogs;
    }

    /**
     * Leaves the tree null, so getTree returns null until setTree is called again.
     */
    public void reset() {
        mTree = null;
        mBanners.clear();
        mGenres.clear();
        mVodCatalogs.clear();
    }

    public void setBanners(ArrayList<Banner> banners) {
        mBanners = banners;
    }

    public void setGenres(ArrayList<Genre> genres) {
        mGenres = genres;
    }

    public void setSelectedVodCollectionId(int selectedVodCollectionId) {
        mSelectedVodCollectionId = selectedVodCollectionId;
    }

    public void setTree(Collection tree) {
        mTree = tree;
    }
}
