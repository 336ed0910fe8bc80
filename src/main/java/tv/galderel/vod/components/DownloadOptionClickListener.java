/*
 * Handles a tap on the download option through a chain of asynchronous steps. It first dismisses
 * the options dialog and checks the factory's download conditions. It then registers the download
 * through DownloadRulesMgr and requests a download session from AuthMgr. When both replies allow
 * it, it builds a DownloadableVideoData and passes it to DeodService. A rejection at either step
 * instead shows an error dialog whose message is looked up from the reply's reason key.
 */
package tv.galderel.vod.components;

import android.app.Dialog;
import android.view.View;

import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.DialogDownloadWatchOptions;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodService;
import tv.galderel.vod.data.DownloadRulesMgr;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.data.models.api.SetDLResponse;
import tv.galderel.vod.data.models.download.DownloadableVideoData;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.SerializationUtils;

class DownloadOptionClickListener implements View.OnClickListener {

    /**
     * These collaborators are captured at construction and read later inside the callbacks. The
     * factory supplies the activity used for error dialogs.
     */
    final ComponentFactory componentFactory;
    final AssetVideo assetVideo;
    final Asset asset;
    final DeodService deodService;

    DownloadOptionClickListener(ComponentFactory componentFactory, AssetVideo assetVideo, Asset asset, DeodService deodService) {
        this.componentFactory = componentFactory;
        this.assetVideo = assetVideo;
        this.asset = asset;
        this.deodService = deodService;
    }

    public void onClick(final View v) {

        // The options dialog is dismissed before any check, so it closes even when the download
        // cannot go ahead.
        DialogDownloadWatchOptions.getInstance().dismiss();

        // A failed condition check ends the tap here, before any request is sent.
        if( false == componentFactory.checkDownloadConditions(true)) {
            return;
        }

        DownloadRulesMgr downloadRulesMgr = DownloadRulesMgr.getInstance();
        // This first asynchronous step records the video, by id and role, with the status
        // "downloading". The reply's continuee flag decides whether a session is requested.
        downloadRulesMgr.setDownload(assetVideo.id, "downloading", assetVideo.videoRole, new DownloadRulesMgr.OnTaskCompleted() {
            @Override
            public void OnTaskCompleted(SetDLResponse taskResult) {
                ComponentFactory.getTag();
                final String continueFlag = "Continue: " + taskResult.continuee;
                // Only an allowed registration leads to the session request. Otherwise the reply's
                // reason key becomes the error message below.
                if( taskResult.continuee ) {
                    // This second asynchronous step asks for download session info for the same
                    // video id and role.
                    AuthMgr.getInstance().getDownloadSessionInfo(assetVideo.id, assetVideo.videoRole, new AuthMgr.OnTaskCompleted() {
                        @Override
                        public void OnTaskCompleted(SessionInfo sessionInfo) {
                            ComponentFactory.getTag();
                            final String continueFlag = "Continue: " + sessionInfo.continuee;
                            ComponentFactory.getTag();
                            final String sessionId = "SessionId: " + sessionInfo.sessionId;
                            ComponentFactory.getTag();
                            final String serviceType = "ServiceType: " + sessionInfo.serviceType;
                            ComponentFactory.getTag();
                            final String seekTime = "SeekTime: " + sessionInfo.seekTime;
                            ComponentFactory.getTag();
                            final String timeShiftOffset = "TimeShiftOffset: " + sessionInfo.timeShiftOffset;
                            ComponentFactory.getTag();
                            final String encodedXML = "EncodedAuthXml: " + sessionInfo.encodedAuthXml;

                            // The session reply can still refuse the download, and then its reason
                            // key drives the error dialog in the else branch.
                            if( sessionInfo.continuee == true ) {

                                DownloadableVideoData dld = new DownloadableVideoData();
                                dld.user = AuthMgr.getCurrentUser();
                                dld.asset = new Asset();
                                // The stored asset is the result of
                                // SerializationUtils.cloneObject. Its pay plans are cleared, and
                                // its packages only when that list is non-null.
                                dld.asset = (Asset) SerializationUtils.cloneObject(asset);
                                dld.asset.payPlans.clear();
                                if (dld.asset.packages != null) {
                                    dld.asset.packages.clear();
                                }

                                // Only the listed fields are carried into a new AssetVideo. Its
                                // asset field points at the asset given to this listener, not at
                                // the cleaned copy in dld.asset.
                                dld.assetVideo = new AssetVideo();
                                dld.assetVideo.id = assetVideo.id;
                                dld.assetVideo.name = assetVideo.name;
                                dld.assetVideo.streamUrl = assetVideo.streamUrl;
                                dld.assetVideo.videoRole = assetVideo.videoRole;
                                dld.assetVideo.quality = assetVideo.quality;
                                dld.assetVideo.identifier = assetVideo.identifier;
                                dld.assetVideo.format = assetVideo.format;
                                dld.assetVideo.asset = asset;

                                dld.sessionInfo = new SessionInfo();
                                // The session reply itself is kept, replacing the SessionInfo
                                // created on the previous line.
                                dld.sessionInfo = sessionInfo;

                                // The prepared data is handed to the service, with false as its
                                // second argument.
                                deodService.proceedDownload(dld, false);

                            } else {
                                final DataStore ds = DataStore.getInstance();
                                CustomAlertDialog alert = new CustomAlertDialog(componentFactory.activity);
                                alert.setTitle(ds.findResourceString("_Error_"));
                                alert.setMessage(ds.findResourceString(sessionInfo.reason.key));
                                alert.setPositiveBtnTxt(ds.findResourceString("_Ok_"));

                                final Dialog dialog = alert.getDialog();

                                // Pressing OK clears ScreenMgr's click-in-progress state and then
                                // cancels the dialog.
                                alert.setPositiveBtnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ComponentFactory.getTag();
                                        ScreenMgr.getInstance().resetClickInProgress();
                                        dialog.cancel();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
                } else {
                    // A rejected registration shows the same kind of error dialog, using the
                    // registration reply's reason key.
                    final DataStore ds = DataStore.getInstance();
                    CustomAlertDialog alert = new CustomAlertDialog(componentFactory.activity);
                    alert.setTitle(ds.findResourceString("_Error_"));
                    alert.setMessage(ds.findResourceString( taskResult.reason.key ));
                    alert.setPositiveBtnTxt(ds.findResourceString("_Ok_"));

                    final Dialog dialog = alert.getDialog();

                    // As in the session branch, OK resets the click-in-progress state before
                    // cancelling.
                    alert.setPositiveBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ComponentFactory.getTag();
                            ScreenMgr.getInstance().resetClickInProgress();
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }
}
