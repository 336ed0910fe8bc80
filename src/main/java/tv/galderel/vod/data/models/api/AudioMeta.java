/*
 * Gson-mapped audio metadata with an event, title, artist and a dt string, and a helper that joins
 * title and artist into one display line.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import tv.galderel.vod.utilities.Helper;

public class AudioMeta implements Serializable {
    @SerializedName("event")
    public String event;
    @SerializedName("title")
    public String title;
    @SerializedName("artist")
    public String artist;
    @SerializedName("dt")
    public String dt;

    /**
     * For title "Song" and artist "Band" returns "Song - Band"; an artist that
     * Helper.isNullOrEmpty rejects gives just "Song", and a null title becomes the text "null".
     */
    public String getAudioTitle() {
        return title + (Helper.isNullOrEmpty(artist) ? "" : " - " + artist);
    }
}
