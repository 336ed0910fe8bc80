package tv.galderel.vod.hssPlayer.cast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * The Cast expanded controls screen. CastOptionsProvider names it for the expanded controller and
 * the media notification, and Helper and DeodService start it while a cast session plays.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
