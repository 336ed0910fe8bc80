/*
 * Sizes image views from DisplayMgr dimensions and loads remote images into them through Glide
 * with a cross-fade. The constructor stores the Activity, a Glide RequestManager bound to it and
 * the instance itself in static fields. One instance must therefore exist before any static
 * placement method runs, and each new instance replaces the previous shared state. Some loads
 * attach a listener that sets a background on the view once the image is ready.
 */
package tv.galderel.vod.utilities;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import tv.galderel.vod.uiconfig.DisplayMgr;

public class ImageLoader {

    private static ImageLoader instance = null;
    private static Activity activity;
    /**
     * Glide manager tied to the Activity's lifecycle; it stays null until the constructor runs, so
     * static calls made earlier fail with a NullPointerException.
     */
    private static RequestManager requestManager;

    public ImageLoader(Activity context) {
        instance = this;

        activity = context;
        requestManager = Glide.with(activity);
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    public static void placeHGridPoster(ImageView imageView, String url) {
        int w = (int) DisplayMgr.getInstance().calculateHPosterGridItemW();
        // The height keeps the poster aspect ratio; adding 0.5 before floor rounds to the nearest
        // pixel, e.g. a quotient of 449.6 becomes 450.
        int h = (int) Math.floor((w / DisplayMgr.getInstance().getDimensions().poster.aspect) + 0.5);

        imageView.getLayoutParams().width = w;
        imageView.getLayoutParams().height = h;
        // The width and height fields are changed in place, so requestLayout is needed for the
        // view to take the new size.
        imageView.requestLayout();

        requestManager.load(url).crossFade().into(imageView);
    }

    public static void placeVGridPoster(ImageView imageView, String url) {
        int w = (int) DisplayMgr.getInstance().calculateVPosterGridItemW();
        int h = (int) Math.floor((w / DisplayMgr.getInstance().getDimensions().poster.aspect) + 0.5);

        imageView.getLayoutParams().width = w;
        imageView.getLayoutParams().height = h;
        imageView.requestLayout();

        requestManager.load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        // Returning false from both callbacks leaves the default handling to
                        // Glide, which still puts the image into the view; a failure gets no extra
                        // handling here.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        // Runs only after a successful load and gives the view the app background
                        // behind the image.
                        Helper.setAppBackground(imageView);
                        return false;
                    }
                })
                .crossFade().into(imageView);
    }

    public static void placeImgFromUrl(ImageView imageview, String url) {
        requestManager.load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        Helper.setAppBackground(imageview);
                        return false;
                    }
                })
                .crossFade().into(imageview);
    }

    public static void placeImgFromUrl(ImageView imageview, String url, int col) {
        requestManager.load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        // After a successful load the view gets a solid background of the given
                        // color, and its padding stays as it was.
                        Helper.setBackgroundAndKeepPadding(imageview, new ColorDrawable(col));
                        return false;
                    }
                })
                .crossFade().into(imageview);
    }

    public void placeBannerImage(ImageView imageView, String url) {
        int w = DisplayMgr.getInstance().getScreenW();
        int h = DisplayMgr.getInstance().calculateBannerH();

        // Layout is requested before the sizes are set, but both happen before the next layout
        // pass, so the new width and height still take effect.
        imageView.requestLayout();
        imageView.getLayoutParams().width = w;
        imageView.getLayoutParams().height = h;

        requestManager.load(url).crossFade().into(imageView);
    }
}
