/*
 * Welcome screen that loops a muted video from the app's assets behind a rotating text slider of
 * welcome messages. The TextureView is sized to cover the whole screen and centered with negative
 * margins. This fragment is its SurfaceTextureListener: a MediaPlayer is created each time the
 * surface texture becomes available and released when the texture is destroyed or the fragment
 * detaches. initDesignSize must run before adjustTextureLayout, which scales by the video's design
 * size; updateLayout repeats the sizing.
 */
package tv.galderel.vod.fragments.splash;

import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.IOException;

import tv.galderel.vod.R;
import tv.galderel.vod.components.rvSlider.textslider.Animations.DescriptionAnimation;
import tv.galderel.vod.components.rvSlider.textslider.SliderLayout;
import tv.galderel.vod.components.rvSlider.textslider.SliderTypes.TextSliderView;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.models.TextSliderItem;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

public class WelcomeFr extends BaseFragment implements TextureView.SurfaceTextureListener {
	private static final String TAG = WelcomeFr.class.getSimpleName();

    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    DataStore dataStore;
    /**
     * Floats, so the scale division below keeps its fraction instead of truncating.
     */
    private float designHeight;	
    private float designWidth;	

    /**
     * Portrait: height fills the screen and width is screenH / 720 * 1280. On a 1080x1920 screen
     * that gives a 3413x1920 view, a margin of (3413 - 1080) / 2 = 1166 and a left margin of
     * -1166, which centers it horizontally.
     */
    private void adjustTextureLayout() {
        FrameLayout.LayoutParams lps;
        int margin;
        
        if (DisplayMgr.getInstance().getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            int newW = (int) (DisplayMgr.getInstance().getScreenH() / designWidth * designHeight);  // scale to 'designHeight - designWidth' ratio
            int newH = DisplayMgr.getInstance().getScreenH();
            lps = new FrameLayout.LayoutParams(newW, newH);
            margin = (newW - DisplayMgr.getInstance().getScreenW()) / 2;
            lps.setMargins(margin*-1, 0, 0, 0);		// center video (positive or negative margin to move Right or Left, respectively)
            textureView.setLayoutParams(lps);
        } else {
            // Landscape: a square the width of the screen. On 1920x1080 that is 1920x1920 with a
            // top margin of -(1920 - 1080) / 2 = -420, centering it vertically. Integer division
            // drops half a pixel when the difference is odd.
            int newSize = DisplayMgr.getInstance().getScreenW();
            lps = new FrameLayout.LayoutParams(newSize, newSize);
            margin = (newSize - DisplayMgr.getInstance().getScreenH()) / 2;
            lps.setMargins(0, margin*-1, 0, 0);		// center video (positive margin to move Up or negative to move Down)
            textureView.setLayoutParams(lps);
        }
    }

    /**
     * Must run before adjustTextureLayout. Left at 0, the portrait division would yield Infinity,
     * which casts to Integer.MAX_VALUE.
     */
    private void initDesignSize() {
		// WelcomeScreen video is 720x1280
        this.designWidth = 720;
        this.designHeight = 1280;
    }

    public static WelcomeFr newInstance() {
        return new WelcomeFr();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.dataStore = DataStore.getInstance();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View currentView = inflater.inflate(R.layout.layout_welcome, container, false);
		Helper.setAppBackground(currentView);
		return currentView;
	}

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops and frees the player when the fragment leaves its activity, and nulls it so the
        // texture callbacks find no player.
        if(this.mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player renders into this texture, so it goes with it; a new one starts when the texture is available again.
        if (this.mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Returning true tells TextureView that it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        Surface surface = new Surface(texture);
        AssetFileDescriptor afd = null;
        try {
            // The video is opened as an AssetFileDescriptor, so the player is given the offset and
            // length of the video inside the package.
            afd = getActivity().getAssets().openFd("defenders.m4v");
            // A player from an earlier texture is released before a new one replaces it.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(0, 0);
            // prepareAsync does not block; playback begins in the prepared callback.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(final MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
        } catch (IllegalArgumentException e) {
            e.getMessage();
        } catch (SecurityException e) {
            e.getMessage();
        } catch (IllegalStateException e) {
            e.getMessage();
        } catch (IOException e) {
            e.getMessage();
        } finally {
            // The Surface wrapper and the descriptor are released in every case. MediaPlayer
            // allows closing the descriptor once setDataSource has returned.
            surface.release();
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
        }
    }

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.rlSliderContainer);
		SliderLayout sliderShow = (SliderLayout) rl.findViewById(R.id.slider);
        // One slide per welcome message from DataStore, each with an empty Bundle; with no
        // messages, no slides are added.
        for (DisplayMgr.WelcomeMsg welcomeMsg : dataStore.getWelcomeMessage()) {
        	TextSliderView textSliderView = new TextSliderView(getActivity());
            TextSliderItem textSliderItem = new TextSliderItem(welcomeMsg.title,welcomeMsg.message); 
            textSliderView.setTextSliderItem(textSliderItem);
            final Bundle bundle = new Bundle();
            textSliderView.bundle(bundle);
            sliderShow.addSlider(textSliderView);
        }
        sliderShow.setPresetTransformer(SliderLayout.Transformer.Default);
        sliderShow.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderShow.setCustomAnimation(new DescriptionAnimation());
        // Slides advance every 4000 ms.
        sliderShow.setDuration(4000);
        initDesignSize();		// initialize design sizes (used when adjusting video)
        this.textureView = (TextureView) rootView.findViewById(R.id.textureView);
        // The listener is attached here so that onSurfaceTextureAvailable starts the video once
        // the texture exists.
        this.textureView.setSurfaceTextureListener(this);
        adjustTextureLayout();		// apply corresponding settings
		constructLayout();
	}

    @Override
    public void updateLayout() {
        adjustTextureLayout();
    }

	/**
	 * Empty; the welcome layout is set up in onViewCreated.
	 */
	@Override
	public void constructLayout() {
	}
}
