package tv.galderel.vod.components.rvTVGuide;

/**
 * Flat view of a DataProvider2D for adapters and layout managers: positions run through strip 0,
 * then strip 1, and so on. Counts are taken when the provider is set.
 */
public class DataSource<T extends Item> {

    private DataProvider2D<T> dataProvider;

    /**
     * Position of the first item of each strip.
     */
    private int[] stripStarts = new int[0];

    private int itemCount = 0;

    public void setDataProvider(DataProvider2D<T> dataProvider) {
        this.dataProvider = dataProvider;
        int strips = dataProvider.getStripsCount();
        stripStarts = new int[strips];
        itemCount = 0;
        for (int i = 0; i < strips; i++) {
            stripStarts[i] = itemCount;
            itemCount += dataProvider.getItemCountForStrip(i);
        }
    }

    public int getItemCount() {
        return itemCount;
    }

    public T getItem(int position) {
        int strip = getStripIndex(position);
        return dataProvider.getItem(strip, position - stripStarts[strip]);
    }

    public int getStripsCount() {
        return stripStarts.length;
    }

    /**
     * The strip that holds the item at position.
     */
    public int getStripIndex(int position) {
        // last strip whose first position is not past the position (empty strips are skipped)
        int low = 0;
        int high = stripStarts.length - 1;
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (stripStarts[mid] <= position) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }
}
