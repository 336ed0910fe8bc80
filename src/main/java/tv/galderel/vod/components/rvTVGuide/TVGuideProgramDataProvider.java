package tv.galderel.vod.components.rvTVGuide;

import java.util.ArrayList;

import tv.galderel.vod.data.EPGEventMgr;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.EPGEvent;
import tv.galderel.vod.utilities.DateUtils;

/**
 * Builds one strip per channel of the collection, in the channel list's order, with one item per
 * EPG event. Items span the event's minutes counted from the timeline start, so they line up with
 * the hour strip (60 units per hour).
 */
public class TVGuideProgramDataProvider implements DataProvider2D<TVGuideItem> {

    private TVGuideItem[][] strips;
    private int itemCount = 0;

    public TVGuideProgramDataProvider(Collection collection) {
        long timelineStart = EPGEventMgr.getInstance().getTimelineStartEpoch();

        strips = new TVGuideItem[collection.assets.size()][];
        itemCount = 0;

        for (int i = 0; i < collection.assets.size(); ++i) {
            Asset channel = collection.assets.get(i);
            ArrayList<TVGuideItem> items = new ArrayList<>();
            if (channel.epgEvents != null) {
                for (EPGEvent event : channel.epgEvents) {
                    // Epochs are seconds, spans are minutes.
                    int start = (int) ((DateUtils.ISO8601ToUnixTs(event.startDate) - timelineStart) / 60);
                    int end = (int) ((DateUtils.ISO8601ToUnixTs(event.endDate) - timelineStart) / 60);
                    TVGuideItem item = new TVGuideItem(start, end);
                    item.channelId = channel.id;
                    item.eventId = event.id;
                    item.hourStr = DateUtils.parseISO8601(event.startDate, "HH:mm");
                    item.event = event;
                    items.add(item);
                }
            }
            strips[i] = items.toArray(new TVGuideItem[items.size()]);
            itemCount += items.size();
        }
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getItemCountForStrip(int index) {
        return strips[index].length;
    }

    public int getStripsCount() {
        return strips.length;
    }

    public TVGuideItem getItem(int stripIndex, int itemIndex) {
        return strips[stripIndex][itemIndex];
    }
}
