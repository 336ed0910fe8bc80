/*
 * Reports the total item count, per-strip item counts and strip count.
 */
package tv.galderel.vod.components.rvTVGuide;

interface DataProvider {
    int getItemCount();

    int getItemCountForStrip(int stripIndex);

    int getStripsCount();
}
