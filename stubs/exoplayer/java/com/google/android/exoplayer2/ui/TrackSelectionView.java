// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ui.TrackSelectionView: the view of a
// renderer's tracks, shown in a dialog. No track is ever decoded, so it lists none; it keeps its
// two options.
package com.google.android.exoplayer2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Pair;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class TrackSelectionView extends LinearLayout {

    private boolean showDisableOption;
    private boolean allowAdaptiveSelections;

    private TrackSelectionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** A dialog titled title holding a new view for the renderer, with OK and Cancel buttons. */
    public static Pair<AlertDialog, TrackSelectionView> getDialog(Activity activity, CharSequence title,
            DefaultTrackSelector trackSelector, int rendererIndex) {
        TrackSelectionView view = new TrackSelectionView(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        return Pair.create(dialog, view);
    }

    public void setShowDisableOption(boolean showDisableOption) {
        this.showDisableOption = showDisableOption;
    }

    public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
        this.allowAdaptiveSelections = allowAdaptiveSelections;
    }
}
