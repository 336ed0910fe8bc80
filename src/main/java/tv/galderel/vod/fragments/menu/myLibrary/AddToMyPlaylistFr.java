/*
 * A pop-up screen that adds one asset to a playlist the user picks, or lets the user create a new
 * playlist first. newInstance stores the asset, onCreate fetches the DataStore singleton, and
 * onViewCreated builds the title bar, list, empty view and search filter from it, so the DataStore
 * must be set before the view is built. Tapping a playlist sends the playlist id and the stored
 * asset id to AccountMgr.addToPlaylist and closes the screen on success. The create row opens a
 * dialog whose Save button calls createPlaylist and then rebuilds the list from DataStore.
 */
package tv.galderel.vod.fragments.menu.myLibrary;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.common.ContainerAdapter;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.EmptyRecyclerView;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvMyLibrary.MyPlaylistsAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class AddToMyPlaylistFr extends BaseFragment
{
    private static final String TAG = MyPlaylistsFr.class.getSimpleName();
    /**
     * Set only through newInstance or setAsset; the playlist click handler reads asset.id, so the
     * fragment has to be created with an asset.
     */
    Asset asset;
    private EmptyRecyclerView recyclerView;
    DataStore dataStore;

    static String getLogTag() {
        return TAG;
    }

    public AddToMyPlaylistFr() {
    }

    /**
     * Builds the fragment, marks it as a pop-up and stores the asset to add. There is no other
     * path here that supplies the asset.
     */
    public static AddToMyPlaylistFr newInstance(Asset asset) {
        AddToMyPlaylistFr fr = new AddToMyPlaylistFr();
        fr.setPopUpFlag();
        fr.setAsset(asset);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_add_to_my_playlist, container, false);
        Helper.setAppBackground(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenMgr.getInstance().resetClickInProgress();
    }


    @Override
    public void constructLayout()
    {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        String title = dataStore.findResourceString("_My_Playlists_").toUpperCase();
        Helper.configureTitleBar(getActivity(), view, title, new Menu.Icon[]{Menu.Icon.IC_CLOSE});

		/*---------------------------- RecyclerView ---------------------------*/
        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.rvContainer);
        recyclerView.setHasFixedSize(true);

        /*-------------------------INITIALIZE EMPTY VIEW-----------------------*/
        View emptyView = view.findViewById(R.id.rvContainerEmptyView);
        TextViewBody tvNoItem = (TextViewBody) emptyView.findViewById(R.id.txtMsgNoItem);
        tvNoItem.setText(dataStore.findResourceString("_msg_my_playlists_no_item_"));
        recyclerView.setEmptyView(emptyView);
        /*---------------------------------------------------------------------*/

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The list shows the stored playlists after Helper.getAssetsCreatedByCurrentUser has
        // processed them. The create callback repeats this same call, so both fills of the list
        // follow the same rule.
        ArrayList<Asset> items = Helper.getAssetsCreatedByCurrentUser(dataStore.getMyPlaylists());

        // specify an adapter
        final MyPlaylistsAdapter adapter = new MyPlaylistsAdapter(items);
        // Editing is off and a create row labelled with the "_Create_Playlist_" string is switched
        // on, because this screen only picks a target or adds a new one.
        adapter.setEditEnabled(false);
        adapter.setCreateEnabled(true, dataStore.findResourceString("_Create_Playlist_"));
        adapter.setOnItemClickListener(new ContainerAdapter.OnItemClickListener<Asset>()
        {
            @Override
            public boolean onViewItemClick(Asset item)
            {
                getLogTag();
                String message = "onViewItemClick: " + item.title;
                // The request is asynchronous, and its result arrives in the callback below. This
                // method returns straight away, before the request finishes.
                AccountMgr.getInstance().addToPlaylist(item.id, asset.id,new  AccountMgr.OnTaskCompleted(){
					@Override
					public void OnTaskCompleted(boolean result) {
						// On a false result nothing happens: the screen stays open with no
						// message.
						if(result){
							ScreenMgr.getInstance().popBackStack();
							// The back stack is popped before the toast is shown. The callback can
							// run after the fragment has lost its activity, so the toast is shown
							// only while getActivity() is not null.
							if (getActivity() != null)
								Toast.makeText(getActivity(), dataStore.findResourceString("_msg_add_to_playlist_success_"), Toast.LENGTH_SHORT).show();
						}
					}
                	
                });
                return false;
            }

            @Override
            public boolean onCreateItemClick()
            {
            	getLogTag();
            	final CustomAlertDialog customDialog = new CustomAlertDialog(getActivity());
            	customDialog.setTitle(dataStore.findResourceString("_Create_Playlist_"));        	
            	customDialog.setEditTextContent("");			
            	customDialog.setNegativeButtonTxt(dataStore.findResourceString("_Cancel_"));
                customDialog.setPositiveBtnTxt(dataStore.findResourceString("_Save_"));
                // The dialog is taken once and captured by both button listeners, so Cancel and
                // the create callback close the same window.
                final Dialog dialog = customDialog.getDialog();
                customDialog.setNegativeOnClickListener(new View.OnClickListener() {                	
                    @Override
                    public void onClick(View v) 
                    {
                    	getLogTag();
                       dialog.cancel();                    
                    }
                });                
                
                customDialog.setPositiveBtnClickListener(new View.OnClickListener() 
                {                	
                    @Override
                    public void onClick(View v) 
                    {
                    	getLogTag();
                    	
                    	// The typed name goes to createPlaylist as-is. The second argument is
                    	// passed as null.
                    	AccountMgr.getInstance().createPlaylist(customDialog.getEditTextContent(), null, new  AccountMgr.OnTaskCompleted(){
                			@Override
                			public void OnTaskCompleted(boolean result) {
                				if(result){      					
                					// The adapter's items are replaced with a fresh list from
                					// DataStore rather than having the new playlist appended, so
                					// the order and contents match the store.
                					adapter.setItems(Helper.getAssetsCreatedByCurrentUser(dataStore.getMyPlaylists()));
                					adapter.notifyDataSetChanged();
                				}
                				// Runs on both success and failure, so the dialog always closes
                				// once the request answers.
                				dialog.cancel();
                			}
                        });                			
                    }
                });
                // The soft input mode is set before show() so the keyboard opens together with the
                // dialog, ready for the playlist name.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    			dialog.show();
                return false;
            }
        });

        recyclerView.setAdapter(adapter);


        final SearchView searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the collapsed search view expands it for typing, not only a
                // tap on its icon.
                searchView.setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke re-filters the adapter, and returning true marks the change as
                // handled. Submit returns false, which leaves the default submit behaviour in
                // place.
                adapter.getFilter().filter(s);
                return true;
            }
        });

        // The search bar is shown, while the edit button and the Cancel/Done bar are hidden,
        // because this screen has no edit mode.
        View layoutSearchEdit = view.findViewById(R.id.layoutSearchEdit);
        layoutSearchEdit.setVisibility(View.VISIBLE);

        View editBtn = view.findViewById(R.id.editBtn);
        editBtn.setVisibility(View.GONE);
        
        View layoutCancelDone = view.findViewById(R.id.layoutCancelDone);
        layoutCancelDone.setVisibility(View.GONE);

        ScreenMgr.getInstance().resetClickInProgress();
    }

	public void setAsset(Asset asset) {
		this.asset = asset;
	}
}
