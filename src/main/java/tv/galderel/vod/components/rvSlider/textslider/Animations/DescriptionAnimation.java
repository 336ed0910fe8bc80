package tv.galderel.vod.components.rvSlider.textslider.Animations;

/**
 * The text slides' description animation, the same as the banner slides'.
 */
public class DescriptionAnimation extends tv.galderel.vod.components.rvSlider.Animations.DescriptionAnimation {
}
