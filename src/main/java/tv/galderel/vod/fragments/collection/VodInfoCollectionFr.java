package tv.galderel.vod.fragments.collection;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvPoster.VerticalPosterInfoGridAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;
import tv.galderel.vod.data.models.api.Genre;
import tv.galderel.vod.data.models.api.GenreList;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * @file VodInfoCollectionFr.java
 * @brief <h1>VOD Collection With Filter</h1>
 *
 *        VodInfoCollectionFr - Fragment used to display collection items for vertical poster grid with info layout
 */
public class VodInfoCollectionFr extends BaseFragment {
	//----------------------------------------------------------------------------------------------
	// Constants
	//----------------------------------------------------------------------------------------------
	private static final String TAG = VodInfoCollectionFr.class.getSimpleName();

	//----------------------------------------------------------------------------------------------
	// Objects and Variables
	//----------------------------------------------------------------------------------------------
	private DataStore mDataStore;
	private LinearLayout mContainer;
	private TextViewBody mTxtGenre;
	private VerticalPosterInfoGridAdapter mGridAdapter;
	private Collection mCollection;
	private RecyclerView mRecyclerView;


	//==============================================================================================
	//	Methods
	//==============================================================================================

	//----------------------------------------------------------------------------------------------
	// Construction
	//----------------------------------------------------------------------------------------------
	/**
	 * New instance
	 * @param collection Collection
	 * @return Fragment
	 */
	public static VodInfoCollectionFr newInstance(Collection collection) {
		// Builds the screen with the collection as a serializable argument. The active genre on
		// the given collection is cleared before bundling, so each new instance starts with no
		// genre filter.
		VodInfoCollectionFr myFragment = new VodInfoCollectionFr();

		//Fragment specific
		myFragment.setLoginSignupBottomBarFlag();

		// Reset the active genre
		collection.activeGenre = null;

		// Load the bundle
		Bundle args = new Bundle();
		// Stored under "Collection". onViewCreated reads the same key, so the two must stay in
		// step.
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
		// Let's first remove all existing views to avoid stacking the update
		mContainer.removeAllViews();

		// Get the objects
		LayoutInflater inflater = getActivity().getLayoutInflater();
		ComponentFactory compFctry = ComponentFactory.getInstance();



		//==========================================================================================
		//	Banner Items
		//==========================================================================================
		if (mCollection.bannerCount > 0) {
			inflater.inflate(R.layout.tmpl_banner_slider, mContainer, true);
			compFctry.placeBannerSlider(mContainer, mCollection.banners);
		}



		//==========================================================================================
		//	Materials
		//==========================================================================================
		// Dropdown Menu
		if (!Helper.isNullOrEmpty(mCollection.genres) && mCollection.genreFilter) {
			// The dropdown is built only when the collection has genres and genre filtering is
			// enabled for it.
			RelativeLayout rlTitle = (RelativeLayout) inflater.inflate(R.layout.tmpl_dropdown, mContainer, false);
			mContainer.addView(rlTitle);

			// Object
			MaterialItem mMatTitle = new MaterialItem(rlTitle, MaterialViewType.DROPDOWN_DOWN_ARROW, mCollection.getActiveGenre(),
					true, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
						// Screen management
						if (!ScreenMgr.getInstance().isClickInProgress()) {
							// Marks a click in progress so further taps are ignored until onResume
							// resets the flag.
							ScreenMgr.getInstance().setClickInProgress();

							VodInfoCollectionFr.getLogTag();

							GenreList menu = new GenreList();
							menu.activeGenre = mCollection.getActiveGenre();

							// The all-genres entry is added first, so it always heads the filter
							// list ahead of the collection's own genres.
							Genre item = new Genre();
							item.name = DataStore.getInstance().findResourceString("_All_Genres_");
							item.slug = "_all_genres_";
							menu.genres.add(item);

							// The collection's genres are appended in their existing order, with
							// no de-duplication.
							for (Genre genre : mCollection.genres) {
								menu.genres.add(genre);
							}

							ScreenMgr.getInstance().change(ScreenMgr.Type.GENRE_FILTER, menu, false);
						}
					}
				});

			// Populate the view and handle the click
			Helper.constructMaterialView(getActivity(), mMatTitle);
			
			// update() writes to this view, so update() may only be called on a screen where the
			// dropdown was built.
			mTxtGenre = (TextViewBody) rlTitle.findViewById(R.id.txtDropdown);
		}



		//==========================================================================================
		//	Collection Items
		//==========================================================================================
		if (mCollection.assetCount > 0) {
		// Asset card adapter
		if (mGridAdapter == null) {
			//listener on asset click
			mGridAdapter = new VerticalPosterInfoGridAdapter(getActivity(), mCollection.assets,
					new VerticalPosterInfoGridAdapter.OnItemClickListener() {
						@Override
						public boolean onListItemClick(Asset item) {
							//Screen management
							if (!ScreenMgr.getInstance().isClickInProgress()) {
								// The asset's details are loaded before the details screen opens.
								// The click flag stays set until a screen resumes.
								ScreenMgr.getInstance().setClickInProgress();

								//load the asset item needed details before opening the details screen
								NavAssetMgr.getInstance().getAsset(item.id);
							}
							// Returns false in every case, whether the click was handled or
							// ignored.
							return false;
						}
					});
			}

			// The grid is placed on every layout build. The adapter is reused across rebuilds and
			// recreated only after onViewCreated sets it to null.
			mRecyclerView = compFctry.placeVerticalPosterInfoRV(mCollection, mContainer, mGridAdapter);
		}



		// Send GA
		// Location
		String location = mDataStore.findCollectionLocationInRootTree(mCollection.type, mCollection.slug);
		// The screen name is the collection's location in the root tree, found by its type and
		// slug.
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
		View view = inflater.inflate(R.layout.layout_collection_vod, container, false);

		
		// Set the app theme
		Helper.setAppBackground(view);

		mContainer = (LinearLayout) view.findViewById(R.id.llContainer);
		// Touches are not split across children, so one gesture cannot reach two items at once.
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
		super.onResume();

		// Reset the click
		ScreenMgr.getInstance().resetClickInProgress();
	}

	/**
	 * on view created
	 * @param view view
	 * @param savedInstanceState Bundle
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Load the bundled argument
		mCollection = (Collection) getArguments().getSerializable("Collection");



		//==========================================================================================
		//	Titlebar
		//==========================================================================================
		// Title bar configuration
		Helper.configureTitleBar(getActivity(), view, null, new Menu.Icon[]{Menu.Icon.IC_BACK});



		//==========================================================================================
		//	Configure UI
		//==========================================================================================
		// Clear any existing adapter
		mGridAdapter = null;

		// Construct the layout
		constructLayout();
	}



	//----------------------------------------------------------------------------------------------
	// GUI Management
	//----------------------------------------------------------------------------------------------
	/**
	 * update collection with selected genre
	 * @param genreName genre name
	 */
	public void update(final String genreName) {
		// Recorded on the collection held by this fragment. newInstance resets this field to null
		// on the collection it is given.
		mCollection.activeGenre = genreName;

		// Show the selected genre in the dropdown
		mTxtGenre.setText(genreName);

		// new Handler() binds to the calling thread's Looper, so update() must run on a Looper
		// thread, normally the UI thread. The filter runs 50 ms after the dropdown text is set.
		new Handler().postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  NavAssetMgr.getInstance().filterAssetsByGenre(mCollection, mRecyclerView, genreName);
			  }
		}, 50);
	}

	
	static String getLogTag() {
		return TAG;
	}
}
