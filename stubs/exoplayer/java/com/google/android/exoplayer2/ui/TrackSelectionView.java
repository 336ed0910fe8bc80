// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.ui.TrackSelectionView: the view of a
// renderer's tracks, shown in a dialog: "None" (when shown), "Auto", and a row per track of the
// renderer's groups, with the selector's current choice checked. The dialog's OK gives the choice
// to the selector. One track is picked at a time.
package com.google.android.exoplayer2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TrackSelectionView extends LinearLayout {

    private static final int NONE = -2;
    private static final int AUTO = -1;

    private final DefaultTrackSelector trackSelector;
    private final int rendererIndex;
    private final TrackGroupArray trackGroups;
    private boolean showDisableOption;
    private boolean allowAdaptiveSelections;
    private boolean isDisabled;
    private DefaultTrackSelector.SelectionOverride override;

    /**
     * The constructor is private here, so only getDialog builds this view; ExoPlayer's view has
     * public constructors and an init method that takes the selector and renderer.
     */
    private TrackSelectionView(Context context, DefaultTrackSelector trackSelector, int rendererIndex) {
        super(context);
        setOrientation(VERTICAL);
        this.trackSelector = trackSelector;
        this.rendererIndex = rendererIndex;
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        trackGroups = info == null ? new TrackGroupArray() : info.getTrackGroups(rendererIndex);
        isDisabled = trackSelector.getParameters().getRendererDisabled(rendererIndex);
        override = trackSelector.getParameters().getSelectionOverride(rendererIndex, trackGroups);
        updateViews();
    }

    /** A dialog titled title holding a new view for the renderer, with OK and Cancel buttons. */
    public static Pair<AlertDialog, TrackSelectionView> getDialog(Activity activity, CharSequence title,
            DefaultTrackSelector trackSelector, int rendererIndex) {
        final TrackSelectionView view = new TrackSelectionView(activity, trackSelector, rendererIndex);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        view.applySelection();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        return Pair.create(dialog, view);
    }

    public void setShowDisableOption(boolean showDisableOption) {
        this.showDisableOption = showDisableOption;
        updateViews();
    }

    /**
     * The value is only stored, so every row picks one track, whereas ExoPlayer lets several
     * tracks of an adaptive group be checked when this is on.
     */
    public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
        this.allowAdaptiveSelections = allowAdaptiveSelections;
    }

    private void updateViews() {
        removeAllViews();
        if (showDisableOption) {
            // Row labels are fixed English text here; ExoPlayer takes them from string resources.
            addRow("None", isDisabled, NONE, 0);
        }
        addRow("Auto", !isDisabled && override == null, AUTO, 0);
        for (int g = 0; g < trackGroups.length; g++) {
            for (int t = 0; t < trackGroups.get(g).length; t++) {
                boolean picked = !isDisabled && override != null && override.groupIndex == g && override.tracks[0] == t;
                // Every track row is clickable here; ExoPlayer disables rows for tracks the
                // renderer cannot handle.
                addRow(name(trackGroups.get(g).getFormat(t)), picked, g, t);
            }
        }
    }

    private void addRow(String text, boolean checked, final int group, final int track) {
        CheckedTextView row = (CheckedTextView) LayoutInflater.from(getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, this, false);
        row.setText(text);
        row.setChecked(checked);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isDisabled = group == NONE;
                override = group >= 0 ? new DefaultTrackSelector.SelectionOverride(group, track) : null;
                updateViews();
            }
        });
        addView(row);
    }

    private void applySelection() {
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.getParameters().buildUpon()
                .setRendererDisabled(rendererIndex, isDisabled)
                .clearSelectionOverrides(rendererIndex);
        if (override != null) {
            builder.setSelectionOverride(rendererIndex, trackGroups, override);
        }
        trackSelector.setParameters(builder.build());
    }

    /** Resolution, language and bitrate, as far as the format gives them; else its id. */
    private static String name(Format format) {
        List<String> parts = new ArrayList<>();
        if (format.width > 0 && format.height > 0) {
            parts.add(format.width + " × " + format.height);
        }
        if (format.language != null) {
            parts.add(new Locale(format.language).getDisplayLanguage());
        }
        if (format.bitrate > 0) {
            parts.add(String.format(Locale.US, "%.2f Mbps", format.bitrate / 1000000f));
        }
        return parts.isEmpty() ? format.id : TextUtils.join(", ", parts);
    }
}
