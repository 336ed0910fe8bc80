/*
 * Holds a span set once in the constructor, with no setters; size is end minus start, so start 30
 * and end 90 give 60.
 */
package tv.galderel.vod.components.rvTVGuide;

public class SimpleItem implements Item {
    public SimpleItem(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getEnd() {
        return this.end;
    }

    public int getSize() {
        return this.end - this.start;
    }

    public int getStart() {
        return this.start;
    }

    private int start = 0;
    private int end = 0;
}
