/*
 * Builds the TV guide timeline for a set of channels and their EPG events, and works out the
 * current and next programme for each channel. setChannelWithEvents stores the channels, resets
 * the active day and calls calculateTVGuideDaysHours. That method derives the timeline start and
 * end epochs from the events, an hourly label list and a list of day items whose indices are
 * shifted so that today is 0. The getters return these results, which stay null until that call
 * has run. getNowNextEventsByChannels works instead on the channels of DataStore's active TV
 * collection and the current clock.
 */
package tv.galderel.vod.data;

import android.app.Activity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tv.galderel.vod.data.models.EPGDayItem;
import tv.galderel.vod.data.models.EPGNowNextEvent;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.EPGEvent;
import tv.galderel.vod.data.models.api.EPGProgram;
import tv.galderel.vod.utilities.DateUtils;

public class EPGEventMgr {

    private static EPGEventMgr instance = null;
    private DataStore dataStore;

    // current active day index
    private int activeDayIndex = 0;

    // channelsWithEvents epoch start/end timestamps
    private long timelineStartEpoch = 0;
    private long timelineEndEpoch = 0;

    /**
     * Channels from the last setChannelWithEvents call; calculateTVGuideDaysHours reads their
     * events from here.
     */
    private ArrayList<Asset> assets = new ArrayList<>();

    // tv guide days list in EPGDayItem
    private ArrayList<EPGDayItem> tvGuideDays;

    // 00-23 hours list in string format
    private ArrayList<String> tvGuideHours;

    public EPGEventMgr(Activity activity) {

        instance = this;

        dataStore = DataStore.getInstance();
    }

    public static EPGEventMgr getInstance() {
        return instance;
    }

    /**
     * The startDate and endDate arguments are parsed first, but both epochs are then replaced by
     * values taken from the events, so the guide spans the events held.
     */
    public void calculateTVGuideDaysHours(String startDate, String endDate){

        // start date
        timelineStartEpoch = DateUtils.ISO8601ToUnixTs(startDate);

        // end date
        timelineEndEpoch = DateUtils.ISO8601ToUnixTs(endDate);

        // Starts at Long.MAX_VALUE so that the first event seen becomes the minimum.
        long firstEventStartDateTs = Long.MAX_VALUE;

        // get first event start time
        for (Asset asset : assets) {

            for (EPGEvent epgEvent : asset.epgEvents) {

                long startDateTs = DateUtils.ISO8601ToUnixTs(epgEvent.startDate);

                if (startDateTs < firstEventStartDateTs) {
                    firstEventStartDateTs = startDateTs;
                }
            }
        }

        // start of the hour of the first event
        timelineStartEpoch = DateUtils.getUTCUnixTsIgnoreMinSec(firstEventStartDateTs);

        // Only each channel's last event is read, so events are taken to be in time order. The
        // stored end is one second before that event's end, so an end on the hour adds no extra
        // hour label and an end at midnight adds no extra day; an end of 21:00 stores 20:59:59.
        timelineEndEpoch = 0;
        for (Asset asset : assets) {
            if(asset.epgEvents.size() > 0) {
                EPGEvent epgEvent = asset.epgEvents.get(asset.epgEvents.size() - 1);
                if (DateUtils.ISO8601ToUnixTs(epgEvent.endDate) > timelineEndEpoch) {
                    timelineEndEpoch = DateUtils.ISO8601ToUnixTs(epgEvent.endDate) - 1;
                }
            }
        }

        // calculate hr list in 00-23 format from start to end
        tvGuideHours = new ArrayList<>();
        // One label per started hour from the floored start; a start of 18:00 with an end of
        // 20:59:59 gives 18:00, 19:00 and 20:00.
        for(long t=timelineStartEpoch;t<timelineEndEpoch;t+=3600){
            String hr = DateUtils.UnixTsToDt(t,"HH");
            tvGuideHours.add(hr+":00");
        }

        // calculate days list
        tvGuideDays = new ArrayList<>();
        // Today's weekday name uses the device clock with SimpleDateFormat's default locale and
        // time zone, and is compared as text with each day's name from DateUtils.
        DateFormat dateFormatNameOfDay = new SimpleDateFormat("EEEE");
        Date currentDate = new Date();
        String activeDayTxt = dateFormatNameOfDay.format(currentDate);

        int activeDayIndx = 0;

        long timelineStartEpochIgnoreTime = DateUtils.getUTCUnixTsIgnoreTime(timelineStartEpoch);
        long timelineEndEpochIgnoreTime = DateUtils.getUTCUnixTsIgnoreTime(timelineEndEpoch);

        int indx = 0;
        // Both ends are floored to UTC midnight and the loop is inclusive, so a span from Monday
        // 18:00 to Tuesday 01:59:59 yields two days.
        for(long t=timelineStartEpochIgnoreTime;t<=timelineEndEpochIgnoreTime;t+=(3600*24)){
            String dayTxt = DateUtils.UnixTsToDt(t,"EEEE");
            // If no day matches, activeDayIndx stays 0 and no shift happens; if several match, as
            // in a span longer than a week, the last one wins.
            if(dayTxt.contentEquals(activeDayTxt)){
                activeDayIndx = indx;
            }

            EPGDayItem epgDayItem = new EPGDayItem();
            epgDayItem.index = indx;
            // Minutes from the timeline start to this day's midnight; the first day's value is
            // zero or negative, for example -360 when the timeline starts at 06:00.
            epgDayItem.startTs = (t - timelineStartEpoch) /60; //mins
            epgDayItem.name = dayTxt;
            tvGuideDays.add(epgDayItem);

            indx++;
        }

        // Shifts indices so that today is 0: with seven days and today third, they become -2 to 4.
        // The activeDayIndex field is not changed here.
        for (EPGDayItem epgDayItem : tvGuideDays) {
            epgDayItem.index -= activeDayIndx;
        }
    }

    public int getActiveDayIndx() {
        return activeDayIndex;
    }

    /**
     * Reads channels from DataStore's active TV collection, not from the list given to
     * setChannelWithEvents.
     */
    public ArrayList<EPGNowNextEvent> getNowNextEventsByChannels(){

        // channels of the active TV collection
        ArrayList<Asset> assets = dataStore.getActiveTVCollection().assets;

        ArrayList<EPGNowNextEvent> nowNextEventsByChannels = new ArrayList<EPGNowNextEvent>();

        // filling placeHolder data for NOW & NEXT
        // in case of no EPG Events for current & next time
        for(Asset asset : assets) {
            // A placeholder with program id -1 and empty texts fills both now and next, so a
            // channel without a matching event still has both slots set; its duration texts and
            // percentage stay unset.
            EPGEvent epgEvent = new EPGEvent();
            epgEvent.id = asset.id;
            epgEvent.startDate = "";
            epgEvent.endDate = "";
            epgEvent.program = new EPGProgram();
            epgEvent.program.id = -1;
            epgEvent.program.programTypes = new ArrayList<>();
            epgEvent.program.title = "";

            EPGNowNextEvent epgNowNextEvent = new EPGNowNextEvent();
            epgNowNextEvent.channelId = asset.id;
            epgNowNextEvent.now = epgEvent;
            epgNowNextEvent.next = epgEvent;

            ArrayList<EPGEvent> epgEvents = asset.epgEvents;

            for (EPGEvent epgEvent1 : epgEvents) {

                long nowTs = System.currentTimeMillis() / 1000;

                long startDateTs = DateUtils.ISO8601ToUnixTs(epgEvent1.startDate);
                long endDateTs = DateUtils.ISO8601ToUnixTs(epgEvent1.endDate);

                // now
                if(nowTs>=startDateTs && nowTs<=endDateTs) {
                    epgNowNextEvent.now = epgEvent1;
                    epgNowNextEvent.nowDurationTxt = DateUtils.parseISO8601(epgEvent1.startDate, "HH:mm") + " . "+((endDateTs-nowTs)/60)+" "+dataStore.findResourceString("_min_left_");
                    epgNowNextEvent.playedPercentage = (float) (nowTs-startDateTs) / (float) (endDateTs - startDateTs);
                }

                // next
                if(nowTs<=startDateTs){
                    epgNowNextEvent.next = epgEvent1;
                    epgNowNextEvent.nextDurationTxt = DateUtils.parseISO8601(epgEvent1.startDate,"HH:mm");
                    break;
                }
            }

            nowNextEventsByChannels.add(epgNowNextEvent);
        }

        return nowNextEventsByChannels;
    }

    public ArrayList<EPGDayItem> getTVGuideDays() {
        return this.tvGuideDays;
    }

    public ArrayList<String> getTVGuideHours() {
        return this.tvGuideHours;
    }

    public long getTimelineEndEpoch() {
        return this.timelineEndEpoch;
    }

    public long getTimelineStartEpoch() {
        return this.timelineStartEpoch;
    }

    public void setActiveDayIndx(int indx) {
        this.activeDayIndex = indx;
    }

    /**
     * Must run before the guide getters are used, since it is what fills the days, hours and
     * epochs.
     */
    public void setChannelWithEvents(ArrayList<Asset> assets, String collectionStartDate, String collectionEndDate) {

        setActiveDayIndx(0);

        this.assets = assets;

        calculateTVGuideDaysHours(collectionStartDate, collectionEndDate);
    }
}
