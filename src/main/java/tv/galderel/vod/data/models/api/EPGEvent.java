package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * startDate and endDate are ISO-8601 strings as sent by the server.
 */
public class EPGEvent implements Serializable {
    @SerializedName("Id")
    public int id;
    @SerializedName("StartDate")
    public String startDate;
    @SerializedName("EndDate")
    public String endDate;
    @SerializedName("Program")
    public EPGProgram program;
}
