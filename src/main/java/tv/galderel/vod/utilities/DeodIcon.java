/*
 * Supplies an icon font to the Iconics library. The nested Icon enum pairs each icon name with its
 * glyph character, and the outer class exposes those names, the glyph map and the font file loaded
 * from the app's assets. The name-to-character map and the Typeface are cached in static fields,
 * so all instances share one copy after first use. Icon names carry the gmd_ prefix that
 * getMappingPrefix reports, so markup such as {gmd_menu} resolves to a glyph.
 */
package tv.galderel.vod.utilities;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

public class DeodIcon implements ITypeface {

    /**
     * Built lazily from Icon.values() on the first getCharacters call and then reused by every
     * instance.
     */
    private static HashMap<String, Character> characters;
    private static Typeface fontTypeface;

    @Override
    public HashMap<String, Character> getCharacters() {
        if (characters == null) {
            HashMap<String, Character> characterHashMap = new HashMap<String, Character>();

            Icon[] icons = Icon.values();
            for (Icon icon : icons) {
                characterHashMap.put(icon.name(), icon.character);
            }

            characters = characterHashMap;
        }
        return characters;
    }

    @Override
    public IIcon getIcon(String key) {
        // An unknown key makes Icon.valueOf throw IllegalArgumentException rather than return
        // null.
        return Icon.valueOf(key);
    }

    @Override
    public int getIconCount() {
        // Goes through getCharacters() so the cached map is built if it does not exist yet.
        return getCharacters().size();
    }

    @Override
    public Collection<String> getIcons() {
        // Rebuilt on each call in enum declaration order, so callers get a new list they may
        // modify.
        Collection<String> icons = new LinkedList<>();

        for (Icon icon : Icon.values()) {
            icons.add(icon.name());
        }
        return icons;
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";

    }

    @Override
    public String getLicense() {
        return "";

    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context context) {
        // A failed load returns null without caching anything, so the next call tries to read the
        // asset again.
        if (fontTypeface == null) {
            try {
                fontTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/deod-icon-font-v2.ttf");
            } catch (Exception e) {
                return null;
            }
        }
        return fontTypeface;
    }

    @Override
    public String getFontName() {
        return "Deod Icon";
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public String getMappingPrefix() {
        return "gmd";
    }

    /**
     * Each constant's name is its lookup key, and its char argument is the glyph it renders.
     */
    public enum Icon implements IIcon {

        gmd_angle_down('\ue800'),

        gmd_angle_right('\ue801'),

        gmd_angle_up('\ue802'),

        gmd_debug('\ue803'),

        gmd_exit('\ue804'),

        gmd_left_arrow('\ue805'),

        gmd_left_arrow_no_padding('\ue806'),

        gmd_menu('\ue807'),

        gmd_search('\ue808'),

        gmd_cast('\ue809'),

        gmd_share('\ue80a'),

        gmd_emo_tongue('\ue80b'),

        gmd_emo_coffee('\ue80c'),

        gmd_emo_sunglasses('\ue80d'),

        gmd_threedot('\ue80e'),

        gmd_minus('\ue80f'),

        gmd_spin1('\ue830'),

        gmd_spin2('\ue831'),

        gmd_spin3('\ue832'),

        gmd_archive('\ue810'),
        gmd_minus_circle('\ue811'),
        gmd_reorder('\uf008'),
        gmd_plus('\ue812');

        /**
         * The shared DeodIcon that getTypeface returns, created on the first request.
         */
        private static ITypeface iconTypeface;
        char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public ITypeface getTypeface() {
            if (iconTypeface == null) {
                iconTypeface = new DeodIcon();
            }
            return iconTypeface;
        }
    }
}
