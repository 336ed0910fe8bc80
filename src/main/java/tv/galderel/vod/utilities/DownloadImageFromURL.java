/*
 * Downloads one image off the UI thread and hands the bitmap to a single target: an ImageView, a
 * tab icon or a player's default artwork, depending on which constructor built the task.
 * doInBackground fetches and decodes the image, and onPostExecute, which runs on the UI thread,
 * applies the result.
 */
package tv.galderel.vod.utilities;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.PlayerView;

import java.net.URL;

public class DownloadImageFromURL extends AsyncTask<String, Void, Bitmap> {
    /**
     * Used only to wrap the bitmap as a BitmapDrawable for the tab and player targets.
     */
    Resources resources;

    ImageView imageView;
    TabLayout.Tab tab;
    PlayerView playerView;


    public DownloadImageFromURL(ImageView imageView) {
        this.imageView = imageView;
    }

    public DownloadImageFromURL(TabLayout.Tab tab, Resources resources) {
        this.tab = tab;
        this.resources = resources;
    }

    public DownloadImageFromURL(PlayerView playerView, Resources resources) {
        this.playerView = playerView;
        this.resources = resources;
    }

    @Override
    public Bitmap doInBackground(String... urls) {
        // Only the first URL is used; any further arguments are ignored.
        String urldisplay = urls[0];
        Bitmap bitmap = null;
        try {
            java.net.URL url = new URL(urldisplay);
            java.io.InputStream in = url.openStream();
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, such as a bad URL or a network error, is logged and leaves bitmap null,
            // and onPostExecute passes that null on to the target.
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        if (this.imageView != null)
            this.imageView.setImageBitmap(result);
        if (this.tab != null)
            this.tab.setIcon(new BitmapDrawable(this.resources, result));
        if (this.playerView != null)
            this.playerView.setDefaultArtwork(new BitmapDrawable(this.resources, result));
    }
}
