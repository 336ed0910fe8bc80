package tv.galderel.vod.fragments.collection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.rvGeneric.GenericAdapter;
import tv.galderel.vod.data.CollectionMgr;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * Renders one collection as a vertical stack: an optional banner slider on top, then one component
 * per child collection, picked by the child's type string. Build it only through newInstance,
 * which supplies the arguments read in onViewCreated.
 */
public class GenericCollectionFr extends BaseFragment
{
    protected static final String DESCRIBABLE_KEY = "Collection";                        // getArgument() key
    private static final String className = GenericCollectionFr.class.getSimpleName();   // save class name
    protected LinearLayout llContainer;                                                  // fragments' container widget
    protected Collection mCollection;                                                    // the collection to render
    protected DataStore ds;                                                              // reference of data store

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ds = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.layout_collection_generic, container, false);
        Helper.setAppBackground(v);

        // fragments container
        llContainer = (LinearLayout) v.findViewById(R.id.llContainer);
        // Touches are not split among children, so a second finger cannot start a tap on another
        // row while one tap is still in progress.
        llContainer.setMotionEventSplittingEnabled(false);

        return v;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // reset click in progress flag to help in stabilize navigation
        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        // get view arguments and save them in class member variables
        mCollection = (Collection) getArguments().getSerializable(DESCRIBABLE_KEY);
        // The "IsTitleHidden" key must match the one written in newInstance. If it is absent, the
        // title stays visible.
        boolean isTitleHidden = getArguments().getBoolean("IsTitleHidden", false);

        // configure title-bar
        v.findViewById(R.id.rlTitle).setVisibility(isTitleHidden ? View.GONE : View.VISIBLE);
        Helper.configureTitleBar(getActivity(), v, null, new Menu.Icon[]{Menu.Icon.IC_BACK});

        // render collection's layout
        constructLayout();
    }

    /**
     * The container is emptied first, so calling this again rebuilds the screen instead of adding
     * duplicate rows. mCollection must already be set, which is why onViewCreated reads the
     * arguments before calling it.
     */
    @Override
    public void constructLayout()
    {
        // remove all views from the container
        llContainer.removeAllViews();

        // get reference of layout inflater and component factory
        LayoutInflater inflater = getActivity().getLayoutInflater();
        ComponentFactory cf = ComponentFactory.getInstance();

        // render banner slider
        if(mCollection.bannerCount > 0)
        {
            // The banner template is appended before any child row, so it always sits above them.
            inflater.inflate(R.layout.tmpl_banner_slider, llContainer, true);
            cf.placeBannerSlider(llContainer, mCollection.banners);
        }

        // iterate over this collection's child collections and render particular template on each cycle
        for(Collection collection : mCollection.childs)
        {
            // declare a variable for collection's name
            String name = collection.name;

            // render new generic menu
            if(collection.type.contentEquals("gen"))
            {
                cf.placeGenericRV(llContainer, collection, new GenericAdapter.OnItemClickListener()
                {
                    @Override
                    public boolean onListItemClick(Collection collection)
                    {
                        getClassName();
                        String message = "onItemClick: " + collection.name;
                        // Tapping an item opens the tapped child collection, not this one.
                        CollectionMgr.getInstance().navigateToCollection(collection);
                        return false;
                    }
                });
            }

            // render horizontal posters list
            else if( collection.type.contentEquals("vod") ||
                    collection.type.contentEquals("tv") ||
                    collection.type.contentEquals("tv-now-next") )
            {
                cf.placeHorizontalPosterRV(llContainer, collection);
            }

            // render horizontal posters list with additional info
            else if(collection.type.contentEquals("vod-info"))
            {
                cf.placeHorizontalPosterInfoRV(llContainer, collection);
            }

            // render horizontal web links list
            else if(collection.type.contentEquals("web-link"))
            {
                cf.placeHorizontalWebLinkRV(llContainer, collection);
            }
        }

        // send analytics for selected (clicked) child collection
        String path = ds.findCollectionLocationInRootTree("gen", mCollection.type, mCollection.slug);
        Helper.gaSendScreenName(getActivity(), path);
    }

    public static GenericCollectionFr newInstance(Collection collection)
    {
        return newInstance(collection, false);
    }

    /**
     * TabCollectionFr passes true here, because its tab bar already shows the name.
     */
    public static GenericCollectionFr newInstance(Collection collection, boolean isTitleHidden)
    {
        GenericCollectionFr fr = new GenericCollectionFr();

        // set flag that allows showing bottom bar if user is not logged in
        fr.setLoginSignupBottomBarFlag();

        // set arguments
        Bundle args = new Bundle();
        // This must use the same key that onViewCreated reads.
        args.putSerializable(DESCRIBABLE_KEY, collection);
        args.putBoolean("IsTitleHidden", isTitleHidden);
        fr.setArguments(args);

        // return newly created instance of fragment
        return fr;
    }

    static  String getClassName()
    {
        return className;
    }
}
