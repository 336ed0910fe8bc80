/*
 * Gson-mapped catalogue collection that can hold child collections, assets, web links, banners,
 * genres and images, plus paging and count fields. The no-arg constructor starts every list empty,
 * so lists whose keys the JSON omits stay empty rather than null. activeGenre is not mapped from
 * JSON: callers set it, and getActiveGenre falls back to a label fetched from the DataStore
 * singleton's resource strings.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import tv.galderel.vod.data.DataStore;

public class Collection implements Serializable {
    @SerializedName("Banners")
    public ArrayList<Banner> banners;
    /**
     * Unannotated; null means no genre chosen, which makes getActiveGenre return a localised "all"
     * label.
     */
    public String activeGenre;
    @SerializedName("Id")
    public int id;
    @SerializedName("Name")
    public String name;
    @SerializedName("Slug")
    public String slug;
    @SerializedName("Level")
    public int level;
    @SerializedName("AssetCount")
    public int assetCount;
    @SerializedName("BannerCount")
    public int bannerCount;
    @SerializedName("WebLinkCount")
    public int webLinkCount;
    @SerializedName("VideoBannerCount")
    public int videoBannerCount;
    @SerializedName("Location")
    public String location;
    @SerializedName("LocationSlug")
    public String locationSlug;
    @SerializedName("Type")
    public String type;
    @SerializedName("Summary")
    public String summary;
    @SerializedName("Images")
    public ArrayList<Image> images;
    @SerializedName("Children")
    public ArrayList<Collection> childs;
    @SerializedName("Genres")
    public ArrayList<Genre> genres;
    @SerializedName("Url")
    public String url;
    @SerializedName("UrlNewPage")
    public boolean urlNewPage;
    @SerializedName("GenreFilter")
    public boolean genreFilter;
    @SerializedName("PageCount")
    public int pageCount;
    @SerializedName("Assets")
    public ArrayList<Asset> assets;
    @SerializedName("WebLinks")
    public ArrayList<Asset> webLinks;

    /**
     * Lists created here stay empty unless Gson finds their keys in the JSON.
     */
    public Collection() {
        this.childs = new ArrayList<>();
        this.images = new ArrayList<>();
        this.banners = new ArrayList<>();
        this.genres = new ArrayList<>();
        this.assets = new ArrayList<>();
        this.webLinks = new ArrayList<>();
    }

    /**
     * Type may be null. Returns the chosen genre, or if none is chosen the "all" label,
     * which is the channels label when type is exactly "tv".
     */
    public String getActiveGenre() {
        // Both resource lookups run on every call, even when activeGenre is set and the label is
        // never used.
        String categories = DataStore.getInstance().findResourceString("_All_Genres_");
        // Constant-first equals is null-safe and case-sensitive, so a null type or "TV" keeps the
        // all-genres label.
        if ("tv".equals(type))
            categories = DataStore.getInstance().findResourceString("_All_Channels_");

        // With activeGenre "Drama" this returns "Drama"; with it null and type "tv" it returns the
        // _All_Channels_ resource string.
        return activeGenre != null ? activeGenre : categories;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Sets only id, name and childs; images, banners, genres, assets and webLinks stay null here,
     * unlike with the no-arg constructor.
     */
    public Collection(int id, String name, ArrayList<Collection> childs) {
        this.id = id;
        this.name = name;
        this.childs = childs;
    }
}
