package tv.galderel.vod.data.models;

import tv.galderel.vod.uiconfig.DisplayMgr;

/**
 * One welcome slide: the title and message of a DisplayMgr.WelcomeMsg. WelcomeMsg is an inner
 * class, so the DisplayMgr that made the messages is the enclosing instance.
 */
public class TextSliderItem extends DisplayMgr.WelcomeMsg {
    public TextSliderItem(String title, String message) {
        DisplayMgr.getInstance().super();
        this.title = title;
        this.message = message;
    }
}
