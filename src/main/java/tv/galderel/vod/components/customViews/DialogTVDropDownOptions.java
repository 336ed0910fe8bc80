package tv.galderel.vod.components.customViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.data.Common;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.data.models.api.GenreList;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * The three-dot options of the TV screens (guide and now/next): the genre filter and the program
 * reminders. The static instance is whichever object was constructed last.
 */
public class DialogTVDropDownOptions {

    private static DialogTVDropDownOptions instance;

    private Dialog dialog;

    private View rootView;

    private Activity activity;

    private DataStore dataStore;

    /**
     * getInstance returns null until an object has been constructed.
     */
    public DialogTVDropDownOptions() {
        instance = this;
    }

    public static DialogTVDropDownOptions getInstance() {
        return instance;
    }

    /**
     * The click flag is cleared even when no dialog exists. Nulling the dialog makes the next show
     * build a fresh one.
     */
    public void dismiss() {
        ScreenMgr.getInstance().resetClickInProgress();
        try {
            if (null != dialog) {
                this.dialog.dismiss();
                this.dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the options for the given TV collection. Each option closes the dialog and opens its
     * screen on top of the TV screen, which the genre filter later updates through update(genre).
     */
    public void show(Activity activity, final Collection collection) {
        dataStore = DataStore.getInstance();
        this.activity = activity;

        // The dialog is built once and reused until dismiss. It is the watch/download options'
        // panel: a full-screen frame around a button container.
        if (null == this.dialog) {
            this.dialog = new Dialog(this.activity);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rootView = layoutInflater.inflate(R.layout.tmpl_watch_download_options, null);
            rootView.setMinimumWidth(DisplayMgr.getInstance().getScreenW());
            rootView.setMinimumHeight(DisplayMgr.getInstance().getScreenH());

            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Cancel Button creation
            LinearLayout llBtnCancel = rootView.findViewById(R.id.llButtonContainer);
            llBtnCancel = llBtnCancel.findViewById(R.id.llBtnCancel);
            RelativeLayout vgButtonCancel = llBtnCancel.findViewById(R.id.tmplRlButton);
            MaterialItem materialItemCancel = new MaterialItem(vgButtonCancel, MaterialViewType.BUTTON_SECONDARY_NO_DECO, Common.ButtonType.BUTTON_TYPE_DOWNLOAD, dataStore.findResourceString("_CANCEL_"), false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            Helper.constructMaterialView(activity, materialItemCancel);

            dialog.setContentView(rootView);
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ScreenMgr.getInstance().resetClickInProgress();
                }
            });
        }

        // Tapping anywhere outside the panel dismisses the dialog.
        FrameLayout mainLayout = rootView.findViewById(R.id.flDownloadWatchOptions);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout buttonLayout = rootView.findViewById(R.id.llButtonContainer);
        Helper.setBackgroundAndKeepPadding(buttonLayout, new ColorDrawable(UIConfigMgr.getInstance().getColors().back));
        // Taps on the panel itself must not fall through to the frame and dismiss.
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //disable onclick in this layout
            }
        });

        LinearLayout llOptionsButtons = buttonLayout.findViewById(R.id.llOptionsButtons);
        llOptionsButtons.removeAllViews();

        // genre filter, offered when the collection has genres to filter by
        if (!Helper.isNullOrEmpty(collection.genres) && collection.genreFilter) {
            placeOption(llOptionsButtons, dataStore.findResourceString("_Genres_"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ScreenMgr.getInstance().isClickInProgress()) {
                        return;
                    }
                    // All channels first, then the collection's genres in their order.
                    GenreList genreList = new GenreList();
                    genreList.activeGenre = collection.getActiveGenre();

                    Genre allGenre = new Genre();
                    allGenre.name = dataStore.findResourceString("_All_Channels_");
                    allGenre.slug = "_all_genres_";
                    genreList.genres.add(allGenre);

                    for (Genre genre : collection.genres) {
                        genreList.genres.add(genre);
                    }

                    dismiss();
                    ScreenMgr.getInstance().setClickInProgress();
                    ScreenMgr.getInstance().change(ScreenMgr.Type.GENRE_FILTER, genreList, false);
                }
            });
        }

        // program reminders
        placeOption(llOptionsButtons, dataStore.findResourceString("_Reminders_"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ScreenMgr.getInstance().isClickInProgress()) {
                    return;
                }
                dismiss();
                ScreenMgr.getInstance().setClickInProgress();
                ScreenMgr.getInstance().change(ScreenMgr.Type.TV_PROGRAM_REMINDERS, collection, false);
            }
        });
        llOptionsButtons.setVisibility(View.VISIBLE);

        dialog.show();
        // The flag is cleared once the dialog is up, so its buttons accept clicks.
        ScreenMgr.getInstance().resetClickInProgress();
    }

    private void placeOption(LinearLayout parentLinLay, String text, View.OnClickListener listener) {
        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View buttonView = vi.inflate(R.layout.tmpl_button_no_deco, null);
        MaterialItem material = new MaterialItem(buttonView, MaterialViewType.BUTTON_SECONDARY_NO_DECO, text, false, listener);
        int btmPadding = (int) DisplayMgr.convertDpToPixel(2.0f, activity);
        material.rlParent.setPadding(0, 0, 0, btmPadding);
        Helper.constructMaterialView(activity, material);
        parentLinLay.addView(buttonView);
    }
}
