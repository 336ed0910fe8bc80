package tv.galderel.vod.components.rvSeason;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.asset.SeasonEpisodesTabFr;

/**
 * One page per season, in the order of the season tabs; a page lists that season's episodes
 * (its childs).
 */
public class SeasonPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Asset> seasons;

    public SeasonPagerAdapter(FragmentManager fm, ArrayList<Asset> seasons) {
        super(fm);
        this.seasons = seasons;
    }

    @Override
    public Fragment getItem(int position) {
        return SeasonEpisodesTabFr.newInstance(seasons.get(position).childs);
    }

    @Override
    public int getCount() {
        return seasons.size();
    }
}
