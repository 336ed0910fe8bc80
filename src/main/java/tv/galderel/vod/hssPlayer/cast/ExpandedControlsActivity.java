package tv.galderel.vod.hssPlayer.cast;

import android.support.v7.app.AppCompatActivity;

/**
 * The Cast expanded controls screen. CastOptionsProvider names it for the expanded controller and
 * the media notification, and Helper and DeodService start it while a cast session plays.
 */
public class ExpandedControlsActivity extends AppCompatActivity {
}
