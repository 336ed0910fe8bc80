/*
 * Gson model wrapping the UserOperators array as a list of OperatorData.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OperatorResult {
    @SerializedName("UserOperators")
    public ArrayList<OperatorData> userOperators;
}
