/*
 * Gson model of one transaction: its Id, plus Date, Description, AmountText and StatusMessage kept
 * as the strings the server sends.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

public class Transaction {
    @SerializedName("Id")
    public int id;
    @SerializedName("Date")
    public String date;
    @SerializedName("Description")
    public String description;
    @SerializedName("AmountText")
    public String amountText;
    @SerializedName("StatusMessage")
    public String statusMessage;
}
