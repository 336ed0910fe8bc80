/*
 * Holds the data for one item built around a parent view: a view type, an optional button type, up
 * to three strings, an icon flag, an optional video asset and a click listener. Five constructor
 * overloads differ only in which of these they take, and every field is public, so it can be
 * changed after construction.
 */
package tv.galderel.vod.components.common;

import android.view.View;

import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.Common;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.models.AssetVideo;

public class MaterialItem {
    public View rlParent;
    public MaterialViewType type;
    public Common.ButtonType btnType;
    public String firstText;
    public String secondText;
    public String thirdText;
    /**
     * No constructor assigns the three text views, so they stay null until set directly on the
     * field.
     */
    public TextViewBody firstTextView;
    public TextViewBody secondTextView;
    public TextViewBody thirdTextView;
    public boolean isIconVisible;
    public AssetVideo assetVideo;
    public View.OnClickListener listener;
    /**
     * No constructor sets this, so it is 0 unless assigned after construction.
     */
    public int textColor;

    /**
     * Leaves assetVideo null and sets secondText and thirdText to empty strings rather than null.
     */
    public MaterialItem(View rlParent, MaterialViewType type, Common.ButtonType btnType, String firstText,
                        boolean IsIconVisible, View.OnClickListener listener) {
        this.rlParent = rlParent;
        this.type = type;
        this.btnType = btnType;
        this.firstText = firstText;
        this.secondText = "";
        this.thirdText = "";
        this.isIconVisible = IsIconVisible;
        this.listener = listener;
    }

    /**
     * The only constructor that stores an AssetVideo; otherwise it matches the first overload.
     */
    public MaterialItem(View rlParent, MaterialViewType materialViewType, Common.ButtonType btnType, String firstText,
                        boolean IsIconVisible, AssetVideo assetVideo, View.OnClickListener listener) {
        this.rlParent = rlParent;
        this.type = materialViewType;
        this.btnType = btnType;
        this.firstText = firstText;
        this.secondText = "";
        this.thirdText = "";
        this.isIconVisible = IsIconVisible;
        this.assetVideo = assetVideo;
        this.listener = listener;
    }

    /**
     * btnType stays null here and in the two overloads below.
     */
    public MaterialItem(View rlParent, MaterialViewType materialViewType, String firstText,
                        boolean IsIconVisible, View.OnClickListener listener) {
        this.rlParent = rlParent;
        this.type = materialViewType;
        this.firstText = firstText;
        this.secondText = "";
        this.thirdText = "";
        this.isIconVisible = IsIconVisible;
        this.listener = listener;
    }

    public MaterialItem(View rlParent, MaterialViewType materialViewType, String firstText, String secondText,
                        boolean IsIconVisible, View.OnClickListener listener) {
        this.rlParent = rlParent;
        this.type = materialViewType;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = "";
        this.isIconVisible = IsIconVisible;
        this.listener = listener;
    }

    /**
     * The only overload that fills all three strings; passing null stores null, not an empty
     * string.
     */
    public MaterialItem(View rlParent, MaterialViewType materialViewType, String firstText, String secondText,
                        String thirdText, boolean IsIconVisible, View.OnClickListener listener) {
        this.rlParent = rlParent;
        this.type = materialViewType;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.isIconVisible = IsIconVisible;
        this.listener = listener;
    }
}
