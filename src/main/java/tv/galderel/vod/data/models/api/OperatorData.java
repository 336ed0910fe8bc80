/*
 * Gson model of one entry of OperatorResult.userOperators: a description, start and end dates and
 * a bytes text, all kept as strings.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

public class OperatorData {
    @SerializedName("Description")
    public String description;
    @SerializedName("StartDate")
    public String startDate;
    @SerializedName("EndDate")
    public String endDate;
    @SerializedName("DataBytesText")
    public String dataBytesText;
}
