/*
 * Gson model of a viewer's parental settings: whether control is on, the rating id it applies to,
 * and the PIN as an integer.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ParentalControl implements Serializable {
    @SerializedName("ParentalControl")
    public boolean parentalControl;
    @SerializedName("ParentalRatingId")
    public int parentalRatingId;
    @SerializedName("ParentalPin")
    public int parentalPin;


}
