package tv.galderel.vod.components.rvSeason;

/**
 * One row of the season list: the season asset's id and its title.
 */
public class SeasonListItem {
    public int id;
    private String name;

    public SeasonListItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
