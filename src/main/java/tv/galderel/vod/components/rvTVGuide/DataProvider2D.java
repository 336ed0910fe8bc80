/*
 * Adds lookup of one item by strip index and position within that strip.
 */
package tv.galderel.vod.components.rvTVGuide;

public interface DataProvider2D<T extends Item> extends DataProvider {
    T getItem(int stripIndex, int itemIndex);
}
