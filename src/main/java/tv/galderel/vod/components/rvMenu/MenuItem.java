/*
 * Holds a menu label together with a ScreenMgr.Type target, a URL, or both, depending on the
 * constructor used; fields a constructor does not set stay null, and there are no setters.
 */
package tv.galderel.vod.components.rvMenu;

import java.io.Serializable;

import tv.galderel.vod.fragments.ScreenMgr;

public class MenuItem implements Serializable {
    private String text = null;
    private ScreenMgr.Type screenType = null;
    private String url = null;

    public MenuItem(String text, ScreenMgr.Type screenType) {
        this.text = text;
        this.screenType = screenType;
        this.url = null;
    }

    /**
     * Items built here have a null screen type, so MenuAdapter never treats them as the SEARCH
     * item.
     */
    public MenuItem(String text, String url) {
        this.text = text;
        this.screenType = null;
        this.url = url;
    }

    public MenuItem(String text, ScreenMgr.Type screenType, String url) {
        this.text = text;
        this.screenType = screenType;
        this.url = url;
    }

    public ScreenMgr.Type getScreenType() {
        return screenType;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
