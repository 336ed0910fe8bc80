package tv.galderel.vod.fragments.collection.tv;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.ComponentFactory;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewBodyTitle;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.PayPlan;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;

/**
 * @file TVAssetFr.java
 * @brief <h1>Show Details Screen</h1>
 *
 *        Show details fragment for the active TV channel
 */
public class TVAssetFr extends BaseFragment {
	//----------------------------------------------------------------------------------------------
	// Constants
	//----------------------------------------------------------------------------------------------
	private static final String TAG = TVAssetFr.class.getSimpleName();


    //----------------------------------------------------------------------------------------------
	// Objects
	//----------------------------------------------------------------------------------------------
    private LinearLayout mContainer;
	/**
	 * Taken from DataStore's active channel in onViewCreated. newInstance bundles no arguments.
	 */
	private Asset mAsset;
	private DataStore mDataStore;
	private LinearLayout mLeftColumn, mRightColumn;


	
    //==============================================================================================
	//	Initializations
	//==============================================================================================
	static String getLogTag() {
		return TAG;
	}

	//----------------------------------------------------------------------------------------------
	// Construction
	//----------------------------------------------------------------------------------------------
	/**
	 * New instance
	 * @return Fragment
	 */
	public static TVAssetFr newInstance() {

		// Construct the object
		TVAssetFr myFragment =  new TVAssetFr();
		
		//Fragment specific
		myFragment.setLoginSignupBottomBarFlag();	
		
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
		// Prepare the layout for columns
		if (DisplayMgr.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			// Get the display parameters and calculate the column width
			int rightSpace = (int) Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X)+ 0.5);
			// floor(x + 0.5) rounds the padding to the nearest pixel, with halves going up (47.5
			// becomes 48). The padding is removed on both sides: with a 1080 px screen and 48 px
			// padding, 1080 - 96 = 984.
			int totalWidth = DisplayMgr.getInstance().getScreenW() - (2 * rightSpace);
			// Portrait uses one full-width column, so 984 stays 984.
			int columnWidth = (int) (totalWidth * 1.0);

			LinearLayout.LayoutParams colParams;


			//--------
			// Left
			//--------
			colParams = new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			// In portrait the right column is hidden. Its content goes to llBottom instead, as
			// chosen in onViewCreated.
			mLeftColumn.setLayoutParams(colParams);

			//--------
			// Right
			//--------
			mRightColumn.setVisibility(View.GONE);
		}
		else {
			// Get the display parameters and calculate the column width
			int rightSpace = (int) Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X) + 0.5);
			int totalWidth = DisplayMgr.getInstance().getScreenW() - (2 * rightSpace);
			// Landscape gives two equal columns and truncates the width: 984 gives 492 each, and
			// 985 also gives 492.
			int columnWidth = (int) (totalWidth * 0.5);

			LinearLayout.LayoutParams leftColParams, rightColParams;


			//--------
			// Left
			//--------
			leftColParams = new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			mLeftColumn.setLayoutParams(leftColParams);


			//--------
			// Right
			//--------
			rightColParams = new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			mRightColumn.setLayoutParams(rightColParams);
			// Made visible again, since an earlier portrait pass may have hidden it.
			mRightColumn.setVisibility(View.VISIBLE);
		}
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {								
		View view = inflater.inflate(R.layout.layout_show_details, container, false);	

		
		// Set the app theme
		Helper.setAppBackground(view);

		mContainer = (LinearLayout) view.findViewById(R.id.llContainer);
		// Touches are not split across children, so one gesture cannot reach two buttons at once.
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
		// Load the active channel
		mAsset = mDataStore.getActiveChannel();
		// Requires an active channel, because its id is read here. The channel also becomes the
		// active asset.
		mDataStore.setActiveAssetId(mAsset.id);

		// Title bar configuration
		Helper.configureTitleBar(getActivity(), view, "", new Menu.Icon[]{Menu.Icon.IC_BACK});


		// Construct the layout
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		ComponentFactory componentFactory = ComponentFactory.getInstance();
		// llLeft and mLeftColumn refer to the same view in both orientations.
		LinearLayout llTop, llCenter, llBottom, llLeft, llRight, llTemp;


		//Reset top, middle and bottom views
			llTop = (LinearLayout) view.findViewById(R.id.llTop);
			llCenter = (LinearLayout) view.findViewById(R.id.llCenter);
			mLeftColumn = (LinearLayout) view.findViewById(R.id.llCenterLeft);
			mRightColumn = (LinearLayout) view.findViewById(R.id.llCenterRight);
			llBottom = (LinearLayout) view.findViewById(R.id.llBottom);

		//Set the left and right columns
		if (DisplayMgr.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			// In portrait, buttons and plans go into llBottom below the description, and
			// llCenterRight stays empty.
			llLeft = (LinearLayout) view.findViewById(R.id.llCenterLeft);
			llRight = (LinearLayout) view.findViewById(R.id.llBottom);
			} else {
			llLeft = (LinearLayout) view.findViewById(R.id.llCenterLeft);
			llRight = (LinearLayout) view.findViewById(R.id.llCenterRight);
		}

		//--------------------------------------------
		// TOP: Asset title
		//--------------------------------------------
		llTemp = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_text_body_title, llTop, false);
		TextViewBodyTitle txtTitle = 	(TextViewBodyTitle) llTemp.findViewById(R.id.txtBodyTitle);
		//set text
		txtTitle.setText(mAsset.name);
		llTop.addView(llTemp);

		//--------------------------------------------------------
		// MIDDLE LEFT: Asset description
		//--------------------------------------------------------
		//----------------------------------------------------------------------------------------------
		// Asset Description
		//----------------------------------------------------------------------------------------------
		TextView txtBody;
		if (!Helper.isNullOrEmpty(mAsset.summaryShort)) {
			// Section
			llTemp = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_asset_detail, llLeft, false);
			// The description section is added only when summaryShort is non-empty.
			txtBody = (TextViewBody) layoutInflater.inflate(R.layout.tmpl_text_body, llLeft, false);
			txtBody.setText(mAsset.summaryShort);
			llTemp.addView(txtBody);

			// Add the section to the layout
			mLeftColumn.addView(llTemp);
		}

		//--------------------------------------------------------
		// MIDDLE RIGHT (or BOTTOM): Action buttons
		//--------------------------------------------------------
		//----------------------------------------------------------------------------------------------
		// Video Buttons
		//----------------------------------------------------------------------------------------------
		componentFactory.placeVideoButtonRV(llRight, mAsset);

		//----------------------------------------------------------------------------------------------
		// Subscribe Buttons - only if the asset has no entitlements
		//----------------------------------------------------------------------------------------------
		if (Helper.isNullOrEmpty(mAsset.entitlements)) {
			// "Subscribe Now" text
			if (!Helper.isNullOrEmpty(mAsset.payPlans) || !Helper.isNullOrEmpty(mAsset.packages)) {
				// Section
				llTemp = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_text_body_title, llRight, false);
				// The top padding uses the same rounding to the nearest pixel as the column
				// padding.
				llTemp.setPadding(0, (int) Math.floor(getActivity().getResources().getDimension(R.dimen.stdPadding4X) + 0.5), 0, 0);
				txtBody = (TextViewBodyTitle) llTemp.findViewById(R.id.txtBodyTitle);
				txtBody.setText(mDataStore.findResourceString("_Subscribe_Now_"));
				txtBody.setTextColor(UIConfigMgr.getInstance().getColors().secondaryPressed);

				// Add the section to the layout
				llRight.addView(llTemp);
			}

			//------------------------------------
			// Pay Plans
			//------------------------------------
			if (!Helper.isNullOrEmpty(mAsset.payPlans)) {
				String planCountMsg = "mAsset.payPlans size: " + mAsset.payPlans.size();

				// Section
				llTemp = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_detail_section, llRight, false);
				llRight.addView(llTemp);

				//set the assetId in the plans, so that it can be later availed accordingly
				for (int ii = 0; ii < mAsset.payPlans.size(); ii++) {
					// Each plan is tagged with this channel's id before the list is placed.
					mAsset.payPlans.get(ii).setAssetId(mAsset.id);
				}

				componentFactory.placePayPlanRV(llTemp, mAsset.payPlans);
			}

			//------------------------------------
			// Packages
			//------------------------------------
			ArrayList<Asset> assets = mAsset.packages;

			if (Helper.isNullOrEmpty(assets) == false) {
				// Section
				llTemp = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_detail_section, llRight, false);
				llRight.addView(llTemp);

				// Prepare for PlanRV
				ArrayList<PayPlan> plans = new ArrayList<PayPlan>();

				//set the assetId in the plans, so that it can be later availed accordingly
				for (Asset item : assets) {
					// Package plans are tagged with their own package's id, replacing any id set
					// before. Plans from all packages are merged in package order.
					if (item.payPlans == null) continue;
					for (PayPlan plan : item.payPlans) {
						//override the plan asset id, so that it can be later availed accordingly
						plan.setAssetId(item.id);
						plans.add(plan);
					}
				}

				// Create RV if plans exist
				if (plans.size() > 0) {
					// When no package has plans, only the list is skipped; the section added above
					// remains.
					componentFactory.placePayPlanRV(llTemp, plans);
				}
			}
		}

		//----------------------------------------------------------------------------------------------
		// Share
		//----------------------------------------------------------------------------------------------
		// Section
		llTemp = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_detail_section, llRight, false);
		llRight.addView(llTemp);

		// Button
		View rlButton = layoutInflater.inflate(R.layout.tmpl_button, llTemp, false);
		llTemp.addView(rlButton);

		// Object
		MaterialItem mMatButton = new MaterialItem(rlButton, MaterialViewType.BUTTON_SECONDARY, mDataStore.findResourceString("_Share_"),
				false, new View.OnClickListener() {
			// The link joins server URI, language, "/search/", id and slug in that order. No
			// separator is added between the first two.
			@Override
			public void onClick(View view) {
				TVAssetFr.getLogTag();

				// Construct the share link
				String linkToShare = DeodApiClient.getServerUri() + DeodApiClient.getLanguage() + "/search/" +
						mAsset.id + "/" + mAsset.slug;

				//share
				Helper.sendLinkToShareOptions(getActivity(), linkToShare);
			}
		});

		// Populate the view and handle the click
		Helper.constructMaterialView(getActivity(), mMatButton);

		//----------------------------------------------------------------------------------------------
		// The below are signed in user only
		//----------------------------------------------------------------------------------------------
		if (AuthMgr.isLoggedIn()) {
			//----------------------------------------------------------------------------------------------
			// Add to My Playlist
			//----------------------------------------------------------------------------------------------
			// Section
			llTemp = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_detail_section, llRight, false);
			// The playlist and favorites buttons are built only for signed-in users.
			llRight.addView(llTemp);

			// Button
			rlButton = layoutInflater.inflate(R.layout.tmpl_button, llTemp, false);
			llTemp.addView(rlButton);

			// Object
			mMatButton = new MaterialItem(rlButton, MaterialViewType.BUTTON_SECONDARY, mDataStore.findResourceString("_Add_To_My_Playlist_"),
					false, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TVAssetFr.getLogTag();

					//retrieve and load playlist into memory
					ArrayList<String> listToGet = new ArrayList<String>() {{
						add("playlists");
						}};
					// Playlists are loaded first. The playlist screen opens only if the load
					// succeeds, and nothing is shown on failure.
					AccountMgr.getInstance().getContainers(listToGet, new AccountMgr.OnTaskCompleted() {
						@Override
						public void OnTaskCompleted(boolean okay) {
							if (okay) {
								//navigate to the add to my play list screen
								ScreenMgr.getInstance().change(ScreenMgr.Type.ADD_TO_MY_PLAYLIST, mAsset, false);
							}
						}
					});
					}
				});

			// Populate the view and handle the click
			Helper.constructMaterialView(getActivity(), mMatButton);

			//----------------------------------------------------------------------------------------------
			// Add to My Favorites
			//----------------------------------------------------------------------------------------------
			// Section
			llTemp = (LinearLayout) layoutInflater.inflate(R.layout.tmpl_detail_section, llRight, false);
			llRight.addView(llTemp);

			// Button
			rlButton = layoutInflater.inflate(R.layout.tmpl_button, llTemp, false);
			llTemp.addView(rlButton);

			// Object
			mMatButton = new MaterialItem(rlButton, MaterialViewType.BUTTON_SECONDARY, mDataStore.findResourceString("_Add_To_My_Favorites_"),
					false, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				TVAssetFr.getLogTag();

					//add asset item to favorites
					AccountMgr.getInstance().addToContainer("favorites", mAsset.id, new AccountMgr.OnTaskCompleted() {
						@Override
						public void OnTaskCompleted(boolean okay) {
							// Only success shows a toast; a failure gives no feedback.
							if (okay && getActivity() != null) {
								Toast.makeText(getActivity(), mDataStore.findResourceString("_msg_add_to_favorites_success_"), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});

			// Populate the view and handle the click
			Helper.constructMaterialView(getActivity(), mMatButton);
		}

		//------------------------------------
		// Reset the click
		//------------------------------------
		ScreenMgr.getInstance().resetClickInProgress();
	
		//------------------------------------
		// Handle the layout
		//------------------------------------
		constructLayout();


		//------------------------------------------
		// Set the screen name for GA
		//------------------------------------------
		Helper.gaSendScreenName(getActivity(), mAsset.type + ":" + mAsset.name);
	} 
}
