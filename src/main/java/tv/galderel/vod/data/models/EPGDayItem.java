/*
 * Holds one guide day: its position, key, name and start timestamp.
 */
package tv.galderel.vod.data.models;

public class EPGDayItem {
    public int index;
    public String key;
    public String name;
    public long startTs;
}
