/*
 * Gson model of list metadata: a delete flag, a total count, and last and next delete dates plus
 * event start and end bounds, all kept as raw strings that nothing here parses.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MetaData implements Serializable {
    @SerializedName("Delete")
    public boolean delete;
    @SerializedName("Total")
    public int total;
    @SerializedName("LastDeleteDate")
    public String lastDeleteDate;
    @SerializedName("NextDeleteDate")
    public String nextDeleteDate;
    @SerializedName("EventMinStartDate")
    public String eventMinStartDate;
    @SerializedName("EventMaxEndDate")
    public String eventMaxEndDate;


}
