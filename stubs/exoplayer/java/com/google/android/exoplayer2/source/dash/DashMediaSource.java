// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.source.dash.DashMediaSource. It holds
// the manifest Uri and reads the manifest's track groups when the player prepares; no media is
// fetched.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubmedia.DashManifest;

/**
 * Reads the manifest itself when the player asks for track groups, and ignores the data source
 * factory, chunk source factory, handler and listener that ExoPlayer's DashMediaSource uses to
 * fetch the manifest and report events.
 */
public final class DashMediaSource implements MediaSource {

    private final Uri manifestUri;

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            MediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
    }

    /** A group per video, audio or text AdaptationSet, with a format per Representation. */
    @Override
    public TrackGroupArray getTrackGroups() throws IOException {
        List<TrackGroup> groups = new ArrayList<>();
        for (DashManifest.AdaptationSet set : DashManifest.read(manifestUri.toString(), Collections.<String, String>emptyMap())) {
            int type = "video".equals(set.type) ? C.TRACK_TYPE_VIDEO : "audio".equals(set.type) ? C.TRACK_TYPE_AUDIO
                    : "text".equals(set.type) ? C.TRACK_TYPE_TEXT : 0;
            Format[] formats = new Format[set.representations.size()];
            for (int i = 0; i < formats.length; i++) {
                Map<String, String> representation = set.representations.get(i);
                formats[i] = new Format(representation.get("id"), number(representation.get("bandwidth")),
                        number(representation.get("width")), number(representation.get("height")), representation.get("lang"));
            }
            if (type != 0 && formats.length > 0) {
                groups.add(new TrackGroup(type, formats));
            }
        }
        return new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    private static int number(String value) {
        return value == null ? Format.NO_VALUE : Integer.parseInt(value);
    }
}
