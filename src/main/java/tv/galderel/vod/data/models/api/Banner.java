/*
 * Gson-mapped banner with an id, name, images, link and five title lines. A second constructor
 * builds banners in code from a button flag, button text, titles and an image URL, without any id
 * or link.
 */
package tv.galderel.vod.data.models.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Banner implements Serializable{
    @SerializedName("Id")
    public int id;
    @SerializedName("Name")
    public String name;
    @SerializedName("Images")
    public List<Image> images;
    @SerializedName("LinkTitle")
    public String linkTitle;
    @SerializedName("Url")
    public String url;
    @SerializedName("UrlNewPage")
    public boolean urlNewPage;
    /**
     * Has no annotation and defaults to false, so a banner built without a button value reports
     * false.
     */
    private Boolean button = false;
    @SerializedName("Title1")
    public String title1;
    @SerializedName("Title2")
    public String title2;
    @SerializedName("Title3")
    public String title3;
    @SerializedName("Title4")
    public String title4;
    @SerializedName("Title5")
    public String title5;
    public String buttonText = "";
    public String imgUrl;

    /**
     * Having a no-arg constructor lets Gson run the field initialisers, so button starts false and
     * buttonText starts empty; without it Gson would allocate the object without them and button
     * would stay null.
     */
    public Banner(){}
    /**
     * Returns the boxed value as is; after setButton(null), unboxing the result would throw.
     */
    public Boolean getButton() {
        return button;
    }

    public int getId() {
        return id;
    }

    public void setButton(Boolean button) {
        this.button = button;
    }

    /**
     * Leaves id, name, images, linkTitle, url and urlNewPage at their defaults: zero, null and
     * false.
     */
    public Banner(Boolean button, String buttonText, String title1, String title2, String title3, String title4,
                  String title5,String imgUrl) {
        this.button = button;
        this.buttonText = buttonText;
        this.title1 = title1;
        this.title2 = title2;
        this.title3 = title3;
        this.title4 = title4;
        this.title5 = title5;
        this.imgUrl = imgUrl;
    }

}
