/*
 * Holds one channel's current and next EPGEvent with their duration texts and played percentage.
 */
package tv.galderel.vod.data.models;

import tv.galderel.vod.data.models.api.EPGEvent;

public class EPGNowNextEvent {
    public int channelId;
    public EPGEvent now;
    public EPGEvent next;
    public String nowDurationTxt;
    public String nextDurationTxt;
    public float playedPercentage;
}
