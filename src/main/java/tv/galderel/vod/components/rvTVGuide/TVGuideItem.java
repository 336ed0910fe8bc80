package tv.galderel.vod.components.rvTVGuide;

import tv.galderel.vod.data.models.api.EPGEvent;

/**
 * One cell of the TV guide, spanning start to end minutes of the timeline: an hour label of the
 * hour strip or a program of a channel strip.
 */
public class TVGuideItem extends SimpleItem {
    public int channelId;
    public int eventId;
    /**
     * The label shown: "HH:00" for an hour, the start time "HH:mm" for a program.
     */
    public String hourStr;
    /**
     * The program's event; null for hour items.
     */
    public EPGEvent event;

    public TVGuideItem(int start, int end) {
        super(start, end);
    }
}
