/*
 * Groups a parent collection, wrapped in a new CollectionData, with an ordered list of child
 * CollectionData entries.
 */
package tv.galderel.vod.data.models.collection;

import java.io.Serializable;
import java.util.ArrayList;

import tv.galderel.vod.data.models.api.Collection;

public class CollectionSet implements Serializable {

    private ArrayList<CollectionData> mChilds;
    private CollectionData mParams;

    public CollectionSet(Collection params) {
        mParams = new CollectionData(params);
        mChilds = new ArrayList<>();
    }

    public void addChild(CollectionData child) {
        mChilds.add(child);
    }

    /**
     * The index must be between 0 and the current child count, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void addChild(int index, CollectionData child) {
        mChilds.add(index, child);
    }

    public ArrayList<CollectionData> getChilds() {
        return mChilds;
    }

    public CollectionData getParams() {
        return mParams;
    }

    /**
     * After reset, getParams returns null and the child list is empty but still usable.
     */
    public void reset() {
        mParams = null;
        mChilds.clear();
    }
}
