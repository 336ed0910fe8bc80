/*
 * Builds the single time-header strip once at construction and answers the DataProvider2D queries
 * from it, so getItemCount equals the length of strip 0.
 */
package tv.galderel.vod.components.rvTVGuide;

import android.app.Activity;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.data.EPGEventMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;

/**
 * Builds one strip: a leading spacer item, one 60-unit item per hour, then a 30-unit trailing
 * spacer item.
 */
public class TVGuideHourDataProvider implements DataProvider2D<TVGuideItem> {

    private TVGuideItem[][] strips;
    private int itemCount = 0;

    public TVGuideHourDataProvider(Activity activity) {
        int hourInterval = 60;

        int channelLogoW = (int) (DisplayMgr.getInstance().calculateChannelLogoW() + activity.getResources().getDimension(R.dimen.stdPadding6X));
        // The spacer width is a quarter of the logo width plus the stdPadding6X dimension,
        // converted to dp; if that sum is 240 dp the spacer spans 0 to 60 and the first hour 60 to
        // 120.
        int w = (int) (DisplayMgr.convertPixelsToDp(channelLogoW, activity) / 4f);

        strips = new TVGuideItem[1][];
        itemCount = 0;

        ArrayList<String> hours = EPGEventMgr.getInstance().getTVGuideHours();
        ArrayList<TVGuideItem> dummyItems = new ArrayList<>();
        int pos = 0;
        // In new TVGuideItem(pos, pos += w) the start reads pos before the increment, so each item
        // starts where the previous one ended.
        TVGuideItem dummyItem = new TVGuideItem(pos, pos += w);
        dummyItem.channelId = 0;
        dummyItem.hourStr = "";
        // eventId is the item's index within the strip.
        dummyItem.eventId = dummyItems.size();
        dummyItems.add(dummyItem);
        for (int i = 0; i < hours.size(); ++i) {
            TVGuideItem item = new TVGuideItem(pos, pos += hourInterval);
            item.channelId = 0;
            item.hourStr = hours.get(i);
            item.eventId = dummyItems.size();
            dummyItems.add(item);
        }
        // The trailing item does not advance pos; with no hours the strip still holds the two
        // spacer items.
        dummyItem = new TVGuideItem(pos, pos + 30);
        dummyItem.channelId = 0;
        dummyItem.hourStr = "";
        dummyItem.eventId = dummyItems.size();
        dummyItems.add(dummyItem);
        itemCount = dummyItems.size();

        strips[0] = dummyItems.toArray(new TVGuideItem[dummyItems.size()]);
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
