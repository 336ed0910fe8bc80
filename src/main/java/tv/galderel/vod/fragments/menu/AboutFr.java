/*
 * Lists the about-page links and opens the chosen one in the web view screen. onCreateView
 * inflates the layout and adds the common list template to llContainer. onViewCreated then sets a
 * close-only title bar and configures the RecyclerView. It searches two levels of the root
 * collection for the gen/about node under nav/mobile-menu, keeps only the node's children of type
 * "link", and binds them to a GenericAdapter. That adapter's click handler builds each page URL
 * from the server URI, the language and the item slug.
 */
package tv.galderel.vod.fragments.menu;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.galderel.vod.R;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.rvGeneric.GenericAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.WebViewData;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.collection.CollectionStructure;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class AboutFr extends BaseFragment {
    private static final String TAG = AboutFr.class.getSimpleName();

    private RecyclerView    aboutList;

    private LinearLayout    container;
    private DataStore       dataStore;

    /**
     * No arguments bundle is set here, so onCreate has to handle getArguments() returning null.
     */
    public static AboutFr newInstance() {
        AboutFr fragment = new AboutFr();
        fragment.setLoginSignupBottomBarFlag();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get treeMgr from the arguments
        CollectionStructure treeMgr;
        // The null check keeps onCreate from failing when the fragment was made through
        // newInstance.
        if(getArguments() != null) {
            treeMgr = (CollectionStructure)getArguments().getSerializable("TreeMgr");
        }

        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the main layout for the screen
        View view = inflater.inflate(R.layout.layout_about, container, false);
        Helper.setAppBackground(view);

        // get the view container for this fragment
        this.container = (LinearLayout) view.findViewById(R.id.llContainer);
        // Turning off splitting stops a multi-touch gesture from being divided among the
        // container's children.
        this.container.setMotionEventSplittingEnabled(false);

        // add the list template to the container
        this.container.addView(inflater.inflate(R.layout.tmpl_rv_common, null));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // add the title bar
        Helper.configureTitleBar(getActivity(), view, null, new Menu.Icon[]{Menu.Icon.IC_CLOSE});

        ComponentFactory cmpFactory = ComponentFactory.getInstance();
        // rvCommon lives in the tmpl_rv_common template, so onCreateView must already have added
        // that template to the container.
        aboutList = (RecyclerView)view.findViewById(R.id.rvCommon);
        aboutList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        aboutList.setHasFixedSize(true);
        aboutList.setNestedScrollingEnabled(false);
        aboutList.setMotionEventSplittingEnabled(false);
        aboutList.setFocusable(false);

        Helper.setDividerDecoration(getActivity(), aboutList);

        // find the gen/about collection under nav/mobile-menu in the root collection
        Collection genAboutCollection = new Collection();
        // The outer loop never breaks, so if several nav/mobile-menu nodes contain a gen/about
        // child, the last match wins. If nothing matches, the empty Collection created just above
        // is used.
        List<Collection> firstLevelNodes = dataStore.getRootCollection().childs;
        Iterator<Collection> iteratorFL = firstLevelNodes.iterator();
        while(iteratorFL.hasNext()) {
            Collection node = iteratorFL.next();
            // contentEquals compares the string contents, so type and slug must be non-null on
            // every first-level node.
            if(node.type.contentEquals("nav") && node.slug.contentEquals("mobile-menu")) {
                List<Collection> mobileMenuNodes = node.childs;
                Iterator<Collection> iteratorMM = mobileMenuNodes.iterator();
                while(iteratorMM.hasNext()) {
                    Collection node2 = iteratorMM.next();
                    if(node2.type.contentEquals("gen") && node2.slug.contentEquals("about")) {
                        genAboutCollection = node2;
                        break;
                    }
                }
            }
        }

        // remove all entries that are not links
        ArrayList<Collection> aboutLinks = new ArrayList<Collection>(genAboutCollection.childs);
        // The iterator walks a copy, so filtering leaves the collection tree in DataStore
        // unchanged.
        Iterator<Collection> iterator = aboutLinks.iterator();
        Collection collection;
        while(iterator.hasNext()) {
            collection = iterator.next();
            // Only children whose type is exactly "link" survive. For example, children typed
            // link, gen, link leave two list entries.
            if(!collection.type.contentEquals("link")) {
                // Removal goes through the iterator to avoid a ConcurrentModificationException. It
                // edits a filtered copy, not genAboutCollection.childs itself.
                iterator.remove();
            }
        }

        GenericAdapter adapter;
        // each link opens its about page in the web view
        adapter = new GenericAdapter(getActivity(), aboutLinks, new GenericAdapter.OnItemClickListener() {
            @Override
            public boolean onListItemClick(final Collection item) {
                // The parts are joined with no separator between the server URI and the language.
                // A slug such as "terms" therefore ends the URL with "/about/terms?ml=true".
                String url = (DeodApiClient.getServerUri() + DeodApiClient.getLanguage() + "/about/" + item.slug + "?ml=true");
                WebViewData data = new WebViewData(item.name, url);

                // The item name becomes the web view title, and the built URL is what it loads.
                ScreenMgr.getInstance().change(ScreenMgr.Type.WEB_VIEW, data, false);
                return false;
            }
        });
        aboutList.setAdapter(adapter);

        // constructLayout has an empty body here, so onViewCreated is the only place the list gets
        // built.
        constructLayout();
    }

    @Override
    public void constructLayout() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
