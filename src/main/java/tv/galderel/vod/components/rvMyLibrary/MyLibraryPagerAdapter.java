/*
 * Supplies the two pages of a pager: position 0 builds a playlists fragment and position 1 builds
 * a favorites fragment.
 */
package tv.galderel.vod.components.rvMyLibrary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import tv.galderel.vod.fragments.menu.myLibrary.MyFavoritesFr;
import tv.galderel.vod.fragments.menu.myLibrary.MyPlaylistsFr;

public class MyLibraryPagerAdapter extends FragmentStatePagerAdapter {
    public MyLibraryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Returns a fresh instance on every call, because FragmentStatePagerAdapter can destroy
        // off-screen pages and ask for them again.
        if (position == 0) {
            return MyPlaylistsFr.newInstance();
        } else if (position == 1){
            return MyFavoritesFr.newInstance();
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        // Must match the branches in getItem; a larger count would reach its null return.
        return 2;
    }
}
