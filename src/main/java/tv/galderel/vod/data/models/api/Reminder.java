package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

/**
 * isNotified is kept on the device: the list is stored under "Reminders" and the flag set once the
 * reminder has been shown.
 */
public class Reminder {
    @SerializedName("Id")
    public int id;
    @SerializedName("IsNotified")
    public boolean isNotified;
    @SerializedName("StartDate")
    public String startDate;
    @SerializedName("Channel")
    public Asset channel;
    @SerializedName("Program")
    public EPGProgram program;
}
