/*
 * A favorites list that the user can search and, in edit mode, reorder by dragging. The list is a
 * copy of DataStore.getMyFavorites(), so changes made in the adapter stay local until Done sends
 * the adapter's current items to AccountMgr.updateContainer("favorites"). Edit, Cancel and Done
 * swap between the search/edit bar and the Cancel/Done bar. Cancel and a successful Done both
 * reload a fresh copy from DataStore and turn editing off. Tapping an item passes its id to
 * NavAssetMgr.
 */
package tv.galderel.vod.fragments.menu.myLibrary;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.common.ContainerAdapter;
import tv.galderel.vod.components.common.ContainerDragHelper;
import tv.galderel.vod.components.customViews.EmptyRecyclerView;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvMyLibrary.MyFavoritesAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;

public class MyFavoritesFr extends BaseFragment
{

    private static final String TAG = MyFavoritesFr.class.getSimpleName();
    private EmptyRecyclerView recyclerView;
    DataStore dataStore;

    static String getLogTag() {
        return TAG;
    }

    public MyFavoritesFr()
    {

    }
    public static MyFavoritesFr newInstance() {
    	MyFavoritesFr fr = new MyFavoritesFr();
    	fr.setPopUpFlag();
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
        return inflater.inflate(R.layout.tmpl_rv_container, container, false);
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
		/*---------------------------- RecyclerView ---------------------------*/
        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.rvContainer);
        recyclerView.setHasFixedSize(true);

        /*-------------------------INITIALIZE EMPTY VIEW-----------------------*/
        View emptyView = view.findViewById(R.id.rvContainerEmptyView);
        TextViewBody tvNoItem = (TextViewBody) emptyView.findViewById(R.id.txtMsgNoItem);
        tvNoItem.setText(dataStore.findResourceString("_msg_my_favorites_no_item_"));
        recyclerView.setEmptyView(emptyView);
        /*---------------------------------------------------------------------*/

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // A new ArrayList is used, so reordering in the adapter does not change the list held by
        // DataStore. Cancel relies on this to discard changes.
        ArrayList<Asset> items = new ArrayList<>(dataStore.getMyFavorites());

        // specify an adapter
        final MyFavoritesAdapter adapter = new MyFavoritesAdapter(items);
        adapter.setEditEnabled(false);
        adapter.setOnItemClickListener(new ContainerAdapter.OnItemClickListener<Asset>()
        {
            @Override
            public boolean onViewItemClick(Asset item)
            {
                getLogTag();
                String message = "onViewItemClick: " + item.title;
                // Only the item's id is passed on. The return value of getAsset is ignored.
                NavAssetMgr.getInstance().getAsset(item.id);
                return false;

            }

            @Override
            public boolean onCreateItemClick()
            {
                getLogTag();
                return false;
            }
        });
        // The drag callback wraps the adapter so that drag moves act on the adapter's items. The
        // adapter also gets the touch helper.
        ItemTouchHelper.Callback callback = new ContainerDragHelper(adapter);
        final ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        adapter.setTouchHelper(touchHelper);
        recyclerView.setAdapter(adapter);


        // The touch helper is attached after the adapter is set, which enables dragging rows in
        // this list.
        touchHelper.attachToRecyclerView(recyclerView);

        final SearchView searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                adapter.getFilter().filter(s);
                return true;
            }
        });

        // The screen starts in browse mode: the search/edit bar is visible and the Cancel/Done bar
        // is hidden.
        final View layoutSearchEdit = view.findViewById(R.id.layoutSearchEdit);
        layoutSearchEdit.setVisibility(View.VISIBLE);
        final View layoutCancelDone = view.findViewById(R.id.layoutCancelDone);
        layoutCancelDone.setVisibility(View.GONE);


        final Button editBtn = (Button) view.findViewById(R.id.editBtn);
        editBtn.setTextColor(UIConfigMgr.getInstance().getColors().formFieldText);
        editBtn.setText(dataStore.findResourceString("_Edit_"));
        editBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getLogTag();
                layoutSearchEdit.setVisibility(View.GONE);                
                layoutCancelDone.setVisibility(View.VISIBLE);                
                // Edit mode hides the search bar, so any filter has to be cleared first; otherwise
                // a filtered subset would be edited with no visible query.
                searchView.setQuery("", true); // search empty string to restore initial state 
                // The whole list is rebound so that each row redraws in its edit state.
                adapter.setEditEnabled(true);                
                adapter.notifyDataSetChanged();
                
            }
        });
        
        final Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setTextColor(UIConfigMgr.getInstance().getColors().formFieldText);
        cancelBtn.setText(dataStore.findResourceString("_Cancel_"));
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getLogTag();
                layoutSearchEdit.setVisibility(View.VISIBLE);
                layoutCancelDone.setVisibility(View.GONE);
                // Replacing the items with a fresh copy from DataStore throws away any reordering
                // made in edit mode.
                adapter.setItems(new ArrayList<Asset>(dataStore.getMyFavorites()));
                adapter.setEditEnabled(false);
        		adapter.notifyDataSetChanged();
            }
        });

        final Button doneBtn = (Button) view.findViewById(R.id.doneBtn);
        doneBtn.setTextColor(UIConfigMgr.getInstance().getColors().formFieldText);
        doneBtn.setText(dataStore.findResourceString("_Done_"));
        doneBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getLogTag();
                // The adapter's current items are sent in their on-screen order. If the result is
                // false, the screen stays in edit mode and keeps the user's changes.
                AccountMgr.getInstance().updateContainer("favorites", adapter.getItems(), new AccountMgr.OnTaskCompleted() {									
					@Override
					public void OnTaskCompleted(boolean result) {
						if(result){
							layoutSearchEdit.setVisibility(View.VISIBLE);                
							layoutCancelDone.setVisibility(View.GONE);
							// After a successful save, the list is reloaded from DataStore instead
							// of keeping the adapter's own list, and edit mode ends.
							adapter.setItems(new ArrayList<Asset>(dataStore.getMyFavorites()));
							adapter.setEditEnabled(false);
				    		adapter.notifyDataSetChanged();
						}
							
					}
				});
                
            }
        });
       
        ScreenMgr.getInstance().resetClickInProgress();
    }
}
