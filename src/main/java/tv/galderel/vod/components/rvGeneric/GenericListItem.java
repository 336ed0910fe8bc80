/*
 * Serializable value holder for a list entry's id, nesting level, display text and slug, all set
 * once in the constructor and exposed only through getters.
 */
package tv.galderel.vod.components.rvGeneric;

import java.io.Serializable;

public class GenericListItem implements Serializable {
    private int id;
    private String text;
    private int level;
    private String slug;

    public GenericListItem(int id, int level, String text,String slug) {
        this.id = id;
        this.level = level;
        this.text = text;
        this.slug = slug;
    }

    public int getId()
    {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getSlug() { return slug;}

    public String getText() {
        return text;
    }
}
