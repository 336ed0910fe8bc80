package tv.galderel.vod.uiconfig;

/**
 * Mutable color set shared through UIConfigMgr. The ints are ARGB colors, set by UIConfigMgr.reset
 * and overridden by setUISettings.
 */
public class UIColors {

    public int introText;
    public int back;                // for main app backgrounds
    public int backPressed;         // for main app pressed 'backgrounds'
    public int backTextTitle;       // for title texts shown on back
    public int backTextBody;        // for body texts shown on back
    public int backTextHint;        // for hint (secondary) texts shown on back
    public int backDivider;            // for 'horizontal separator' textviews or lines

    public int primary;                    // for Movie card title
    public int primaryText;                // for Movie card title text
    public int primaryAccent;            // for Movie card activation button / price button
    /**
     * Taken from settings without a range check, so any parsed float, such as 1.5, is stored as
     * is. Default 0.9.
     */
    public float primaryTransparency;    // transparency of background image

    public int secondary;                // for Movie card background color
    public int secondaryPressed;        // for Movie card background color if we tap it
    public int secondaryText;            // for Movie card description text and price text

    public int accent;                    // for general accent buttons (login, register and terms and conditions dialog)
    public int accentPressed;            // same as above, when it gets pressed
    public int accentText;                // for text of accent buttons

    public int formField;                // for background of form input fields (edittext, spinner, etc.)
    public int formFieldText;            // for text of form input fields
    public int formFieldAccent;            // needed for checkmark accent color

    /**
     * Defaults are 0.2 and 0.75, set in UIConfigMgr.reset.
     */
    public float posterTapTransparency;            // transparency of poster when tapped down
    public float footerTextPressedAlpha;        // transparency of text and icons in a moviecard if its area is tapped

}
