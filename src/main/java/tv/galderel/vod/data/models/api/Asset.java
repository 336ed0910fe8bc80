/*
 * Gson-mapped catalogue item that extends AssetVideo, so one deserialized object gets both its own
 * capitalised keys and the parent's fields. Its metadata covers titles, summaries, year and
 * duration, and it lists images, people, genres, advisories, videos, pay plans, entitlements and
 * EPG events. Through Children it nests further Assets, forming a tree.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import tv.galderel.vod.data.models.AssetVideo;

public class Asset extends AssetVideo implements Serializable {
    /**
     * Hides AssetVideo.id: JSON "Id" fills this field and "id" fills the parent's, so code reading
     * through an AssetVideo reference sees the other value.
     */
    @SerializedName("Id")
    public int id;
    @SerializedName("Slug")
    public String slug;
    /**
     * Hides AssetVideo.name in the same way, keyed "Name" here and "name" in the parent.
     */
    @SerializedName("Name")
    public String name;
    @SerializedName("Type")
    public String type;
    @SerializedName("Title")
    public String title;
    @SerializedName("TitleSortName")
    public String titleSortname;
    @SerializedName("TitleBrief")
    public String titleBrief;
    @SerializedName("Heading")
    public String heading;
    @SerializedName("CountryOfOrigin")
    public String countryOfOrigin;
    @SerializedName("Year")
    public int year;
    @SerializedName("Duration")
    public int duration;
    @SerializedName("Summary")
    public String summary;
    @SerializedName("SummaryShort")
    public String summaryShort;
    @SerializedName("SummaryLong")
    public String summaryLong;
    @SerializedName("Images")
    public ArrayList<Image> images;
    @SerializedName("Persons")
    public ArrayList<Person> persons;
    @SerializedName("Genres")
    public ArrayList<Genre> genres;
    @SerializedName("Rating")
    public Rating rating;
    @SerializedName("Advisories")
    public ArrayList<Advisory> advisories;
    /**
     * Nested Asset objects, each able to hold its own children; ChildCount is read as a separate
     * number.
     */
    @SerializedName("Children")
    public ArrayList<Asset> childs;
    @SerializedName("ChildCount")
    public int childCount;
    @SerializedName("ExpiresIn")
    public int expiresIn;
    @SerializedName("CreatedBy")
    public Customer createdBy;
    @SerializedName("Videos")
    public ArrayList<Video> videos;
    @SerializedName("PayPlans")
    public ArrayList<PayPlan> payPlans;
    @SerializedName("Entitlements")
    public ArrayList<Entitlement> entitlements;
    @SerializedName("Events")
    public ArrayList<EPGEvent> epgEvents;
    @SerializedName("Url")
    public String url;
    @SerializedName("UrlNewPage")
    public boolean urlNewPage;


    /**
     * Static, so one value is shared by every Asset, and Gson skips static fields by default; the
     * JSON "Identifier" key fills AssetVideo's instance field instead.
     */
    public static String identifier;
    /**
     * No annotation, so under Gson's default naming these map to keys spelled exactly like the
     * fields.
     */
    public String imgUrl;
    public ArrayList<Asset> packages;


    public String toLowerCase(){
        return null;
    }
}
