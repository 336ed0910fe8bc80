/*
 * Holds the app's UI colour scheme in one shared UIColors object and lets server-supplied settings
 * override it. Building the manager registers it as the static instance and fills the colours with
 * built-in defaults through reset. setUISettings then walks a list of key/value settings. Each
 * recognised colour key becomes a parsed colour passed through Helper.adjustAlpha with 1f, and the
 * transparency key becomes a float. Callers holding the object from getColors see every later
 * reset or setUISettings change.
 */
package tv.galderel.vod.uiconfig;

import android.app.Activity;
import android.graphics.Color;

import java.util.ArrayList;

import tv.galderel.vod.data.models.api.ApplicationSetting;
import tv.galderel.vod.utilities.Helper;

public class UIConfigMgr {

    /**
     * Created once in the constructor and only mutated after that, never replaced.
     */
    private UIColors colors;

    /**
     * Set by the constructor. getInstance returns null before any manager is built, and each new
     * manager replaces the previous one.
     */
    private static UIConfigMgr instance;

    public UIConfigMgr(Activity launchActivity) {
        instance = this;

        this.colors = new UIColors();

        // Defaults must be written here, because a new UIColors starts with every int field at 0
        // and every float at 0.0.
        this.reset();
    }

    public static UIConfigMgr getInstance() {
        return instance;
    }

    /**
     * Returns the live object, not a copy, so values read later reflect any reset or setUISettings
     * made since.
     */
    public UIColors getColors() {
        return this.colors;
    }

    /**
     * Writes all 22 UIColors fields, undoing every override that setUISettings applied earlier.
     */
    public void reset() {
        this.colors.introText =  0xFF000000;
        this.colors.back = 0xffe6e6e6;
        this.colors.backPressed = 0xffd2d2d2;
        this.colors.backTextTitle = 0xFF000000;
        this.colors.backTextBody = 0xFF000000;
        this.colors.backTextHint = 0xFF787878;
        this.colors.backDivider = 0xffc8c8c8;

        this.colors.primary = 0xFF000000;	// black
        this.colors.primaryText = 0xFFFFFFFF;
        this.colors.primaryAccent = 0xff01b6ed;
        this.colors.primaryTransparency = 0.9f;

        this.colors.secondary = 0xffdcdcdc; // grey
        this.colors.secondaryPressed = 0xffc8c8c8;
        this.colors.secondaryText = 0xFF000000; // black

        this.colors.accent = 0xff01b6ed;
        this.colors.accentPressed = 0xff01a3d5;
        this.colors.accentText = 0xFFFFFFFF; // white

        this.colors.formField = 0xfff5f5f5; // a bit lighter than back color
        this.colors.formFieldText = 0xFF000000; // black
        // Only this default ties the value to accentPressed. A color-accent-pressed setting does
        // not change formFieldAccent, which has its own key.
        this.colors.formFieldAccent = 0xff01a3d5; // same as accentPressed

        this.colors.posterTapTransparency = 0.2f;
        this.colors.footerTextPressedAlpha = 0.75f;

    }

    /**
     * Settings are applied in list order on top of the current values, with no reset first. Keys
     * missing from the list keep what they had, a key given twice ends with its last value, and
     * unknown keys are ignored. The list and every key must be non-null, because both are
     * dereferenced.
     */
    public void setUISettings(ArrayList<ApplicationSetting> settings) {
        for (ApplicationSetting setting : settings) {

            // Each colour branch follows the same steps: empty values are skipped, a missing
            // leading # is added, then Color.parseColor reads the text. For example, "ff0000"
            // becomes "#ff0000" and parses to 0xffff0000.
            if (setting.key.contentEquals("color-intro-text")) {
                if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        // The prefixed text is written back into the setting object, so the
                        // caller's list is changed as well.
                        setting.value = "#" + setting.value;
                    }
                    // Color.parseColor throws IllegalArgumentException for text it cannot read.
                    // Nothing here catches it, so the exception leaves the loop: settings later in
                    // the list are not applied, while earlier ones stay.
                    this.colors.introText = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-background")) {
                if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    // A value that already starts with #, such as "#e6e6e6", is parsed unchanged.
                    this.colors.back = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-background-pressed")) {
                if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    this.colors.backPressed = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-background-text-title")) {
                if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    this.colors.backTextTitle = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-background-text-body")) {
                if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    this.colors.backTextBody = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-background-text-hint")) {
                if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    this.colors.backTextHint = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-background-divider")) {
                if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    this.colors.backDivider = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-primary")) {
                    if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    this.colors.primary = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-primary-text")) {
                if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    this.colors.primaryText = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-primary-accent")) {
                    if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    this.colors.primaryAccent = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-primary-transparency")) {
                // The one non-colour key: the value is parsed as a float with no # handling and no
                // range check, so "0.5" gives 0.5f and "1.5" is kept as 1.5f.
                if (!Helper.isNullOrEmpty(setting.value)) {
                    try {
                        // Text that Float.parseFloat cannot read is ignored, leaving the previous
                        // transparency in place.
                        this.colors.primaryTransparency = Float.parseFloat(setting.value);
                    } catch (NumberFormatException ex) {}
                }

            } else if (setting.key.contentEquals("color-secondary")) {
                if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    this.colors.secondary = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-secondary-pressed")) {
                if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    this.colors.secondaryPressed = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-secondary-text")) {
                if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    this.colors.secondaryText = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-accent")) {
                if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    this.colors.accent = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-accent-pressed")) {
                if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    this.colors.accentPressed = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-accent-text")) {
                if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    this.colors.accentText = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-form-field")) {
                if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    this.colors.formField = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-form-field-text")) {
                if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    this.colors.formFieldText = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }

            } else if (setting.key.contentEquals("color-form-field-accent")) {
                if (!Helper.isNullOrEmpty(setting.value)) {
                    if (!setting.value.startsWith("#")) {
                        setting.value = "#" + setting.value;
                    }
                    // Last of the 20 recognised keys. posterTapTransparency and
                    // footerTextPressedAlpha have no key, so they keep the values reset gave them.
                    this.colors.formFieldAccent = Helper.adjustAlpha(Color.parseColor(setting.value), 1f);
                }
            }

        }
    }
}
