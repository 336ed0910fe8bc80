/*
 * Pairs a title with a URL; Serializable, so it can go into a Bundle.
 */
package tv.galderel.vod.data.models;

import java.io.Serializable;

public class WebViewData implements Serializable {
    public String title;
    public String url;

    public WebViewData(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
