/*
 * Holds the level, key and value of one DebugListAdapter row. Level 0 marks a key/value row; any
 * other level marks a title row.
 */
package tv.galderel.vod.components.rvDebug;

public class DebugListItem {
    private int level = 0;
    private String key = "";
    private String value = "";

        public DebugListItem(int level, String key, String value) {
        this.level = level;
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public int getLevel() {
        return level;
    }

    public String getValue() {
        return value;
    }
}
