/*
 * Builds the screen pieces of the video app on an Android activity: a banner slider, poster,
 * web-link, season and pay-plan lists, and the watch and download buttons of an asset. Each piece
 * is inflated from a layout template and added to a parent layout the caller passes in. The
 * find*Video methods choose which of an asset's videos to play or offer for download.
 * placeVideoButtonRV, placeDownloadableQualities and the place*Options methods turn those choices,
 * the login state and the state of any existing or scheduled download into VideoButton or
 * MaterialItem entries, which are then rendered as material buttons. Most clicks check ScreenMgr's
 * click-in-progress flag first and lead to a screen change, the download options dialog, the
 * player activity or a download service call. The three vertical grid methods page in more items
 * when the enclosing scroll view reaches its end, and they share the loadingPanel field as their
 * busy flag.
 */
package tv.galderel.vod.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.CustomNestedScrollView;
import tv.galderel.vod.components.customViews.DialogDownloadWatchOptions;
import tv.galderel.vod.components.rvGeneric.GenericAdapter;
import tv.galderel.vod.components.rvPayPlan.PayPlanAdapter;
import tv.galderel.vod.components.rvPoster.HorizontalPosterGridAdapter;
import tv.galderel.vod.components.rvPoster.HorizontalPosterGridDecoration;
import tv.galderel.vod.components.rvPoster.HorizontalPosterInfoGridAdapter;
import tv.galderel.vod.components.rvPoster.VerticalPosterGridAdapter;
import tv.galderel.vod.components.rvPoster.VerticalPosterGridDecoration;
import tv.galderel.vod.components.rvPoster.VerticalPosterInfoGridAdapter;
import tv.galderel.vod.components.rvSeason.SeasonAdapter;
import tv.galderel.vod.components.rvSeason.SeasonListItem;
import tv.galderel.vod.components.rvSlider.Animations.DescriptionAnimation;
import tv.galderel.vod.components.rvSlider.Indicators.PagerIndicator;
import tv.galderel.vod.components.rvSlider.SliderLayout;
import tv.galderel.vod.components.rvSlider.SliderTypes.BaseSliderView;
import tv.galderel.vod.components.rvSlider.SliderTypes.TextSliderView;
import tv.galderel.vod.components.rvVideoButton.VideoButton;
import tv.galderel.vod.components.rvWebLink.HorizontalWebLinkGridAdapter;
import tv.galderel.vod.components.rvWebLink.HorizontalWebLinkGridDecoration;
import tv.galderel.vod.components.rvWebLink.VerticalWebLinkGridAdapter;
import tv.galderel.vod.components.rvWebLink.VerticalWebLinkGridDecoration;
import tv.galderel.vod.data.CollectionMgr;
import tv.galderel.vod.data.Common;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.DeodService;
import tv.galderel.vod.data.DeodServiceClient;
import tv.galderel.vod.data.DownloadRulesMgr;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.WebViewData;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Banner;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.Image;
import tv.galderel.vod.data.models.api.PayPlan;
import tv.galderel.vod.data.models.api.SetDLResponse;
import tv.galderel.vod.data.models.api.Size;
import tv.galderel.vod.data.models.api.Video;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.download.ScheduledDownload;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.hssPlayer.HSSPlayerActivity;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Connectivity;
import tv.galderel.vod.utilities.Helper;

/**
 * Also acts as the click listener of every banner slide that placeBannerSlider creates, so one
 * instance handles all banner taps of its activity.
 */
public class ComponentFactory implements BaseSliderView.OnSliderClickListener {
    private static final String TAG = "ComponentFactory";
    static String getTag() {return TAG;}

    /**
     * Set by every constructor call, so getInstance returns the most recently constructed factory,
     * or null before the first one.
     */
    private static ComponentFactory instance;

    private DataStore dataStore;
    /**
     * hssDownload, scheduledDownload and assetVideo are scratch state written only by
     * placeWatchDownloadOptions. That method resets all three, fills them in its search loop, then
     * copies them into final locals for its click handlers, so a later call does not change
     * handlers that were already built.
     */
    private HSSDownload hssDownload;
    private ScheduledDownload scheduledDownload;
    /**
     * Context used for inflating layouts, building dialogs, converting dp to pixels and starting
     * activities; every place* and show* method depends on it.
     */
    Activity activity;
    /**
     * The "loading more" panel of the most recently placed vertical grid. Each placeVertical*RV
     * call reassigns it, and the scroll listeners read this field when they fire rather than a
     * copy. After a second grid is placed, every earlier listener sees the newer panel too.
     */
    RelativeLayout loadingPanel;
    private AssetVideo assetVideo;

    /**
     * Binds the factory to one activity and publishes it as the shared instance; the DataStore
     * singleton is captured here for resource strings and location state.
     */
    public ComponentFactory(Activity a) {
        activity = a;
        instance = this;
        dataStore = DataStore.getInstance();
    }

    /**
     * No lazy creation: callers must construct a factory with an activity first, otherwise this
     * returns null.
     */
    public static ComponentFactory getInstance() {
        return instance;
    }

    /**
     * Returns true when a download may start now. The Wi-Fi rule is tested before the
     * active-download count, so if both fail only the Wi-Fi dialog is shown. With showDialog false
     * the checks run silently, which suits callers that only need the answer.
     */
    public boolean checkDownloadConditions(boolean showDialog) {
        DeodService service = DeodServiceClient.getInstance().getClient();

        // Blocks only when the user's download settings ask for Wi-Fi only and the device is not
        // on Wi-Fi; with that setting off, any connection passes.
        if (UserDataMgr.getInstance().getDownloadSettings(activity).onlyOnWifi && !Connectivity.isConnectedWifi(activity)) {
            if (showDialog)
                showOnlyOnWifiDialog();
            return false;
        }

        // At most two downloads may be active at once. With 2 active the check fails, with 1 it
        // passes and the new download makes 2.
        if (service.getActiveDownloadCnt() >= 2) {
            if (showDialog)
                showDownloadLimitDialog();
            return false;
        }

        return true;
    }

    /**
     * Collects one AssetVideo per matching download video of the given role, copying the asset's
     * id and name and the video's url, role, quality, identifier and format. The result is never
     * null: it is empty when logged out, when a main video is asked for without entitlements, or
     * when nothing matches.
     */
    public ArrayList<AssetVideo> findDownloadableVideos(boolean forMainVideo, Asset asset, String videoRole) {
        ArrayList<AssetVideo> assetVideos = new ArrayList<>();

        // Download options are offered only to a logged-in user, so a guest always gets an empty
        // list, whatever the asset holds.
        if (!AuthMgr.isLoggedIn()) {
            return assetVideos;
        }

        // With forMainVideo true the asset must carry entitlements, null or empty per Helper,
        // before its main videos are offered. Trailers and previews are requested with false and
        // skip this check.
        if (forMainVideo && Helper.isNullOrEmpty(asset.entitlements)) {
            return assetVideos;
        }

        // DASH download videos are preferred. HLS is tried only when no DASH download video
        // matched and the asset has no DASH video of any kind. An asset with DASH stream videos
        // but no DASH download videos therefore gets an empty list rather than its HLS downloads.
        ArrayList<Video> videos = Helper.filterVideos(asset.videos, videoRole, "download", "dash");
        if (Helper.isNullOrEmpty(videos) && Helper.isNullOrEmpty(Helper.filterVideosByFormat(asset.videos, "dash")))
            videos = Helper.filterVideos(asset.videos, videoRole, "download", "hls");

        // One entry per matching video, so an asset with three download qualities of the role
        // yields three entries; callers such as placeDownloadableQualities draw one button per
        // entry.
        for (Video v : videos) {
            AssetVideo assetVideo = new AssetVideo();
            assetVideo.id = asset.id;
            assetVideo.name = asset.name;
            assetVideo.streamUrl = v.url;
            assetVideo.videoRole = v.role;
            assetVideo.quality = v.quality;
            assetVideo.identifier = v.identifier;
            assetVideo.format = v.format;
            assetVideo.asset = asset;
            assetVideos.add(assetVideo);
        }
        return assetVideos;
    }

    /**
     * Returns the first video of the role whose identifier matches the podcast filter, wrapped as
     * an AssetVideo, or null. Unlike the download lookup it does not check login, only the
     * entitlement rule for main videos.
     */
    public AssetVideo findPodcastVideo(boolean forMainVideo, Asset asset, String videoRole) {
        AssetVideo assetVideo = null;

        if (forMainVideo && Helper.isNullOrEmpty(asset.entitlements)) {
            return assetVideo;
        }

        // The iterator is advanced at most once, so when several podcast videos match only the
        // first in the filtered order is used.
        ArrayList<Video> videos = Helper.filterVideosByRoleAndIdentifier(asset.videos, videoRole, "video-podcast");
        Iterator<Video> iterator = videos.iterator();
        if (iterator.hasNext()) {
            Video v = iterator.next();
            assetVideo = new AssetVideo();
            assetVideo.id = asset.id;
            assetVideo.name = asset.name;
            assetVideo.streamUrl = v.url;
            assetVideo.videoRole = v.role;
            assetVideo.quality = v.quality;
            assetVideo.identifier = v.identifier;
            assetVideo.format = v.format;
            assetVideo.asset = asset;
        }
        return assetVideo;
    }

    /**
     * Returns one playable stream video of the role, or null when none is found or when a main
     * video is asked for on an asset without entitlements.
     */
    public AssetVideo findStreamVideo(boolean forMainVideo, Asset asset, String videoRole) {
        AssetVideo assetVideo = null;

        if (forMainVideo && Helper.isNullOrEmpty(asset.entitlements)) {
            return assetVideo;
        }

        // Same format rule as the download lookup: DASH first, and HLS only when the asset has no
        // DASH video at all. Only the first video of the chosen list is wrapped.
        ArrayList<Video> videos = Helper.filterVideos(asset.videos, videoRole, "stream", "dash");
        if (Helper.isNullOrEmpty(videos) && Helper.isNullOrEmpty(Helper.filterVideosByFormat(asset.videos, "dash")))
            videos = Helper.filterVideos(asset.videos, videoRole, "stream", "hls");

        Iterator<Video> iterator = videos.iterator();
        if (iterator.hasNext()) {
            Video v = iterator.next();
            assetVideo = new AssetVideo();
            assetVideo.id = asset.id;
            assetVideo.name = asset.name;
            assetVideo.streamUrl = v.url;
            assetVideo.videoRole = v.role;
            assetVideo.quality = v.quality;
            assetVideo.identifier = v.identifier;
            assetVideo.format = v.format;
            assetVideo.asset = asset;
        }
        return assetVideo;
    }

    /**
     * Scans the asset's videos in order and returns the first whose role equals videoRole and
     * whose identifier is "youtube", or null. Videos with an empty role or identifier are skipped.
     */
    public AssetVideo findYouTubeVideo(boolean forMainVideo, Asset asset, String videoRole) {
        AssetVideo assetVideo = null;

        if (forMainVideo && Helper.isNullOrEmpty(asset.entitlements)) {
            return assetVideo;
        }

        Iterator<Video> iterator = asset.videos.iterator();
        while (iterator.hasNext()) {
            Video v = iterator.next();

            // Each video visited before the match has a null encryption replaced by an empty
            // string. This changes the asset's own Video objects, not copies, and videos after the
            // match are left as they were.
            if(v.encryption == null) {
                v.encryption = "";
            }

            if (!Helper.isNullOrEmpty(v.role) && !Helper.isNullOrEmpty(v.identifier)) {
                // contentEquals needs exact, case-sensitive equality, so a role of "Main" does not
                // match "main".
                if (!v.role.contentEquals(videoRole) || !v.identifier.contentEquals("youtube")) {
                    continue;
                }

                assetVideo = new AssetVideo();
                assetVideo.id = asset.id;
                assetVideo.name = asset.name;
                assetVideo.streamUrl = v.url;
                assetVideo.videoRole = v.role;
                assetVideo.quality = v.quality;
                assetVideo.identifier = v.identifier;
                assetVideo.format = v.format;
                assetVideo.asset = asset;
                // Stops at the first match, so later YouTube videos of the same role are never
                // returned.
                break;
            }
        }

        return assetVideo;
    }

    /**
     * Resolves a relative path to a screen. The first path segment that starts with a number opens
     * that asset. Otherwise the whole path is matched against collection location slugs three
     * levels below the root, and the matched collection's type picks the screen. An empty or null
     * url, or a path that matches nothing, does nothing.
     */
    public void navigateToInternalContent(String url) {
        String msg = "Url: " + url;

        if (!Helper.isNullOrEmpty(url)) {
            // Splitting "movies/4521/title" gives "movies", "4521" and "title"; the first segment
            // throws and is skipped, the second becomes asset 4521, and the method returns before
            // the collection search.
            String urls[] = url.split("/");
            for (String _url : urls) {
                try {
                    // NumberFormat.parse reads from the start of the string and stops at the first
                    // character it cannot use. "2-season" yields 2, "12.7" yields 12 after
                    // intValue, and "season-2" or an empty segment throws ParseException. The
                    // default locale's grouping rules apply, so "1,234" can parse as 1234.
                    Number number = NumberFormat.getInstance().parse(_url);
                    int assetId = number.intValue();
                    NavAssetMgr.getInstance().getAsset(assetId);
                    // A numeric segment ends all handling here, even if a collection slug would
                    // also have matched the path.
                    return;
                } catch (ParseException e) {
                    continue;
                }
            }

            Collection urlCollection = null;

            // The full url, not a single segment, is compared with each locationSlug.
            // "series/drama" matches only a collection whose slug is exactly "series/drama", at
            // the first, second or third level under the root collection.
            for (Collection level1 : dataStore.getRootCollection().childs) {
                if (level1.locationSlug.contentEquals(url)) {
                    urlCollection = level1;
                    break;
                } else {
                    for (Collection level2 : level1.childs) {
                        if (level2.locationSlug.contentEquals(url)) {
                            urlCollection = level2;
                            break;
                        } else {
                            for (Collection level3 : level2.childs) {
                                if (level3.locationSlug.contentEquals(url)) {
                                    urlCollection = level3;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            String msg2 = "";

            if (urlCollection != null) {
                msg2 = "urlCollection name: " + urlCollection.name;
                String msg3 = "urlCollection type: " + urlCollection.type;
                String msg4 = "urlCollection locationSlug: " + urlCollection.locationSlug;

                // These four types are opened as collections. The location path is stored before
                // navigating so that the collection screen sees the slug of the collection being
                // opened.
                if (urlCollection.type.contentEquals("vod") || urlCollection.type.contentEquals("vod-info")
                        || urlCollection.type.contentEquals("tv") || urlCollection.type.contentEquals("web-link")) {

                    dataStore.setLocationFullPath(urlCollection.locationSlug);

                    CollectionMgr.getInstance().navigateToCollection(urlCollection);

                } else if (urlCollection.type.contentEquals("gen")) {
                    if (urlCollection.slug.contentEquals("packages")) {
                        Collection packageCollection = dataStore.getAllPackagesCollection();
                        CollectionMgr.getInstance().navigateToCollection(packageCollection);
                    } else if (urlCollection.slug.contentEquals("about")) {
                        ScreenMgr.getInstance().change(ScreenMgr.Type.ABOUT, null, false);
                    }
                } else if (urlCollection.type.contentEquals("link")) {
                    String linkUrl = urlCollection.url;
                    if (Helper.isNullOrEmpty(linkUrl)) {
                        linkUrl = DeodApiClient.getServerUri() + DeodApiClient.getLanguage() + "/"
                                + urlCollection.locationSlug + "?ml=true";
                    }

                    WebViewData webViewData = new WebViewData(urlCollection.name, linkUrl);
                    ScreenMgr.getInstance().change(ScreenMgr.Type.WEB_VIEW, webViewData, false);
                }
            }
        }
    }

    /**
     * Handles a tap on a banner slide. The banner url is trimmed, then opened either in an
     * external app through an ACTION_VIEW intent or through navigateToInternalContent, depending
     * on urlNewPage.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Taps while another click is being handled are ignored, so a fast double tap does not
        // start two navigations.
        if (ScreenMgr.getInstance().isClickInProgress()) {
            return;
        }

        Banner banner = slider.getBanner();

        String msg = "";

        if (banner.url != null) {
            msg = "Url length: " + banner.url.length();

            // Only trailing whitespace is removed. "/series/drama  " becomes "/series/drama", and
            // the next step turns it into "series/drama". The banner's url field itself is
            // rewritten, so a later tap sees the trimmed value.
            banner.url = banner.url.replaceAll("\\s+$", "");
            // Only one leading slash is dropped: "//x" becomes "/x". The path is then relative,
            // which is the form navigateToInternalContent splits and compares with slugs.
            if (banner.url.startsWith("/")) {
                banner.url = banner.url.substring(1, banner.url.length());
            }
        }

        String msg2 = "Name: " + banner.name;
        String msg3 = "ImgUrl: " + banner.imgUrl;
        String msg4 = "Url: " + banner.url;
        String msg5 = "UrlNewPage: " + banner.urlNewPage;

        // urlNewPage must be set and true for the external route; a missing value and false both
        // take the internal route.
        if (!Helper.isNullOrEmpty(banner.urlNewPage)) {
            if (banner.urlNewPage) {
                if (!banner.url.startsWith("http://") && !banner.url.startsWith("https://"))
                    banner.url = "http://" + banner.url;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.url));
                activity.startActivity(intent);
            } else {
                navigateToInternalContent(banner.url);
            }
        } else {
            navigateToInternalContent(banner.url);
        }
    }

    /**
     * Fills the slider in the container with one text slide per banner and returns the slider. The
     * container's height comes from DisplayMgr's banner height. The slide image url is resolved
     * from the display's banner template and size name.
     */
    public SliderLayout placeBannerSlider(ViewGroup vg, ArrayList<Banner> banners) {
        RelativeLayout rlSliderContainer = (RelativeLayout) vg.findViewById(R.id.rlSliderContainer);

        SliderLayout sl = (SliderLayout) rlSliderContainer.findViewById(R.id.slider);

        // Setting the height through the existing layout params only takes effect after
        // requestLayout, which is why the two calls go together.
        rlSliderContainer.getLayoutParams().height = DisplayMgr.getInstance().calculateBannerH();
        rlSliderContainer.requestLayout();


        // The template alias and scale name are read once and used for every banner, so all slides
        // use the same image variant.
        String aliasName = DisplayMgr.getInstance().getDimensions().banner.tmpl;
        String scaleName = DisplayMgr.getInstance().getDimensions().banner.size;

        for (Banner b : banners) {
            // imgUrl is reset first, so a banner with no image matching the template and scale
            // ends with an empty url rather than a stale one. When several sizes match, the last
            // one in the list wins, since the loops never break.
            b.imgUrl = "";

            for (Image img : b.images) {
                if (img.template.contentEquals(aliasName)) {
                    for (Size size : img.sizes) {
                        if (size.scale.contentEquals(scaleName)) {
                            b.imgUrl = size.url;
                        }
                    }
                }
            }

            // Every slide reports its clicks to this factory, which routes them through
            // onSliderClick.
            TextSliderView textSliderView = new TextSliderView(activity);

            textSliderView
                    .setBanner(b)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            sl.addSlider(textSliderView);
        }
        // Two or more slides cycle automatically, with the duration set to 4000 and a default
        // transformer and description animation. The pager indicator stays invisible in both
        // branches.
        if (sl.getSliderCount() > 1) {
            sl.startAutoCycle();
            int delayTime = 4000;
            sl.setDuration(delayTime);

            sl.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            sl.setPresetTransformer(SliderLayout.Transformer.Default);
            sl.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            sl.setCustomAnimation(new DescriptionAnimation());
        } else {
            sl.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            sl.setSlidingEnableFlag(false);
            sl.stopAutoCycle();
        }
        return sl;
    }

    /**
     * Shows the Download Now, Add to Scheduled Downloads and General Download Settings buttons for
     * the one downloadable video of the given role and quality. When the user is logged out or no
     * video has that quality, nothing is added and the parent's visibility is left unchanged.
     */
    public void placeDownloadOptions(LinearLayout parentLinLay, final Asset asset, String videoRole, String quality) {
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ArrayList<VideoButton> videoButtons = new ArrayList<>();

        LinearLayout lin = (LinearLayout) vi.inflate(R.layout.tmpl_detail_section, parentLinLay, false);

        // The lookup is made without the entitlement check, and it already returns an empty list
        // for a guest, so the login test below only repeats that rule.
        final ArrayList<AssetVideo> assetVideos = findDownloadableVideos(false, asset, videoRole);

        DeodService service = DeodServiceClient.getInstance().getClient();

        if (AuthMgr.getInstance().isLoggedIn()) {
            for (final AssetVideo assetVideo : assetVideos) {
                // Quality must match exactly; the first matching video gets all three buttons and
                // the break ends the search, so a duplicate quality adds nothing more.
                if (assetVideo.quality.contentEquals(quality)) {
                    videoButtons.add(new VideoButton(Common.ButtonType.BTN_DOWNLOAD_NOW, dataStore.findResourceString("_Download_Now_"), asset, assetVideo, new DownloadOptionClickListener(this, assetVideo, asset, service)));

                    // Scheduling dismisses the options dialog first, then stores the asset and
                    // video for the current user and token through UserDataMgr.
                    videoButtons.add(new VideoButton(Common.ButtonType.BTN_DOWNLOAD_ADD_TO_SCHEDULE, dataStore.findResourceString("_Add_to_Scheduled_Downloads_"), asset, assetVideo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ScreenMgr.getInstance().isClickInProgress()) {
                                ScreenMgr.getInstance().setClickInProgress();
                                DialogDownloadWatchOptions.getInstance().dismiss();

                                UserDataMgr.getInstance().addToScheduledDownloads(activity, AuthMgr.getCurrentUser(), AuthMgr.getToken(), asset, assetVideo);
                            }
                        }
                    }));

                    videoButtons.add(new VideoButton(Common.ButtonType.BTN_DOWNLOAD_SETTINGS, dataStore.findResourceString("_General_Download_Settings_"), asset, assetVideo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ScreenMgr.getInstance().isClickInProgress()) {
                                ScreenMgr.getInstance().setClickInProgress();
                                DialogDownloadWatchOptions.getInstance().dismiss();

                                ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_DOWNLOAD_SETTINGS, null, false);
                            }
                        }
                    }));

                    break;
                }
            }

        }
        // Download Now is drawn as an accent button and the other two as secondary ones, all
        // without decoration, each with 2 dp of bottom padding. Buttons appear in the order they
        // were added.
        if (videoButtons.size() > 0) {
            for (VideoButton videoButton : videoButtons) {
                switch (videoButton.getType()) {
                    case BTN_DOWNLOAD_SETTINGS:
                    case BTN_DOWNLOAD_ADD_TO_SCHEDULE: {
                        View secondaryButtonView = vi.inflate(R.layout.tmpl_button_no_deco, null);

                        MaterialItem material = new MaterialItem(secondaryButtonView, MaterialViewType.BUTTON_SECONDARY_NO_DECO, videoButton.getType(), videoButton.getText(), false, videoButton.getClickListener());
                        int btmPadding = (int) DisplayMgr.convertDpToPixel(2.0f, activity);
                        material.rlParent.setPadding(0, 0, 0, btmPadding);
                        Helper.constructMaterialView(activity, material);
                        parentLinLay.addView(secondaryButtonView);
                        break;
                    }
                    case BTN_DOWNLOAD_NOW:
                        View accentButtonView = vi.inflate(R.layout.tmpl_button_no_deco, null);

                        MaterialItem material = new MaterialItem(accentButtonView, MaterialViewType.BUTTON_ACCENT_NO_DECO, videoButton.getType(), videoButton.getText(), false, videoButton.getClickListener());
                        int btmPadding = (int) DisplayMgr.convertDpToPixel(2.0f, activity);
                        material.rlParent.setPadding(0, 0, 0, btmPadding);
                        Helper.constructMaterialView(activity, material);
                        parentLinLay.addView(accentButtonView);

                        break;
                }
            }


            // The inflated detail section is added after the buttons, then the parent is made
            // visible.
            parentLinLay.addView(lin);
            parentLinLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one button per downloadable quality of the role, labelled with the resource string "_"
     * + quality + "_". A quality "HD", for example, looks up "_HD_". The first button is the
     * accent one, the rest are secondary. Each opens the download options dialog for its quality
     * with mode 2.
     */
    public void placeDownloadableQualities(LinearLayout parentLinLay, final Asset asset, String videoRole) {
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ArrayList<MaterialItem> material = new ArrayList<>();

        String msg = "asset.name: " + asset.name;
        String msg2 = "videoRole: " + videoRole;

        LinearLayout lin = (LinearLayout) vi.inflate(R.layout.tmpl_detail_section, parentLinLay, false);
        // isPrimary flips after the first video, so only the first quality in the list order gets
        // the accent style.
        boolean isPrimary = true;

        // With no downloadable videos the loop adds no buttons, yet the section and visibility
        // steps below still run.
        for (final AssetVideo assetVideo : findDownloadableVideos(false, asset, videoRole)) {
            MaterialItem mi;

            View buttonView = vi.inflate(R.layout.tmpl_button_no_deco, null);

            if (isPrimary) {
                isPrimary = false;

                mi = new MaterialItem(buttonView, MaterialViewType.BUTTON_ACCENT_NO_DECO, Common.ButtonType.BUTTON_TYPE_DOWNLOAD, dataStore.findResourceString("_" + assetVideo.quality + "_"), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ScreenMgr.getInstance().isClickInProgress()) {
                            ScreenMgr.getInstance().setClickInProgress();

                            // Each handler captures its own assetVideo through the final loop
                            // variable, so each button opens the dialog for its own quality.
                            DialogDownloadWatchOptions.getInstance().show(activity, asset, assetVideo.videoRole, assetVideo.quality, 2);
                        }
                    }
                });
            } else {
                buttonView = vi.inflate(R.layout.tmpl_button_no_deco, null);
                mi = new MaterialItem(buttonView, MaterialViewType.BUTTON_SECONDARY_NO_DECO, Common.ButtonType.BUTTON_TYPE_DOWNLOAD, dataStore.findResourceString("_" + assetVideo.quality + "_"), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ScreenMgr.getInstance().isClickInProgress()) {
                            ScreenMgr.getInstance().setClickInProgress();

                            DialogDownloadWatchOptions.getInstance().show(activity, asset, assetVideo.videoRole, assetVideo.quality, 2);

                        }
                    }
                });
            }

            // Every button gets 2 dp of bottom padding, converted to pixels for the current screen
            // density, before the material view is built.
            int btmPadding = (int) DisplayMgr.convertDpToPixel(2.0f, activity);
            mi.rlParent.setPadding(0, 0, 0, btmPadding);

            material.add(mi);
            Helper.constructMaterialView(activity, mi);
            parentLinLay.addView(buttonView);
        }

        // Unlike placeDownloadOptions, the section is added and the parent shown even when no
        // quality button was placed.
        parentLinLay.addView(lin);
        parentLinLay.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a vertical list with item dividers for the collection and returns it, so the caller can
     * keep a reference. Item clicks go straight to the caller's listener.
     */
    public RecyclerView placeGenericRV(LinearLayout linLay, final Collection collection,
                                       GenericAdapter.OnItemClickListener itemClickListener) {
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rvView = vi.inflate(R.layout.tmpl_rv_generic, null);
        // The template is added to the parent before the list is configured, so the list lives
        // inside the caller's layout from the start.
        linLay.addView(rvView);

        RecyclerView rv = (RecyclerView) rvView.findViewById(R.id.rvGeneric);

        LinearLayoutManager lm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(lm);
        Helper.setDividerDecoration(activity, rv);
        // Fixed size and disabled nested scrolling let the list grow to its full height inside the
        // outer scroll view, which does the scrolling.
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        rv.setMotionEventSplittingEnabled(false);
        rv.setFocusable(false);
        GenericAdapter adapter = new GenericAdapter(activity, collection, itemClickListener);
        rv.setAdapter(adapter);

        return rv;
    }

    /**
     * Adds a titled horizontal grid of poster-and-info cards for the collection. Tapping the title
     * opens the whole collection, and tapping a card opens that asset.
     */
    public void placeHorizontalPosterInfoRV(LinearLayout linLay, final Collection collection) {
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rvView = vi.inflate(R.layout.tmpl_poster_grid, null);
        linLay.addView(rvView);

        RelativeLayout tmplRlGridTitle = (RelativeLayout) rvView.findViewById(R.id.tmplRlGridTitle);

        // The title is clickable; before opening the collection it stores the collection's
        // location slug in DataStore.
        MaterialItem material = new MaterialItem(tmplRlGridTitle, MaterialViewType.GRID_TITLE, collection.getName(), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ScreenMgr.getInstance().isClickInProgress()) {
                    ScreenMgr.getInstance().setClickInProgress();
                    dataStore.setLocationFullPath(collection.locationSlug);

                    CollectionMgr.getInstance().navigateToCollection(collection);
                }
            }
        });

        Helper.constructMaterialView(activity, material);

        tmplRlGridTitle.setVisibility(View.VISIBLE);

        final RecyclerView rv = (RecyclerView) rvView.findViewById(R.id.rvPosterGrid);
        rv.setHasFixedSize(false);
        rv.setNestedScrollingEnabled(false);
        rv.setMotionEventSplittingEnabled(false);
        rv.setFocusable(false);
        rv.addItemDecoration(new HorizontalWebLinkGridDecoration(0,
                (int) DisplayMgr.getInstance().getDimensions().hGrid.spacing, (int) activity.getResources().getDimension(R.dimen.stdPadding4X)));
        // Up to three rows, since the grid runs horizontally and the span count is the number of
        // rows. With 7 assets this gives 3 rows, with 2 assets 2 rows.
        int columnCount = 3;
        if (collection.assetCount < columnCount) {
            columnCount = collection.assetCount;
        }

        // With no assets the method stops after the title is shown; the list is left without a
        // layout manager or adapter, so it shows nothing.
        if (columnCount == 0) {
            return;
        }

        GridLayoutManager gm = new GridLayoutManager(activity, columnCount, LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(gm);

        // The adapter is given the collection's assetCount and its asset list; the click handler
        // below decides between the collection and a single asset.
        HorizontalPosterInfoGridAdapter adapter =
                new HorizontalPosterInfoGridAdapter(activity, collection.assetCount,
                        collection.assets, new HorizontalPosterInfoGridAdapter.OnItemClickListener() {
                    @Override
                    public boolean onListItemClick(Asset asset) {
                        String msg5 = "onListItemClick: " +  asset.imgUrl;

                        if (!ScreenMgr.getInstance().isClickInProgress()) {
                            ScreenMgr.getInstance().setClickInProgress();

                            dataStore.setLocationFullPath(collection.locationSlug);

                            // A card is treated as the view-more card only when its id is 100000
                            // and its name equals the localized "_More_" string; any other card
                            // loads the asset by id.
                            if (asset.id == 100000 && asset.name.contentEquals(DataStore.getInstance().findResourceString("_More_"))) { //View_More Card
                                CollectionMgr.getInstance().navigateToCollection(collection);
                            } else {
                                NavAssetMgr.getInstance().getAsset(asset.id);
                            }
                        }

                        // Always returns false, the same value in both branches.
                        return false;
                    }
                }
                );

        rv.setAdapter(adapter);
    }

    /**
     * Adds a titled horizontal poster strip with a single row; clicks behave as in
     * placeHorizontalPosterInfoRV.
     */
    public void placeHorizontalPosterRV(LinearLayout linLay, final Collection collection) {
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rvView = vi.inflate(R.layout.tmpl_poster_grid, null);
        linLay.addView(rvView);

        RelativeLayout tmplRlGridTitle = (RelativeLayout) rvView.findViewById(R.id.tmplRlGridTitle);

        MaterialItem material = new MaterialItem(tmplRlGridTitle, MaterialViewType.GRID_TITLE, collection.getName(), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ScreenMgr.getInstance().isClickInProgress()) {
                    ScreenMgr.getInstance().setClickInProgress();
                    dataStore.setLocationFullPath(collection.locationSlug);

                    CollectionMgr.getInstance().navigateToCollection(collection);
                }
            }
        });
        Helper.constructMaterialView(activity, material);
        tmplRlGridTitle.setVisibility(View.VISIBLE);

        final RecyclerView rv = (RecyclerView) rvView.findViewById(R.id.rvPosterGrid);
        rv.setHasFixedSize(false);
        rv.setNestedScrollingEnabled(false);
        rv.setMotionEventSplittingEnabled(false);
        rv.setFocusable(false);
        rv.addItemDecoration(new HorizontalPosterGridDecoration(0,
                (int) DisplayMgr.getInstance().getDimensions().hGrid.spacing, (int) activity.getResources().getDimension(R.dimen.stdPadding4X)));

        // A span of 1 on a horizontal grid gives one row that scrolls sideways, whatever the asset
        // count. For that reason there is no zero-count early return here.
        final int span = 1;
        GridLayoutManager gm = new GridLayoutManager(activity, span, LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(gm);

        HorizontalPosterGridAdapter adapter =
                new HorizontalPosterGridAdapter(activity, collection.assetCount,
                        collection.assets, new HorizontalPosterGridAdapter.OnItemClickListener() {
                    @Override
                    public boolean onListItemClick(Asset asset) {
                        String msg5 = "onListItemClick: " +  asset.imgUrl;

                        if (!ScreenMgr.getInstance().isClickInProgress()) {

                            ScreenMgr.getInstance().setClickInProgress();
                            dataStore.setLocationFullPath(collection.locationSlug);

                            // Same view-more rule as the info grid: id 100000 together with the
                            // localized "_More_" name opens the collection, any other card opens
                            // its asset.
                            if (asset.id == 100000 && asset.name.contentEquals(DataStore.getInstance().findResourceString("_More_"))) { //View_More Card
                                CollectionMgr.getInstance().navigateToCollection(collection);
                            } else {
                                NavAssetMgr.getInstance().getAsset(asset.id);
                            }
                        }

                        return false;
                    }
                }
                );

        rv.setAdapter(adapter);
    }

    /**
     * Adds a titled horizontal grid of web-link cards; a card opens its url in the in-app web
     * view.
     */
    public void placeHorizontalWebLinkRV(LinearLayout linLay, final Collection collection) {
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rvView = vi.inflate(R.layout.tmpl_weblink_grid, null);
        linLay.addView(rvView);

        RelativeLayout tmplRlGridTitle = (RelativeLayout) rvView.findViewById(R.id.tmplRlGridTitle);

        MaterialItem material = new MaterialItem(tmplRlGridTitle, MaterialViewType.GRID_TITLE, collection.getName(), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ScreenMgr.getInstance().isClickInProgress()) {
                    ScreenMgr.getInstance().setClickInProgress();

                    dataStore.setLocationFullPath(collection.locationSlug);

                    CollectionMgr.getInstance().navigateToCollection(collection);
                }
            }
        });

        Helper.constructMaterialView(activity, material);
        tmplRlGridTitle.setVisibility(View.VISIBLE);

        final RecyclerView rv = (RecyclerView) rvView.findViewById(R.id.rvWebLinkGrid);
        rv.setHasFixedSize(false);
        rv.setNestedScrollingEnabled(false);
        rv.setMotionEventSplittingEnabled(false);
        rv.setFocusable(false);
        rv.addItemDecoration(new HorizontalWebLinkGridDecoration(0,
                (int) DisplayMgr.getInstance().getDimensions().hWebLinkGrid.spacing, (int) activity.getResources().getDimension(R.dimen.stdPadding4X)));

        // Rows are min(3, webLinkCount), and an empty collection stops before the layout manager
        // and adapter are set, as in the poster info grid.
        int columnCount = 3;
        if (collection.webLinkCount < columnCount)
            columnCount = collection.webLinkCount;

        if (columnCount == 0) {
            return;
        }

        GridLayoutManager gm = new GridLayoutManager(activity, columnCount, LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(gm);

        HorizontalWebLinkGridAdapter adapter =
                new HorizontalWebLinkGridAdapter(activity, collection.webLinkCount,
                        collection.webLinks, new HorizontalWebLinkGridAdapter.OnItemClickListener() {
                    @Override
                    public boolean onListItemClick(Asset asset) {
                        String msg5 = "onListItemClick: " + asset.imgUrl;

                        if (!ScreenMgr.getInstance().isClickInProgress()) {

                            ScreenMgr.getInstance().setClickInProgress();

                            // The view-more card opens the collection. Unlike the poster grids, no
                            // location path is stored for web-link clicks.
                            if (asset.id == 100000 && asset.name.contentEquals(DataStore.getInstance().findResourceString("_More_"))) {
                                CollectionMgr.getInstance().navigateToCollection(collection);
                            } else if (!Helper.isNullOrEmpty(asset.url)) {
                                WebViewData webViewData = new WebViewData("", asset.url);
                                ScreenMgr.getInstance().change(ScreenMgr.Type.WEB_VIEW, webViewData, false);
                            }
                        }

                        return false;
                    }
                }
                );

        rv.setAdapter(adapter);
    }

    /**
     * Prepares a titled one-row horizontal poster list for the user's downloads but sets no
     * adapter. It returns the inflated view so the caller can find the list and attach its own
     * adapter.
     */
    public View placeMyDownloadsHorizontalPosterRV(LinearLayout linLay, Collection collection) {
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rvView = vi.inflate(R.layout.tmpl_poster_grid, null);
        linLay.addView(rvView);

        RelativeLayout tmplRlGridTitle = (RelativeLayout) rvView.findViewById(R.id.tmplRlGridTitle);

        MaterialItem material = new MaterialItem(tmplRlGridTitle, MaterialViewType.GRID_TITLE, collection.getName(), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ScreenMgr.getInstance().isClickInProgress()) {
                    ScreenMgr.getInstance().setClickInProgress();

                    // The title leads to the My Downloads account screen instead of a collection.
                    ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_DOWNLOADS, null, false);
                }
            }
        });
        Helper.constructMaterialView(activity, material);
        tmplRlGridTitle.setVisibility(View.VISIBLE);

        RecyclerView rv = (RecyclerView) rvView.findViewById(R.id.rvPosterGrid);
        rv.setHasFixedSize(false);
        rv.setNestedScrollingEnabled(false);
        rv.setMotionEventSplittingEnabled(false);
        rv.setFocusable(false);
        rv.addItemDecoration(new HorizontalPosterGridDecoration(0,
                (int) DisplayMgr.getInstance().getDimensions().hGrid.spacing, (int) activity.getResources().getDimension(R.dimen.stdPadding4X)));

        final int span = 1;
        GridLayoutManager gm = new GridLayoutManager(activity, span, LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(gm);

        return rvView;
    }

    /**
     * Adds a vertical list of pay plans with background-coloured dividers and returns it. Tapping
     * a plan asks a guest to log in; for a logged-in user it starts a payment transaction and
     * opens the returned payment link in the web view.
     */
    public RecyclerView placePayPlanRV(LinearLayout parentLinLay, ArrayList<PayPlan> payPlans) {
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rvView = vi.inflate(R.layout.tmpl_rv_pay_plan, null);
        parentLinLay.addView(rvView);
        Helper.setBackgroundAndKeepPadding(rvView, new ColorDrawable(UIConfigMgr.getInstance().getColors().back));

        RecyclerView rv = (RecyclerView) rvView.findViewById(R.id.rvPayPlan);

        LinearLayoutManager lm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        rv.setLayoutManager(lm);
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        rv.setMotionEventSplittingEnabled(false);
        rv.setFocusable(false);

        // The divider drawable is recoloured with the theme's back colour, so plans appear
        // separated by gaps in the page colour.
        GradientDrawable dividerDrawable = (GradientDrawable) ResourcesCompat.getDrawable(activity.getResources(), R.drawable.divider_button, null);
        dividerDrawable.setColor(UIConfigMgr.getInstance().getColors().back);
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(rv.getContext(), DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(dividerDrawable);
        rv.addItemDecoration(dividerDecoration);
        PayPlanAdapter adapter = new PayPlanAdapter(activity, payPlans, new PayPlanAdapter.OnPayPlanClickListener() {
            @Override
            public boolean onPayPlanClick(PayPlan payPlan) {
                final int assetId = payPlan.getAssetId();
                final int planId = payPlan.getId();
                final String planName = payPlan.getName();

                String msg = "onPayPlanClick: " +
                        dataStore.getActiveLocation() + ":" + assetId + ":" + planId + " / " + planName;

                // Guests are sent to the login screen and no transaction is started; the user has
                // to tap the plan again after logging in.
                if (!AuthMgr.isLoggedIn()) {
                    ScreenMgr.getInstance().change(ScreenMgr.Type.LOGIN, null, false);
                } else {
                    // The chosen plan id is stored in DataStore before the asynchronous
                    // transaction starts, so it is available when the payment flow returns.
                    dataStore.setActivePayPlanId(planId);

                    AuthMgr.getInstance().startTransaction(assetId, planId, dataStore.getActiveLocation(),
                            new AuthMgr.OnStartTransactionCompleted() {
                                @Override
                                public void OnStartTransactionCompleted(boolean success, String payLink) {
                                    // Only a non-empty pay link leads on; the callback's success
                                    // flag is not read. On that path the subscription event is
                                    // sent, the payment flag is set and the link opens in the web
                                    // view titled with the plan name.
                                    if (!payLink.contentEquals("")) {
                                        Helper.gaSendEvent(activity, "Subscription", "subscribe", planName, planId);

                                        ScreenMgr.getInstance().setPaymentActionFlag();

                                        WebViewData webViewData = new WebViewData(planName, payLink);
                                        ScreenMgr.getInstance().change(ScreenMgr.Type.WEB_VIEW, webViewData, false);
                                    }
                                }
                            }
                    );
                }

                return false;
            }
        });

        rv.setAdapter(adapter);

        return rv;
    }

    /**
     * Adds a vertical list of seasons, each built from the season asset's id and title, and
     * returns it. Tapping a season loads that season's asset.
     */
    public RecyclerView placeSeasonRV(LinearLayout parentLinLay, ArrayList<Asset> seasons) {
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rvView = vi.inflate(R.layout.tmpl_rv_season, null);
        parentLinLay.addView(rvView);
        Helper.setBackgroundAndKeepPadding(rvView, new ColorDrawable(UIConfigMgr.getInstance().getColors().back));

        RecyclerView rv = (RecyclerView) rvView.findViewById(R.id.rvSeason);

        LinearLayoutManager lm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        rv.setLayoutManager(lm);
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        rv.setMotionEventSplittingEnabled(false);
        rv.setFocusable(false);

        GradientDrawable dividerDrawable = (GradientDrawable) ResourcesCompat.getDrawable(activity.getResources(), R.drawable.divider_button, null);
        dividerDrawable.setColor(UIConfigMgr.getInstance().getColors().back);
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(rv.getContext(), DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(dividerDrawable);
        rv.addItemDecoration(dividerDecoration);

        // Only id and title are kept per season, so the adapter works on light list items rather
        // than full assets.
        ArrayList<SeasonListItem> seasonListItems = new ArrayList<>();
        for (Asset s : seasons) {
            seasonListItems.add(new SeasonListItem(s.id, s.title));
        }
        SeasonAdapter adapter = new SeasonAdapter(activity, seasonListItems, new SeasonAdapter.OnItemClickListener() {
            @Override
            public boolean onListItemClick(SeasonListItem seasonListItem) {
                String msg = "onItemClick: " + seasonListItem.getName();

                // Season taps do not check or set the click-in-progress flag, so repeated taps
                // each start a load.
                NavAssetMgr.getInstance().getAsset(seasonListItem.id);

                return false;
            }
        });

        rv.setAdapter(adapter);

        return rv;
    }

    /**
     * Adds a vertical poster-info grid that uses the caller's adapter and pages in more assets of
     * the collection when the outer scroll view reaches its bottom. Preconditions: linLayParent's
     * parent must be a CustomNestedScrollView, and the layout must contain a loadingPanel with a
     * pbLoadingMore inside it.
     */
    public RecyclerView placeVerticalPosterInfoRV(final Collection collection, LinearLayout linLayParent,
                                                  VerticalPosterInfoGridAdapter adapter) {
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rvView = vi.inflate(R.layout.tmpl_poster_grid, null);
        linLayParent.addView(rvView);
        // The loading-more template is added below the grid, so its panel sits under the last row
        // while a page loads.
        View loadingMore = vi.inflate(R.layout.tmpl_loading_more, null);
        linLayParent.addView(loadingMore);

        RelativeLayout rl = (RelativeLayout) rvView.findViewById(R.id.rlPosterGrid);
        int padding = (int) activity.getResources().getDimension(R.dimen.stdPadding4X);
        rl.setPadding(padding, padding, padding, padding);
        final RecyclerView rv = (RecyclerView) rvView.findViewById(R.id.rvPosterGrid);

        int columnCount = (int) DisplayMgr.getInstance().getDimensions().vWebLinkGrid.itemCount;

        final int span = 1;
        // The constructor's third argument is the orientation, and the value 1 in span equals the
        // vertical orientation constant. The column count comes from the display dimensions.
        GridLayoutManager gm = new GridLayoutManager(activity, columnCount, span, false);
        rv.setLayoutManager(gm);
        rv.addItemDecoration(new VerticalWebLinkGridDecoration(span,
                (int) DisplayMgr.getInstance().getDimensions().vGrid.spacing));
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        rv.setMotionEventSplittingEnabled(false);
        rv.setFocusable(false);
        rv.setAdapter(adapter);

        // The panel is looked up from the parent layout and stored in the shared field, replacing
        // the panel of any grid placed earlier.
        loadingPanel = (RelativeLayout) linLayParent.findViewById(R.id.loadingPanel);
        ProgressBar pbLoadingMore = (ProgressBar) loadingPanel.findViewById(R.id.pbLoadingMore);
        pbLoadingMore.getIndeterminateDrawable().setColorFilter(UIConfigMgr.getInstance().getColors().accent,
                PorterDuff.Mode.MULTIPLY);

        // This cast throws ClassCastException when the parent is not a CustomNestedScrollView.
        // setScrollViewListener gives that scroll view this grid's paging listener.
        CustomNestedScrollView cnsv = (CustomNestedScrollView) linLayParent.getParent();
        cnsv.setScrollViewListener(new CustomNestedScrollView.EndlessScrollListener() {
            @Override
            public void onScrollChanged(CustomNestedScrollView scrollView,
                                        int x, int y, int oldx, int oldy) {
                // We take the last son in the scrollview
                View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                // diff is how far the bottom of the last child lies below the visible bottom edge.
                // With a child bottom of 2400, a view height of 1800 and scrollY 600, diff is 0
                // and a page is requested. Any scroll short of the exact end gives a positive diff
                // and no request.
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                        .getScrollY()));

                // A visible panel means a page request is pending, so further scroll events are
                // ignored until onCompleted or onError hides it.
                if (loadingPanel.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (diff == 0) {
                    String msg = "item count: " + rv.getAdapter().getItemCount();
                    String msg2 = "total asset count: " + collection.assetCount;

                    // Paging ends once the adapter holds as many items as the collection's
                    // assetCount. With 40 of 40 loaded, reaching the bottom again does nothing.
                    if (rv.getAdapter().getItemCount() >= collection.assetCount) { //All assets are fetched
                        return;
                    }

                    // Showing the panel before the delayed request is what blocks duplicate
                    // requests during the 1500 ms wait and the network call.
                    loadingPanel.setVisibility(View.VISIBLE);

                    // The request runs 1500 ms later on the main thread's handler, so the loading
                    // panel is visible for at least that long.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    // The start index is read when the request runs. With 20 items
                                    // loaded and a page size of 20, it asks for items 20 to 39.
                                    final int startIndex = rv.getAdapter().getItemCount();
                                    String activeGenre = collection.activeGenre;
                                    int collectionId = collection.id;

                                    // The call runs on the io scheduler and delivers on the main
                                    // thread, where adding to the adapter and touching views is
                                    // allowed. The active genre keeps the page filtered like the
                                    // items already shown.
                                    DeodApiClient.getClient().getCollectionAssets(collectionId,
                                            DisplayMgr.getInstance().getGridPageSize(), startIndex, activeGenre,
                                            null, null, null, null)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .doOnError(new Action1<Throwable>() {
                                                @Override
                                                public void call(Throwable throwable) {
                                                    String msg = "doOnError: " + throwable.getMessage();
                                                }
                                            })
                                            .subscribe(new Observer<ApiResponse>() {
                                                @Override
                                                public void onNext(ApiResponse response) {
                                                    // The result is cast to a list of assets and
                                                    // appended to the adapter in order.
                                                    for (final Asset a : (ArrayList<Asset>) response.result) {
                                                        adapter.addItem(a);
                                                    }
                                                }

                                                @Override
                                                public void onCompleted() {
                                                    String msg = "adapter item count: " + rv.getAdapter().getItemCount();

                                                    // The panel is hidden here and in onError, which is also what
                                                    // re-enables paging. Items added in onNext are not
                                                    // shown until the notifyDataSetChanged that follows.
                                                    loadingPanel.setVisibility(View.GONE);
                                                    rv.getAdapter().notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // On failure the panel is hidden without adding
                                                    // items, so the next scroll to the end retries from
                                                    // the same start index.
                                                    loadingPanel.setVisibility(View.GONE);
                                                }
                                            });
                                }
                            }, 1500);
                }
            }
        });
        return rv;
    }

    /**
     * Same paging grid as placeVerticalPosterInfoRV, but with the plain poster adapter and the
     * vGrid item count. It has the same preconditions on the parent scroll view and the loading
     * panel.
     */
    public RecyclerView placeVerticalPosterRV(final Collection collection, LinearLayout linLayParent,
                                              VerticalPosterGridAdapter adapter) {
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rvView = vi.inflate(R.layout.tmpl_poster_grid, null);
        linLayParent.addView(rvView);

        View loadingMore = vi.inflate(R.layout.tmpl_loading_more, null);
        linLayParent.addView(loadingMore);

        RelativeLayout rl = (RelativeLayout) rvView.findViewById(R.id.rlPosterGrid);
        int padding = (int) activity.getResources().getDimension(R.dimen.stdPadding4X);
        rl.setPadding(padding, padding, padding, padding);
        final RecyclerView rv = (RecyclerView) rvView.findViewById(R.id.rvPosterGrid);

        // Columns come from the vGrid item count; the 1 passed as span below is again the vertical
        // orientation.
        int columnCount = (int) DisplayMgr.getInstance().getDimensions().vGrid.itemCount;

        final int span = 1;
        GridLayoutManager gm = new GridLayoutManager(activity, columnCount, span, false);
        rv.setLayoutManager(gm);
        rv.addItemDecoration(new VerticalPosterGridDecoration(span,
                (int) DisplayMgr.getInstance().getDimensions().vGrid.spacing));
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        rv.setMotionEventSplittingEnabled(false);
        rv.setFocusable(false);
        rv.setAdapter(adapter);

        loadingPanel = (RelativeLayout) linLayParent.findViewById(R.id.loadingPanel);
        ProgressBar pbLoadingMore = (ProgressBar) loadingPanel.findViewById(R.id.pbLoadingMore);
        pbLoadingMore.getIndeterminateDrawable().setColorFilter(UIConfigMgr.getInstance().getColors().accent,
                PorterDuff.Mode.MULTIPLY);

        CustomNestedScrollView cnsv = (CustomNestedScrollView) linLayParent.getParent();
        cnsv.setScrollViewListener(new CustomNestedScrollView.EndlessScrollListener() {
            @Override
            public void onScrollChanged(CustomNestedScrollView scrollView,
                                        int x, int y, int oldx, int oldy) {
                // We take the last son in the scrollview
                View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                // diff reaches 0 only at the exact bottom of the last child of the scroll view;
                // that is the only point where a new page is requested.
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                        .getScrollY()));

                if (loadingPanel.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (diff == 0) {
                    String msg = "item count: " + rv.getAdapter().getItemCount();
                    String msg2 = "total asset count: " + collection.assetCount;

                    // assetCount caps the paging; once the adapter holds that many assets,
                    // reaching the bottom does nothing.
                    if (rv.getAdapter().getItemCount() >= collection.assetCount) { //All assets are fetched
                        return;
                    }

                    loadingPanel.setVisibility(View.VISIBLE);

                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    // The next page starts at the current adapter count, read
                                    // after the 1500 ms delay.
                                    final int startIndex = rv.getAdapter().getItemCount();
                                    String activeGenre = collection.activeGenre;
                                    int collectionId = collection.id;

                                    DeodApiClient.getClient().getCollectionAssets(collectionId,
                                            DisplayMgr.getInstance().getGridPageSize(), startIndex, activeGenre,
                                            null, null, null, null)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .doOnError(new Action1<Throwable>() {
                                                @Override
                                                public void call(Throwable throwable) {
                                                    String msg = "doOnError: " + throwable.getMessage();
                                                }
                                            })
                                            .subscribe(new Observer<ApiResponse>() {
                                                @Override
                                                public void onNext(ApiResponse response) {
                                                    for (final Asset a : (ArrayList<Asset>) response.result) {
                                                        adapter.addItem(a);
                                                    }
                                                }

                                                @Override
                                                public void onCompleted() {
                                                    String msg = "adapter item count: " + rv.getAdapter().getItemCount();

                                                    // Hiding the panel here lets the next scroll to the
                                                    // bottom request the following page.
                                                    loadingPanel.setVisibility(View.GONE);

                                                    rv.getAdapter().notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    loadingPanel.setVisibility(View.GONE);
                                                }
                                            });
                                }
                            }, 1500);
                }
            }
        });

        return rv;
    }

    /**
     * Vertical web-link grid with the same end-of-scroll paging. The limit is webLinkCount, and
     * pages come from getCollectionWebLinks with the web-link page size and no genre.
     */
    public RecyclerView placeVerticalWebLinkRV(final Collection collection, LinearLayout linLayParent,
                                               VerticalWebLinkGridAdapter adapter) {
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rvView = vi.inflate(R.layout.tmpl_weblink_grid, null);
        linLayParent.addView(rvView);

        View loadingMore = vi.inflate(R.layout.tmpl_loading_more, null);
        linLayParent.addView(loadingMore);


        RelativeLayout rl = (RelativeLayout) rvView.findViewById(R.id.rlWebLinkGrid);
        int padding = (int) activity.getResources().getDimension(R.dimen.stdPadding4X);
        rl.setPadding(padding, padding, padding, padding);
        final RecyclerView rv = (RecyclerView) rvView.findViewById(R.id.rvWebLinkGrid);

        // Columns come from the vWebLinkGrid item count, and the same dimensions supply the
        // spacing of the decoration.
        int columnCount = (int) DisplayMgr.getInstance().getDimensions().vWebLinkGrid.itemCount;

        final int span = 1;
        GridLayoutManager gm = new GridLayoutManager(activity, columnCount, span, false);
        rv.setLayoutManager(gm);
        rv.addItemDecoration(new VerticalWebLinkGridDecoration(span,
                (int) DisplayMgr.getInstance().getDimensions().vWebLinkGrid.spacing));
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        rv.setMotionEventSplittingEnabled(false);
        rv.setFocusable(false);
        rv.setAdapter(adapter);

        loadingPanel = (RelativeLayout) linLayParent.findViewById(R.id.loadingPanel);
        ProgressBar pbLoadingMore = (ProgressBar) loadingPanel.findViewById(R.id.pbLoadingMore);
        pbLoadingMore.getIndeterminateDrawable().setColorFilter(UIConfigMgr.getInstance().getColors().accent,
                PorterDuff.Mode.MULTIPLY);

        CustomNestedScrollView cnsv = (CustomNestedScrollView) linLayParent.getParent();
        cnsv.setScrollViewListener(new CustomNestedScrollView.EndlessScrollListener() {
            @Override
            public void onScrollChanged(CustomNestedScrollView scrollView,
                                        int x, int y, int oldx, int oldy) {
                // We take the last son in the scrollview
                View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                        .getScrollY()));

                if (loadingPanel.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (diff == 0) {
                    String msg = "item count: " + rv.getAdapter().getItemCount();
                    String msg2 = "total asset count: " + collection.webLinkCount;

                    // Paging ends when the adapter holds webLinkCount items or more.
                    if (rv.getAdapter().getItemCount() >= collection.webLinkCount) { //All assets are fetched
                        return;
                    }
                    loadingPanel.setVisibility(View.VISIBLE);
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    // The start index equals the number of links already shown, so
                                    // pages follow on without overlap as long as the server's
                                    // order is stable.
                                    final int startIndex = rv.getAdapter().getItemCount();
                                    int collectionId = collection.id;

                                    DeodApiClient.getClient().getCollectionWebLinks(collectionId,
                                            DisplayMgr.getInstance().getWebLinkGridPageSize(), startIndex)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .doOnError(new Action1<Throwable>() {
                                                @Override
                                                public void call(Throwable throwable) {
                                                    String msg = "doOnError: " + throwable.getMessage();
                                                }
                                            })
                                            .subscribe(new Observer<ApiResponse>() {
                                                @Override
                                                public void onNext(ApiResponse response) {
                                                    for (final Asset a : (ArrayList<Asset>) response.result) {
                                                        adapter.addItem(a);
                                                    }
                                                }

                                                @Override
                                                public void onCompleted() {
                                                    String msg = "adapter item count: " + rv.getAdapter().getItemCount();

                                                    loadingPanel.setVisibility(View.GONE);
                                                    rv.getAdapter().notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    loadingPanel.setVisibility(View.GONE);
                                                }
                                            });
                                }
                            }, 1500);
                }
            }
        });

        return rv;
    }

    /**
     * Builds and renders the asset's playback buttons and returns them, in the order trailer,
     * preview, watch for free, listen for free, watch, then remove from downloads. An asset
     * without videos gets an empty list and no views.
     */
    public ArrayList<VideoButton> placeVideoButtonRV(LinearLayout parentLinLay, final Asset asset) {
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ArrayList<VideoButton> videoButtons = new ArrayList<>();

        DeodService service = DeodServiceClient.getInstance().getClient();

        if (!Helper.isNullOrEmpty(asset.videos)) {
            // A button is added when a stream video or at least one downloadable video of the role
            // exists, and it keeps both. Its click later chooses between playing directly and
            // opening the options dialog.
            final AssetVideo previewStreamVideo = findStreamVideo(false, asset, "trailer");
            final ArrayList<AssetVideo> previewAssetVideos = findDownloadableVideos(false, asset, "trailer");
            if (previewStreamVideo != null || previewAssetVideos.size() > 0)
                videoButtons.add(new VideoButton(Common.ButtonType.BUTTON_TYPE_TRAILER, dataStore.findResourceString("_Trailer_"), asset, previewStreamVideo, previewAssetVideos, null));

            final AssetVideo mainStreamVideo = findStreamVideo(false, asset, "preview");
            final ArrayList<AssetVideo> mainAssetVideos = findDownloadableVideos(false, asset, "preview");
            if (mainStreamVideo != null || mainAssetVideos.size() > 0) {
                videoButtons.add(new VideoButton(Common.ButtonType.BUTTON_TYPE_PREVIEW, dataStore.findResourceString("_Preview_"), asset, mainStreamVideo, mainAssetVideos, null));
            }

            final AssetVideo freeViewStreamVideo = findStreamVideo(false, asset, "freeview");
            final ArrayList<AssetVideo> freeViewStreamAssetVideos = findDownloadableVideos(false, asset, "freeview");
            if (freeViewStreamVideo != null || freeViewStreamAssetVideos.size() > 0) {
                videoButtons.add(new VideoButton(Common.ButtonType.BUTTON_TYPE_WATCH, dataStore.findResourceString("_Watch_For_Free_"), asset, freeViewStreamVideo, freeViewStreamAssetVideos, null));
            }

            // The podcast button gets an empty download list, so its default click always opens
            // the player with the podcast video.
            final AssetVideo podcastVideo = findPodcastVideo(false, asset, "freeview");
            final ArrayList<AssetVideo> podcastAssetVideos = new ArrayList<>();
            if (podcastVideo != null) { //Always one video action/button
                videoButtons.add(new VideoButton(Common.ButtonType.BUTTON_TYPE_WATCH, dataStore.findResourceString("_Listen_For_Free_"), asset, podcastVideo, podcastAssetVideos, null));
            }

            // Only the main-role lookups pass true, so the Watch button appears only for an asset
            // with entitlements. Its download list is also empty for a guest.
            final AssetVideo subVideo = findStreamVideo(true, asset, "main");
            final ArrayList<AssetVideo> subAssetVideos = findDownloadableVideos(true, asset, "main");

            if (subVideo != null || subAssetVideos.size() > 0) {
                videoButtons.add(new VideoButton(Common.ButtonType.BUTTON_TYPE_WATCH, dataStore.findResourceString("_Watch_"), asset, subVideo, subAssetVideos, null));
            }

            // Remove from Downloads is offered only to a logged-in user who has at least one
            // downloaded video of this asset, as counted by the download service.
            if (AuthMgr.isLoggedIn()) {
                int downloadedVideoCount = service.getDownloadedVideoCountByAssetId(AuthMgr.getCurrentUser(), asset.id);

                if (downloadedVideoCount > 0) {
                    // This button comes with its own listener, so the default play and options
                    // listener below is never attached to it.
                    videoButtons.add(new VideoButton(Common.ButtonType.BTN_DOWNLOAD_CANCEL_REMOVE, dataStore.findResourceString("_Remove_from_Downloads_"), asset, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirmation dialog is built on each tap and does not set the
                            // click-in-progress flag.
                            if (!ScreenMgr.getInstance().isClickInProgress()) {
                                final CustomAlertDialog customAlertDialog = new CustomAlertDialog(activity);
                                customAlertDialog.setTitle(dataStore.findResourceString("_msg_title_warning_"));
                                customAlertDialog.setMessage(dataStore.findResourceString("_msg_confirm_to_remove_downloaded_videos_"));
                                customAlertDialog.setPositiveBtnTxt(dataStore.findResourceString("_Yes_"));
                                customAlertDialog.setNegativeButtonTxt(dataStore.findResourceString("_No_"));
                                final Dialog dialogBox = customAlertDialog.getDialog();

                                dialogBox.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface arg0, int keyCode,
                                                         KeyEvent event) {
                                        // Only Back is consumed here; other keys reach the dialog
                                        // views, so Back or a button closes the dialog.
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            dialogBox.dismiss();
                                        }
                                        return keyCode == KeyEvent.KEYCODE_BACK;
                                    }
                                });
                                customAlertDialog.setPositiveBtnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        dialogBox.dismiss();
                                        // All HSS downloads of the asset are deleted locally, and
                                        // "removed" is reported for the video of each of them.
                                        ArrayList<AssetVideo> removedVideos = new ArrayList<>();
                                        // The removed videos are collected by scanning the user's
                                        // HSS downloads before the delete call, keeping those
                                        // whose stored video data belongs to this asset.
                                        for (HSSDownload d : service.getHSSDownloadsByUser(AuthMgr.getCurrentUser())) {
                                            DownloadableVideoData videoData = (DownloadableVideoData) d.getSerializableExtra();
                                            if (videoData != null && videoData.asset.id == asset.id)
                                                removedVideos.add(videoData.assetVideo);
                                        }
                                        // Deletes every download of the asset for the user. The
                                        // server is then told "removed" once per collected video,
                                        // after the local deletion.
                                        service.deleteAllHSSDownloadOfAsset(AuthMgr.getCurrentUser(), asset.id);

                                        for (AssetVideo a : removedVideos) {
                                            DownloadRulesMgr.getInstance().setDownload(a.id, "removed",
                                                    a.videoRole, new DownloadRulesMgr.OnTaskCompleted() {
                                                        @Override
                                                        public void OnTaskCompleted(SetDLResponse setDLResponse) {
                                                            String msg = "Continue: " + setDLResponse.continuee;
                                                        }
                                                    });
                                        }
                                    }
                                });


                                customAlertDialog.setNegativeOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogBox.dismiss();
                                    }
                                });
                                dialogBox.show();
                            }
                        }
                    }));
                }
            }

            if (videoButtons.size() > 0) {
                for (final VideoButton videoButton : videoButtons) {
                    // Only buttons without a listener get the default one, that is the play and
                    // options buttons built above with null.
                    if (videoButton.getClickListener() == null) {
                        videoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (videoButton.getType()) {
                                    case BUTTON_TYPE_PREVIEW:
                                    case BUTTON_TYPE_TRAILER:
                                    case BUTTON_TYPE_WATCH:
                                    case BTN_DOWNLOAD_CANCEL_REMOVE:
                                        if (!ScreenMgr.getInstance().isClickInProgress()) {
                                            ScreenMgr.getInstance().setClickInProgress();

                                            // With no downloadable videos the button must hold a
                                            // stream video, because it was only added when one of
                                            // the two existed, so it goes straight to the player.
                                            if (videoButton.getDownloadableAssetVideos().size() == 0) {
                                                DialogDownloadWatchOptions.getInstance().dismiss();
                                                ScreenMgr.getInstance().change(ScreenMgr.Type.PLAYER, videoButton.getAssetVideo(), false);
                                            } else {
                                                // The role for the options dialog comes from the
                                                // stream video when there is one, otherwise from the
                                                // first downloadable video; the dialog opens with an
                                                // empty quality and mode 0.
                                                String videoRole = "";
                                                if (videoButton.getAssetVideo() != null)
                                                    videoRole = videoButton.getAssetVideo().videoRole;
                                                else
                                                    videoRole = videoButton.getDownloadableAssetVideos().get(0).videoRole;
                                                DialogDownloadWatchOptions.getInstance().show(activity, asset, videoRole, "", 0);
                                            }
                                        }
                                        break;
                                }
                            }
                        });
                    }

                    View buttonView;
                    // The remove button is drawn as a decorated secondary button. Every other
                    // button is drawn in the accent style and passes BUTTON_TYPE_WATCH to its
                    // MaterialItem whatever its own type; the VideoButton keeps its real type for
                    // the click switch.
                    if (videoButton.getType() == Common.ButtonType.BTN_DOWNLOAD_CANCEL_REMOVE) {
                        buttonView = vi.inflate(R.layout.tmpl_button, null);

                        videoButton.material = new MaterialItem(buttonView, MaterialViewType.BUTTON_SECONDARY, Common.ButtonType.BTN_DOWNLOAD_CANCEL_REMOVE, videoButton.getText(), false, videoButton.getClickListener());
                    } else {
                        buttonView = vi.inflate(R.layout.tmpl_accent_button, null);

                        videoButton.material = new MaterialItem(buttonView, MaterialViewType.BUTTON_ACCENT, Common.ButtonType.BUTTON_TYPE_WATCH, videoButton.getText(), true, videoButton.getClickListener());
                    }
                    int btmPadding = (int) DisplayMgr.convertDpToPixel(2.0f, activity);
                    videoButton.material.rlParent.setPadding(0, 0, 0, btmPadding);

                    Helper.constructMaterialView(activity, videoButton.material);
                    parentLinLay.addView(buttonView);
                }
                // The parent becomes visible only when at least one button was placed.
                parentLinLay.setVisibility(View.VISIBLE);
            }
        }
        // The returned buttons hold their MaterialItem views in the material field, so the caller
        // can reach the drawn views.
        return videoButtons;
    }

    /**
     * Fills the download and watch options section for one video role. It adds a Watch Online
     * button when a stream exists, then buttons chosen by the state of the first download or
     * schedule found for the role's downloadable videos. Watch Online is drawn in the accent style
     * and the rest as secondary buttons.
     */
    public void placeWatchDownloadOptions(LinearLayout parentLinLay, final Asset asset, String videoRole) {
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ArrayList<VideoButton> videoButtons = new ArrayList<>();

        DeodService service = DeodServiceClient.getInstance().getClient();

        // The whole build runs inside a catch-all, so a runtime exception here stops it silently;
        // views already added stay in the parent.
        try {
            if (Helper.isNullOrEmpty(asset.videos)) {
                return;
            }

            // The detail section is inflated up front but added only after the buttons, and only
            // when at least one button exists.
            LinearLayout lin = (LinearLayout) vi.inflate(R.layout.tmpl_detail_section, parentLinLay, false);

            AssetVideo streamVideo = findStreamVideo(false, asset, videoRole);

            final ArrayList<AssetVideo> assetVideos = findDownloadableVideos(false, asset, videoRole);

            // The stream video is copied into a final local so the click handler can use it.
            if (streamVideo != null) {
                final AssetVideo finalStreamVideo = streamVideo;

                VideoButton videoButton;
                videoButton = new VideoButton(Common.ButtonType.BTN_WATCH_ONLINE, dataStore.findResourceString("_Watch_Online_"), asset, streamVideo,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!ScreenMgr.getInstance().isClickInProgress()) {
                                    ScreenMgr.getInstance().setClickInProgress();

                                    DialogDownloadWatchOptions.getInstance().dismiss();

                                    ScreenMgr.getInstance().change(ScreenMgr.Type.PLAYER, finalStreamVideo, false);
                                }
                            }
                        });

                videoButtons.add(videoButton);
            }

            // The three scratch fields are cleared so that values left from an earlier call cannot
            // leak into this one when the list is empty.
            assetVideo = null;
            hssDownload = null;
            scheduledDownload = null;
            // Stop at the first downloadable video that is already downloading or scheduled
            for (AssetVideo a : assetVideos) {
                // This writes the assetVideo field, which is copied below for the click handlers. The
                // loop stops at the first video that is downloading or scheduled. If none is, the
                // field holds the last video in the list.
                assetVideo = a;

                // Both the schedule store and the download service are asked for each video. The
                // first video with either record ends the loop, and the download record takes
                // precedence in the branches below.
                scheduledDownload = UserDataMgr.getInstance().getScheduledDownloadByUserAndVideoData(activity, AuthMgr.getCurrentUser(), a);

                hssDownload = service.getHSSDownloadByAssetVideo(AuthMgr.getCurrentUser(), a);
                if (hssDownload != null || scheduledDownload != null) {
                    break;
                }
            }
            // These final locals shadow the fields. The handlers below use the values copied now,
            // not the fields, which later calls overwrite.
            final AssetVideo assetVideo = this.assetVideo;
            final HSSDownload hssDownload = this.hssDownload;
            final ScheduledDownload scheduledDownload = this.scheduledDownload;
            // Branch order: an HSS download, with or without an error, comes before a schedule
            // entry, and a schedule entry comes before a plain Download button.
            if (hssDownload != null) {
                if (hssDownload.getError() == null) {
                    // Paused with status still downloading: a partial-watch button when the
                    // service says the partial data can play, then Continue and Cancel.
                    if (hssDownload.getState() == HSSDownloadState.PAUSED && hssDownload.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING) {
                        // canPlayableWhileHSSDownloading decides whether offline playback of the
                        // unfinished download is offered at all.
                        boolean isPlayable = service.canPlayableWhileHSSDownloading(hssDownload);

                        if (isPlayable) {
                            VideoButton videoButton = new VideoButton(Common.ButtonType.BTN_DOWNLOAD_WATCH_PARTIAL_OFFLINE, dataStore.findResourceString("_Watch_Partial_Download_Offline_"), asset, assetVideo,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!ScreenMgr.getInstance().isClickInProgress()) {
                                                ScreenMgr.getInstance().setClickInProgress();
                                                DialogDownloadWatchOptions.getInstance().dismiss();

                                                Intent intent = new Intent(activity, HSSPlayerActivity.class);
                                                intent.putExtra("downloadId", hssDownload.getId());
                                                activity.startActivity(intent);
                                            }
                                        }
                                    });

                            videoButtons.add(videoButton);
                        }

                        // Continue re-checks the Wi-Fi and two-download rules with dialogs, and
                        // resumes only if both pass.
                        VideoButton videoButton = new VideoButton(Common.ButtonType.BTN_DOWNLOAD_PAUSE_CONTINUE, dataStore.findResourceString("_Continue_Download_"), asset, assetVideo,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!ScreenMgr.getInstance().isClickInProgress()) {
                                            ScreenMgr.getInstance().setClickInProgress();
                                            DialogDownloadWatchOptions.getInstance().dismiss();
                                            if (checkDownloadConditions(true))
                                                service.resumeHSSDownload(hssDownload);
                                        }
                                    }
                                });

                        videoButtons.add(videoButton);

                        // Cancel does not set the click flag itself; showCancelDownloadDialog asks
                        // for confirmation first.
                        videoButton = new VideoButton(Common.ButtonType.BTN_DOWNLOAD_CANCEL_REMOVE, dataStore.findResourceString("_Cancel_Download_"), asset, assetVideo,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!ScreenMgr.getInstance().isClickInProgress()) {
                                            DialogDownloadWatchOptions.getInstance().dismiss();

                                            showCancelDownloadDialog(assetVideo);
                                        }
                                    }
                                });

                        videoButtons.add(videoButton);
                    } else if ((hssDownload.getState() == HSSDownloadState.RUNNING
                            || hssDownload.getState() == HSSDownloadState.WAITING)
                            && hssDownload.getStatus() == HSSDownloadStatus.STATUS_DOWNLOADING) {
                        // Running or waiting while downloading: an offline watch button when the
                        // partial data is playable, then Pause and Cancel.
                        boolean isPlayable = service.canPlayableWhileHSSDownloading(hssDownload);

                        if (isPlayable) {
                            // The options dialog is told during this build, not on a click, that
                            // offline playback is possible.
                            DialogDownloadWatchOptions.getInstance().setCanPlayable();

                            VideoButton videoButton = new VideoButton(Common.ButtonType.BTN_DOWNLOAD_WATCH_WHILE_DOWNLOADING, dataStore.findResourceString("_Watch_Offline_While_Downloading_"), asset, assetVideo,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!ScreenMgr.getInstance().isClickInProgress()) {
                                                ScreenMgr.getInstance().setClickInProgress();
                                                DialogDownloadWatchOptions.getInstance().dismiss();

                                                Intent intent = new Intent(activity, HSSPlayerActivity.class);
                                                intent.putExtra("downloadId", hssDownload.getId());
                                                activity.startActivity(intent);
                                            }
                                        }
                                    });

                            videoButtons.add(videoButton);
                        }

                        // Pause calls the service directly without checking download conditions,
                        // because it stops a transfer rather than starting one.
                        VideoButton videoButton = new VideoButton(Common.ButtonType.BTN_DOWNLOAD_PAUSE_CONTINUE, dataStore.findResourceString("_Pause_Download_"), asset, assetVideo,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!ScreenMgr.getInstance().isClickInProgress()) {
                                            ScreenMgr.getInstance().setClickInProgress();
                                            DialogDownloadWatchOptions.getInstance().dismiss();

                                            service.pauseHSSDownload(hssDownload);
                                        }
                                    }
                                });

                        videoButtons.add(videoButton);

                        // This Cancel dismisses the dialog before and again inside the flag check,
                        // so the dialog closes even when another click is in progress.
                        videoButton = new VideoButton(Common.ButtonType.BTN_DOWNLOAD_CANCEL_REMOVE, dataStore.findResourceString("_Cancel_Download_"), asset, assetVideo,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogDownloadWatchOptions.getInstance().dismiss();

                                        if (!ScreenMgr.getInstance().isClickInProgress()) {
                                            DialogDownloadWatchOptions.getInstance().dismiss();

                                            showCancelDownloadDialog(assetVideo);
                                        }
                                    }
                                });

                        videoButtons.add(videoButton);
                    } else if (hssDownload.getState() == HSSDownloadState.DONE) {
                        // Done but still finishing: the offline watch button, labelled as watching
                        // while downloading, plus Pause and Cancel, like a running download.
                        if (hssDownload.getStatus() == HSSDownloadStatus.STATUS_FINISHING) {
                            // The offline player is opened with the download's id as the
                            // "downloadId" extra, the same way as the other offline buttons.
                            VideoButton videoButton = new VideoButton(Common.ButtonType.BTN_DOWNLOAD_WATCH_OFFLINE, dataStore.findResourceString("_Watch_Offline_While_Downloading_"), asset, assetVideo,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!ScreenMgr.getInstance().isClickInProgress()) {
                                                ScreenMgr.getInstance().setClickInProgress();
                                                DialogDownloadWatchOptions.getInstance().dismiss();

                                                Intent intent = new Intent(activity, HSSPlayerActivity.class);
                                                intent.putExtra("downloadId", hssDownload.getId());
                                                activity.startActivity(intent);
                                            }
                                        }
                                    });

                            videoButtons.add(videoButton);

                            videoButton = new VideoButton(Common.ButtonType.BTN_DOWNLOAD_PAUSE_CONTINUE, dataStore.findResourceString("_Pause_Download_"), asset, assetVideo,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!ScreenMgr.getInstance().isClickInProgress()) {
                                                ScreenMgr.getInstance().setClickInProgress();
                                                DialogDownloadWatchOptions.getInstance().dismiss();

                                                service.pauseHSSDownload(hssDownload);
                                            }
                                        }
                                    });

                            videoButtons.add(videoButton);

                            videoButton = new VideoButton(Common.ButtonType.BTN_DOWNLOAD_CANCEL_REMOVE, dataStore.findResourceString("_Cancel_Download_"), asset, assetVideo,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogDownloadWatchOptions.getInstance().dismiss();

                                            if (!ScreenMgr.getInstance().isClickInProgress()) {
                                                DialogDownloadWatchOptions.getInstance().dismiss();

                                                showCancelDownloadDialog(assetVideo);
                                            }
                                        }
                                    });

                            videoButtons.add(videoButton);
                        } else if (hssDownload.getStatus() == HSSDownloadStatus.STATUS_FINISHED) {
                            // A finished download reports "downloaded" to the download rules each
                            // time these options are built, before its buttons are added.
                            DownloadRulesMgr.getInstance().setDownload(assetVideo.id, "downloaded",
                                    assetVideo.videoRole, new DownloadRulesMgr.OnTaskCompleted() {
                                        @Override
                                        public void OnTaskCompleted(SetDLResponse setDLResponse) {
                                            String msg = "Continue: " + setDLResponse.continuee;
                                        }
                                    });

                            // The player activity starts before the options dialog is dismissed;
                            // both happen in the same click.
                            VideoButton videoButton = new VideoButton(Common.ButtonType.BTN_DOWNLOAD_WATCH_OFFLINE, dataStore.findResourceString("_Watch_Offline_"), asset, assetVideo,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!ScreenMgr.getInstance().isClickInProgress()) {
                                                ScreenMgr.getInstance().setClickInProgress();

                                                Intent intent = new Intent(activity, HSSPlayerActivity.class);
                                                intent.putExtra("downloadId", hssDownload.getId());
                                                activity.startActivity(intent);

                                                DialogDownloadWatchOptions.getInstance().dismiss();
                                            }
                                        }
                                    });

                            videoButtons.add(videoButton);

                            // A finished download offers Remove, which asks through
                            // showRemoveDownloadsDialog instead of the cancel dialog.
                            videoButton = new VideoButton(Common.ButtonType.BTN_DOWNLOAD_CANCEL_REMOVE, dataStore.findResourceString("_Remove_from_Downloads_"), asset, assetVideo,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogDownloadWatchOptions.getInstance().dismiss();

                                            if (!ScreenMgr.getInstance().isClickInProgress()) {
                                                DialogDownloadWatchOptions.getInstance().dismiss();

                                                showRemoveDownloadsDialog(assetVideo);
                                            }
                                        }
                                    });

                            videoButtons.add(videoButton);
                        }
                    }
                } else { //HSSDownload: getError
                    // Any error on the download gives Restart and Cancel, whatever its state and
                    // status.
                    Log.e(TAG, "Download Error: " + hssDownload.getError().type);
                    VideoButton videoButton = new VideoButton(Common.ButtonType.BTN_DOWNLOAD_RESTART, dataStore.findResourceString("_Restart_Download_"), asset, assetVideo,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!ScreenMgr.getInstance().isClickInProgress()) {
                                        ScreenMgr.getInstance().setClickInProgress();
                                        DialogDownloadWatchOptions.getInstance().dismiss();

                                        // Restart runs only when the Wi-Fi and limit checks pass.
                                        // It resumes the old download, removes it, starts a new
                                        // one from the video data stored on the download, then
                                        // reports "downloading". The data is read from the
                                        // captured download object after the removal call.
                                        if (checkDownloadConditions(true)) {
                                            service.resumeHSSDownload(hssDownload);
                                            service.removeHSSDownload(AuthMgr.getCurrentUser(), assetVideo);
                                            DownloadableVideoData data = (DownloadableVideoData) hssDownload.getSerializableExtra();
                                            service.proceedDownload(data, false);

                                            DownloadRulesMgr.getInstance().setDownload(assetVideo.id, "downloading",
                                                    assetVideo.videoRole, new DownloadRulesMgr.OnTaskCompleted() {
                                                        @Override
                                                        public void OnTaskCompleted(SetDLResponse setDLResponse) {
                                                            String msg = "Continue: " + setDLResponse.continuee;
                                                        }
                                                    });
                                        }
                                    }
                                }
                            });

                    videoButtons.add(videoButton);

                    // Cancel for a failed download uses the same confirmation and "removed" report
                    // as the other Cancel buttons.
                    videoButton = new VideoButton(Common.ButtonType.BTN_DOWNLOAD_CANCEL_REMOVE, dataStore.findResourceString("_Cancel_Download_"), asset, assetVideo,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogDownloadWatchOptions.getInstance().dismiss();

                                    if (!ScreenMgr.getInstance().isClickInProgress()) {
                                        DialogDownloadWatchOptions.getInstance().dismiss();

                                        showCancelDownloadDialog(assetVideo);
                                    }
                                }
                            });

                    videoButtons.add(videoButton);
                }
            } else if (scheduledDownload != null) {
                // A scheduled video that is not downloading gets Download Now, Remove from
                // Schedule and Settings.
                VideoButton videoButton = new VideoButton(Common.ButtonType.BTN_DOWNLOAD_NOW, dataStore.findResourceString("_Download_Now_"), asset, assetVideo,
                        new DownloadOptionClickListener(this, assetVideo, asset, service));

                // Download Now uses the same listener class as in placeDownloadOptions, built with
                // this factory, the scheduled video, the asset and the service.
                videoButtons.add(videoButton);

                // Removing from the schedule passes the captured ScheduledDownload record itself,
                // not the video, to UserDataMgr.
                videoButton = new VideoButton(Common.ButtonType.BTN_DOWNLOAD_REMOVE_FROM_SCHEDULE, dataStore.findResourceString("_Remove_from_Scheduled_Downloads_"), asset, assetVideo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ScreenMgr.getInstance().isClickInProgress()) {
                            ScreenMgr.getInstance().setClickInProgress();

                            DialogDownloadWatchOptions.getInstance().dismiss();

                            UserDataMgr.getInstance().removeFromScheduledDownloads(activity, scheduledDownload);
                        }
                    }
                });

                videoButtons.add(videoButton);

                videoButton = new VideoButton(Common.ButtonType.BTN_DOWNLOAD_SETTINGS, dataStore.findResourceString("_General_Download_Settings_"), asset, assetVideo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ScreenMgr.getInstance().isClickInProgress()) {
                            ScreenMgr.getInstance().setClickInProgress();
                            DialogDownloadWatchOptions.getInstance().dismiss();

                            ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_DOWNLOAD_SETTINGS, null, false);
                        }
                    }
                });

                videoButtons.add(videoButton);
            } else if (assetVideo != null) {
                // With no download or schedule found but a downloadable video, a single Download button opens the options
                // dialog. One quality passes that quality with 2, several pass an empty quality
                // with 1, and none shows nothing.
                VideoButton videoButton = new VideoButton(Common.ButtonType.BTN_DOWNLOAD, dataStore.findResourceString("_Download_"), asset, assetVideo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ScreenMgr.getInstance().isClickInProgress()) {
                            ScreenMgr.getInstance().setClickInProgress();

                            String msg = "Clicked to Download type button: " + assetVideo.videoRole;

                            // The list is fetched again at click time, so the dialog reflects the
                            // current login state. If the list is empty at that point, nothing
                            // opens.
                            ArrayList<AssetVideo> assetVideos = findDownloadableVideos(false, asset, assetVideo.videoRole);

                            if (assetVideos.size() == 1) {
                                DialogDownloadWatchOptions.getInstance().show(activity, asset, assetVideo.videoRole, assetVideos.get(0).quality, 2);
                            } else if (assetVideos.size() > 1) {
                                DialogDownloadWatchOptions.getInstance().show(activity, asset, assetVideo.videoRole, "", 1);
                            }
                        }
                    }
                });

                videoButtons.add(videoButton);
            }
            // Only the types listed in the switch get a view, each inflated without decoration and
            // given 2 dp of bottom padding. BTN_WATCH_ONLINE is the single accent button.
            if (videoButtons.size() > 0) {
                for (VideoButton videoButton : videoButtons) {
                    switch (videoButton.getType()) {
                        case BTN_WATCH_ONLINE:
                        case BTN_DOWNLOAD:
                        case BTN_DOWNLOAD_NOW:
                        case BTN_DOWNLOAD_REMOVE_FROM_SCHEDULE:
                        case BTN_DOWNLOAD_WATCH_PARTIAL_OFFLINE:
                        case BTN_DOWNLOAD_WATCH_WHILE_DOWNLOADING:
                        case BTN_DOWNLOAD_WATCH_OFFLINE:
                        case BTN_DOWNLOAD_PAUSE_CONTINUE:
                        case BTN_DOWNLOAD_RESTART:
                        case BTN_DOWNLOAD_CANCEL_REMOVE:
                            View buttonView;
                            buttonView = vi.inflate(R.layout.tmpl_button_no_deco, null);

                            MaterialItem material;

                            if (videoButton.getType() == Common.ButtonType.BTN_WATCH_ONLINE) {
                                material = new MaterialItem(buttonView, MaterialViewType.BUTTON_ACCENT_NO_DECO, videoButton.getType(), videoButton.getText(), false, videoButton.getClickListener());
                            } else {
                                material = new MaterialItem(buttonView, MaterialViewType.BUTTON_SECONDARY_NO_DECO, videoButton.getType(), videoButton.getText(), false, videoButton.getClickListener());
                            }
                            int btmPadding = (int) DisplayMgr.convertDpToPixel(2.0f, activity);
                            material.rlParent.setPadding(0, 0, 0, btmPadding);
                            Helper.constructMaterialView(activity, material);
                            parentLinLay.addView(buttonView);
                            break;
                    }
                }

                // The section is appended after the buttons, and the parent is shown only when at
                // least one button exists.
                parentLinLay.addView(lin);
                parentLinLay.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Asks for confirmation before cancelling a download. On Yes the server is told "removed" for
     * the video and role, then the local HSS download of the current user is removed; No only
     * closes the dialog.
     */
    public void showCancelDownloadDialog(final AssetVideo videoToCancel) {
        final DeodService client = DeodServiceClient.getInstance().getClient();

        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(activity);
        customAlertDialog.setTitle(dataStore.findResourceString("_msg_title_warning_"));
        customAlertDialog.setMessage(dataStore.findResourceString("_msg_confirm_to_cancel_download_"));
        customAlertDialog.setPositiveBtnTxt(dataStore.findResourceString("_Yes_"));
        customAlertDialog.setNegativeButtonTxt(dataStore.findResourceString("_No_"));
        final Dialog dialogBox = customAlertDialog.getDialog();

        customAlertDialog.setPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();

                // The server report is sent before the local removal; its callback carries only
                // the response and does not wait for or affect the removal.
                DownloadRulesMgr.getInstance().setDownload(videoToCancel.id, "removed",
                        videoToCancel.videoRole, new DownloadRulesMgr.OnTaskCompleted() {
                            @Override
                            public void OnTaskCompleted(SetDLResponse setDLResponse) {
                                String msg = "Continue: " + setDLResponse.continuee;

                            }
                        });

                client.removeHSSDownload(AuthMgr.getCurrentUser(), videoToCancel);
            }
        });

        customAlertDialog.setNegativeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
            }
        });
        dialogBox.show();
    }

    /**
     * OK-only warning shown when checkDownloadConditions finds two downloads already active.
     */
    public void showDownloadLimitDialog() {
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(activity);
        customAlertDialog.setTitle(dataStore.findResourceString("_msg_title_warning_"));
        customAlertDialog.setMessage(dataStore.findResourceString("_msg_only_two_video_can_be_download_"));
        customAlertDialog.setPositiveBtnTxt(dataStore.findResourceString("_Ok_"));
        final Dialog dialogBox = customAlertDialog.getDialog();

        customAlertDialog.setPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
            }
        });

        dialogBox.show();
    }

    /**
     * OK-only warning shown when downloads are limited to Wi-Fi and the device is not on Wi-Fi.
     */
    public void showOnlyOnWifiDialog() {
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(activity);
        customAlertDialog.setTitle(dataStore.findResourceString("_msg_title_warning_"));
        customAlertDialog.setMessage(dataStore.findResourceString("_msg_only_on_wifi_"));
        customAlertDialog.setPositiveBtnTxt(dataStore.findResourceString("_Ok_"));
        final Dialog dialogBox = customAlertDialog.getDialog();

        customAlertDialog.setPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
            }
        });

        dialogBox.show();
    }

    /**
     * Asks before removing a finished download. Unlike the cancel dialog, confirming here calls
     * removeHSSDownload only and sends no setDownload report.
     */
    public void showRemoveDownloadsDialog(final AssetVideo videoToRemove) {
        final DeodService client = DeodServiceClient.getInstance().getClient();

        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(activity);
        customAlertDialog.setTitle(dataStore.findResourceString("_msg_title_warning_"));
        customAlertDialog.setMessage(dataStore.findResourceString("_msg_confirm_to_remove_download_"));
        customAlertDialog.setPositiveBtnTxt(dataStore.findResourceString("_Yes_"));
        customAlertDialog.setNegativeButtonTxt(dataStore.findResourceString("_No_"));
        final Dialog dialogBox = customAlertDialog.getDialog();

        customAlertDialog.setPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
                // The dialog is dismissed before the removal, so the call runs after the dialog
                // has closed.
                client.removeHSSDownload(AuthMgr.getCurrentUser(), videoToRemove);

            }
        });

        customAlertDialog.setNegativeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.dismiss();
            }
        });
        dialogBox.show();
    }
}
