/*
 * Shows the start screen as a pop-up fragment, with the partner logo and buttons for login,
 * sign-up, listen live, watch live and skip. onCreate caches the DataStore and onCreateView
 * inflates the layout. onViewCreated finds the container, builds each button into its placeholder
 * through Helper.constructMaterialView, and finally hides the listen, watch and skip buttons.
 * constructLayout sizes the container for the orientation, and onResume clears the ScreenMgr click
 * guard.
 */
package tv.galderel.vod.fragments.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.exoplayer.ExoPlayerAudioActivity;
import tv.galderel.vod.exoplayer.ExoPlayerVideoActivity;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class StartupFr extends BaseFragment {
    @SuppressWarnings ("unused")
    private static final String TAG = StartupFr.class.getSimpleName();

    /**
     * Set in onCreate and used for resource strings and live-stream data in onViewCreated and the
     * click handlers.
     */
    private DataStore dataStore;
    /**
     * Assigned in onViewCreated rather than onCreateView, so constructLayout must not run before
     * onViewCreated.
     */
    private LinearLayout containerLayout;
    private ImageView logoImage;

    public StartupFr() {
    }

    /**
     * Use this factory rather than the bare constructor, because it also marks the fragment as a
     * pop-up.
     */
    public static StartupFr newInstance() {
        StartupFr fragment = new StartupFr();
        fragment.setPopUpFlag();
        return fragment;
    }

    //////////////
    // Overrides:
    @Override
    public void constructLayout() {
        // In portrait the container fills the parent and is pinned to the top. Otherwise its width
        // comes from DisplayMgr.calculatePopUpW and it is centred horizontally.
        if (DisplayMgr.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            newParams.gravity = Gravity.TOP;
            containerLayout.setLayoutParams(newParams);
        } else {
            FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(
                    DisplayMgr.getInstance().calculatePopUpW(), FrameLayout.LayoutParams.MATCH_PARENT);
            newParams.gravity = Gravity.CENTER_HORIZONTAL;
            containerLayout.setLayoutParams(newParams);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = DataStore.getInstance();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_start, container, false);
        Helper.setAppBackground(rootView);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Lets taps through again when this screen returns to the front.
        ScreenMgr.getInstance().resetClickInProgress();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        TenantMgr tenant = TenantMgr.getInstance();

        logoImage = (ImageView) view.findViewById(R.id.imgStartLogo);
        // The logo is loaded only when there is an active partner.
        if (tenant.getActivePartner() != null) {
            ImageLoader.placeImgFromUrl(logoImage, tenant.getActivePartner().logoLrg);
        }

        containerLayout = (LinearLayout) view.findViewById(R.id.llStartContainer);
        // Stops touch events being split among the container's children.
        containerLayout.setMotionEventSplittingEnabled(false);

        // Each button follows the same steps: empty its placeholder, inflate the template attached
        // to it (inflate returns the placeholder itself), then style it and give it a label and a
        // click handler.
        RelativeLayout bannerContainer = (RelativeLayout) view.findViewById(R.id.rlBtnLogin);
        bannerContainer.removeAllViews();
        RelativeLayout bannerView = (RelativeLayout) inflater.inflate(R.layout.tmpl_button_no_deco,
                bannerContainer, true);
        Helper.constructMaterialView(getActivity(), new MaterialItem(bannerView,
                MaterialViewType.BUTTON_BACK_STROKE_ROUND,
                dataStore.findResourceString("_LOGIN_").toUpperCase(),
                "", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the login screen.
                ScreenMgr.getInstance().change(ScreenMgr.Type.LOGIN, null, false);
            }
        }));

        bannerContainer = (RelativeLayout) view.findViewById(R.id.rlBtnRegister);
        bannerContainer.removeAllViews();
        bannerView = (RelativeLayout) inflater.inflate(R.layout.tmpl_button_no_deco, bannerContainer, true);
        Helper.constructMaterialView(getActivity(), new MaterialItem(bannerView,
                MaterialViewType.BUTTON_BACK_STROKE_ROUND,
                dataStore.findResourceString("_SIGNUP_").toUpperCase(), "", false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the sign-up screen.
                        ScreenMgr.getInstance().change(ScreenMgr.Type.SIGNUP, null, false);
                    }
                }));


        // Reference kept so the button can be hidden at the end of this method.
        final View rlBtnListenLive = view.findViewById(R.id.rlBtnListenLive);
        bannerContainer = (RelativeLayout) view.findViewById(R.id.rlBtnListenLive);
        bannerContainer.removeAllViews();
        bannerView = (RelativeLayout) inflater.inflate(R.layout.tmpl_button_no_deco, bannerContainer, true);
        Helper.constructMaterialView(getActivity(), new MaterialItem(bannerView,
                MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND_OPPOSITE,
                dataStore.findResourceString("_listen_live_").toUpperCase(), "", false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the audio player only when the listen-live session info is
                        // neither null nor empty, passing it under the "SessionInfo" extra.
                        // Otherwise the tap does nothing.
                        if (!Helper.isNullOrEmpty(dataStore.getListenLiveSessionInfo())) {
                            Intent exoPlayer = new Intent(getActivity(), ExoPlayerAudioActivity.class);
                            exoPlayer.putExtra("SessionInfo", dataStore.getListenLiveSessionInfo());
                            getActivity().startActivity(exoPlayer);
                        }

                    }
                }));

        final View rlBtnWatchLive = view.findViewById(R.id.rlBtnWatchLive);
        bannerContainer = (RelativeLayout) view.findViewById(R.id.rlBtnWatchLive);
        bannerContainer.removeAllViews();
        bannerView = (RelativeLayout) inflater.inflate(R.layout.tmpl_button_no_deco, bannerContainer, true);
        Helper.constructMaterialView(getActivity(), new MaterialItem(bannerView,
                MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND,
                dataStore.findResourceString("_watch_live_").toUpperCase(), "", false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the video player only when a watch-live URL exists, passing it
                        // under the "Watch" extra. Otherwise the tap does nothing.
                        if (!Helper.isNullOrEmpty(dataStore.getWatchLiveURL())) {
                            Intent watch = new Intent(getActivity(), ExoPlayerVideoActivity.class);
                            watch.putExtra("Watch", dataStore.getWatchLiveURL());
                            getActivity().startActivity(watch);
                        }
                    }
                }));

        final View rlBTnSkip = view.findViewById(R.id.rlBtnSkip);
        bannerContainer = (RelativeLayout) view.findViewById(R.id.rlBtnSkip);
        bannerContainer.removeAllViews();
        bannerView = (RelativeLayout) inflater.inflate(R.layout.tmpl_button_no_deco,
                bannerContainer, true);
        Helper.constructMaterialView(getActivity(), new MaterialItem(bannerView,
                MaterialViewType.BUTTON_BACK_STROKE_ROUND,
                dataStore.findResourceString("_skip_").toUpperCase(), "", false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skip moves straight to the home screen.
                        ScreenMgr.getInstance().change(ScreenMgr.Type.HOME, null, false);
                    }
                }));


        // These three buttons are fully built but set to GONE, so they take no space and only
        // login and sign-up show. Showing any of them again only takes a visibility change.
        rlBtnListenLive.setVisibility(View.GONE);
        rlBtnWatchLive.setVisibility(View.GONE);
        rlBTnSkip.setVisibility(View.GONE);
    }
}
