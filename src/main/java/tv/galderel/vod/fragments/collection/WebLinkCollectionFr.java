/*
 * Shows one collection as a banner slider above a grid of web link cards, and opens a tapped link
 * in the web view screen. newInstance stores the collection in the arguments, and onViewCreated
 * reads it back, sets a back-only title bar, clears the adapter and calls constructLayout.
 * onCreate and onCreateView must have run first, because constructLayout uses mDataStore and
 * mContainer. Taps are guarded by the ScreenMgr click-in-progress flag, which onResume clears.
 */
package tv.galderel.vod.fragments.collection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.rvWebLink.VerticalWebLinkGridAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.WebViewData;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * @file WebLinkCollectionFr.java
 * @brief <h1>WebLink Collection Screen</h1>
 *
 *		WebLinkCollectionFr - Fragment used to display collection items in vertical web link grid
 */
public class WebLinkCollectionFr extends BaseFragment {
	//----------------------------------------------------------------------------------------------
	// Constants
	//----------------------------------------------------------------------------------------------
	private static final String TAG = WebLinkCollectionFr.class.getSimpleName();
	
	
	//----------------------------------------------------------------------------------------------
	// Objects
	//----------------------------------------------------------------------------------------------
	private Collection mCollection;
	/**
	 * Root of the generated content, set in onCreateView; constructLayout empties it first so that
	 * calling it again does not stack a second banner and grid.
	 */
	private LinearLayout mContainer;
	/**
	 * DataStore singleton fetched in onCreate and used by constructLayout to look up the analytics
	 * location.
	 */
	private DataStore mDataStore;
	/**
	 * Built lazily by constructLayout over mCollection.webLinks. onViewCreated nulls it, so a new
	 * view gets a new adapter, while later constructLayout calls on the same view reuse this one.
	 */
	private VerticalWebLinkGridAdapter mWebLinkAdapter;
	
	
	//==============================================================================================
	//	Initializations
	//==============================================================================================
	//----------------------------------------------------------------------------------------------
	// Construction
	//----------------------------------------------------------------------------------------------
	/**
	 * New instance
	 * @param collection Collection
	 * @return Fragment
	 */
	public static WebLinkCollectionFr newInstance(Collection collection) {
		WebLinkCollectionFr myFragment = new WebLinkCollectionFr();

		//Fragment specific
		myFragment.setLoginSignupBottomBarFlag();

		//load the bundle
		Bundle args = new Bundle();
		// Stored as a Serializable under the key "Collection"; onViewCreated reads it with the
		// same key, so both strings must stay identical.
		args.putSerializable("Collection", collection);
		myFragment.setArguments(args);
		
		return myFragment;
	}

	//----------------------------------------------------------------------------------------------
	// Overriding: BaseFragment
	//----------------------------------------------------------------------------------------------
	/**
	 * Construct layout
	 */
	@Override
	public void constructLayout() {
		//--------------------------------------------
		// Let's first remove any views if exists
		//--------------------------------------------
		mContainer.removeAllViews();

		//--------------------------------------------
		// Get the objects
		//--------------------------------------------
		LayoutInflater inflater = getActivity().getLayoutInflater();
		ComponentFactory componentFactory = ComponentFactory.getInstance();	
		
		
		
		//==========================================================================================
		// Add items
		//==========================================================================================
		//----------------------------------------------------------------------------------------------
		// Banner Items 
		//----------------------------------------------------------------------------------------------
		if (mCollection.bannerCount > 0) {
			// Inflating with attachToRoot true appends the banner template to mContainer, so
			// placeBannerSlider can fill the slider already inside the container.
			inflater.inflate(R.layout.tmpl_banner_slider, mContainer, true);
			componentFactory.placeBannerSlider(mContainer, mCollection.banners);
		}		

		//----------------------------------------------------------------------------------------------
		// Collection items
		//----------------------------------------------------------------------------------------------
		if (mCollection.webLinkCount > 0) {
			// Web link card adapter
			if (mWebLinkAdapter == null ) {
				//listener on web link click
				mWebLinkAdapter = new VerticalWebLinkGridAdapter(getActivity(), mCollection.webLinks, new VerticalWebLinkGridAdapter.OnItemClickListener() {
					@Override
					public boolean onListItemClick(Asset item) {
						//Screen management
						if (!ScreenMgr.getInstance().isClickInProgress()) {
							// Set before navigating, so further taps on any card are ignored until
							// onResume resets the flag.
							ScreenMgr.getInstance().setClickInProgress();

							//open the link in the web view screen
							if (!Helper.isNullOrEmpty(item.url)) {
								// Only links with a non-null, non-empty url open the web view
								// screen, showing that url.
								WebViewData webViewData = new WebViewData("", item.url);
								ScreenMgr.getInstance().change(ScreenMgr.Type.WEB_VIEW, webViewData, false);
							}
						}
						return false;
					}
				});
			}
			
		
			componentFactory.placeVerticalWebLinkRV(mCollection, mContainer, mWebLinkAdapter);
		}		
		
		//------------------------------------
		// Send GA 
		//------------------------------------
		//Location
		String location = mDataStore.findCollectionLocationInRootTree(mCollection.type, mCollection.slug);
		// The location is looked up from the collection type and slug and sent as the screen name
		// each time the layout is built.
		Helper.gaSendScreenName(getActivity(), location);
	}

	//----------------------------------------------------------------------------------------------
	// Overriding: Fragment
	//----------------------------------------------------------------------------------------------
	/**
	 * on create
	 * @param savedInstanceState Bundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before onViewCreated, because constructLayout reads mDataStore.
		super.onCreate(savedInstanceState);

		// Objects
		mDataStore = DataStore.getInstance();
	}

	/**
	 * on create view
	 * @param inflater inflater
	 * @param container container
	 * @param savedInstanceState Bundle
	 * @return view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_collection_weblink, container, false);
								
		// Set the app theme
		Helper.setAppBackground(view);

		// The container must exist before onViewCreated calls constructLayout, which adds every
		// view to it.
		mContainer = (LinearLayout) view.findViewById(R.id.llContainer);
		// With splitting off, a multi-touch gesture goes to a single child only, so two cards
		// cannot be pressed at the same time.
		mContainer.setMotionEventSplittingEnabled(false);
		
		return view;
	}

	/**
	 * on detach
	 */
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * on resume
	 */
	@Override
	public void onResume() {
		// Clears the click guard set by a card tap, so cards respond again after returning from
		// the web view screen.
		super.onResume();

		//------------------------------------------
		// Reset the click
		//------------------------------------------
		ScreenMgr.getInstance().resetClickInProgress();
	}

	/**
	 * on view created
	 * @param view view
	 * @param savedInstanceState Bundle
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {	
		//------------------------------------		
		// Load the bundled argument
		//------------------------------------
		mCollection = (Collection) getArguments().getSerializable("Collection");	
		
		
		
		//==========================================================================================
		// Titlebar 
		//==========================================================================================
		//------------------------------------------
		// Title bar configuration
		//------------------------------------------
		Helper.configureTitleBar(getActivity(), view, null, new Menu.Icon[]{Menu.Icon.IC_BACK});
		
		
		
		//==========================================================================================
		// Configure UI
		//==========================================================================================
		// Clear any existing adapter
		mWebLinkAdapter = null;
		
		// Construct the layout
		constructLayout();		
	}
}
