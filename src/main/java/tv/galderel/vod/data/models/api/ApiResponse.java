package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every API answer. status is compared with 200; on failure error.key names the
 * resource string to show.
 */
public class ApiResponse<T> {
    @SerializedName("Status")
    public int status;
    @SerializedName("Result")
    public T result;
    @SerializedName("Error")
    public ApiError error;
    @SerializedName("MetaData")
    public MetaData metaData;
}
