/*
 * Shows the user's playlists as a vertical list with a create row, a search box that filters the
 * list, and an edit mode with Cancel and Done buttons. Playlists are read from dataStore into a
 * new list held by MyPlaylistsAdapter, and creating or saving goes through AccountMgr with an
 * OnTaskCompleted callback that reloads the adapter from dataStore on success. The adapter, the
 * search view and the two toolbar layouts are captured by the listeners built in onViewCreated, so
 * every button acts on the same adapter state. searchEditLayout and cancelDoneLayout are always
 * switched as a pair, so only one of them is visible at a time. dataStore is assigned in onCreate
 * and must be set before onViewCreated uses it.
 */
package tv.galderel.vod.fragments.menu.myLibrary;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.common.ContainerAdapter;
import tv.galderel.vod.components.common.ContainerDragHelper;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.EmptyRecyclerView;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.rvMyLibrary.MyPlaylistsAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;

public class MyPlaylistsFr extends BaseFragment {
    /*
     * VARS
     * */
    private static final String logTag = MyPlaylistsFr.class.getSimpleName();
    static String getLogTag() {
        return logTag;
    }

    /**
     * Assigned in onCreate and then read by every view-setup step and listener for both resource
     * strings and playlists.
     */
    DataStore dataStore;

    /**
     * The list bound in onViewCreated, with rvContainerEmptyView registered as its empty view.
     */
    private EmptyRecyclerView emptyRecyclerView;

    /*
     * METHODS
     * */
    public static MyPlaylistsFr newInstance() {
        MyPlaylistsFr fragment = new MyPlaylistsFr();
        // The flag is set before the instance is returned, so every fragment made through
        // newInstance carries it.
        fragment.setPopUpFlag();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to its
        // container itself.
        View view = inflater.inflate(R.layout.tmpl_rv_container, container, false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The click-in-progress state is reset here and again at the end of onViewCreated.
        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        final View view = v;
        emptyRecyclerView = view.findViewById(R.id.rvContainer);
        emptyRecyclerView.setHasFixedSize(true);

        View emptyView = view.findViewById(R.id.rvContainerEmptyView);

        TextViewBody txtEmpty = emptyView.findViewById(R.id.txtMsgNoItem);
        // The empty-list message comes from a resource key lookup rather than a fixed string.
        txtEmpty.setText(dataStore.findResourceString("_msg_my_playlists_no_item_"));
        emptyRecyclerView.setEmptyView(emptyView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        emptyRecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter gets its own ArrayList, so reordering in edit mode changes only that list's
        // order; Cancel depends on this to restore the order by reading dataStore again.
        final MyPlaylistsAdapter adapter = new MyPlaylistsAdapter(new ArrayList<>(dataStore.getMyPlaylists()));
        // The list starts in view mode, with the create row enabled and labelled from a resource
        // key.
        adapter.setEditEnabled(false);
        adapter.setCreateEnabled(true, dataStore.findResourceString("_Create_Playlist_"));
        adapter.setOnItemClickListener(new ContainerAdapter.OnItemClickListener<Asset>() {
            @Override
            public boolean onViewItemClick(Asset myPlaylist) {
                MyPlaylistsFr.getLogTag();
                String.format("onViewItemClick: %s", myPlaylist.title);

                // Tapping a playlist only passes it to AccountMgr.getMyPlaylist; this screen opens
                // nothing itself.
                AccountMgr.getInstance().getMyPlaylist(myPlaylist);
                return false;
            }

            @Override
            public boolean onCreateItemClick() {
                MyPlaylistsFr.getLogTag();

                // The create dialog starts with an empty name field.
                final CustomAlertDialog customDialog = new CustomAlertDialog(getActivity());
                customDialog.setTitle(dataStore.findResourceString("_Create_Playlist_"));
                customDialog.setEditTextContent("");

                customDialog.setNegativeButtonTxt(dataStore.findResourceString("_Cancel_"));
                customDialog.setPositiveBtnTxt(dataStore.findResourceString("_Save_"));

                // The dialog is fetched once so that both button listeners cancel the same
                // instance.
                final Dialog dialog = customDialog.getDialog();
                customDialog.setNegativeOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyPlaylistsFr.getLogTag();
                        dialog.cancel();
                    }
                });

                customDialog.setPositiveBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyPlaylistsFr.getLogTag();

                        // The typed name is sent with a null second argument. On success the
                        // adapter is refilled from dataStore so the new playlist appears. The
                        // dialog is cancelled whether the call succeeds or fails.
                        AccountMgr.getInstance().createPlaylist(customDialog.getEditTextContent(), null, new AccountMgr.OnTaskCompleted() {
                            @Override
                            public void OnTaskCompleted(boolean success) {
                                if (success) {
                                    adapter.setItems(new ArrayList<>(dataStore.getMyPlaylists()));
                                    adapter.notifyDataSetChanged();
                                }

                                dialog.cancel();
                            }
                        });
                    }
                });

                // The soft input mode is set before show so the keyboard opens together with the
                // dialog.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();

                return false;
            }
        });

        // The drag helper wraps the adapter, and the adapter gets the ItemTouchHelper so it can
        // start drags; the helper is attached only after the adapter is set on the list.
        ContainerDragHelper containerDragHelper = new ContainerDragHelper(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(containerDragHelper);
        adapter.setTouchHelper(itemTouchHelper);

        emptyRecyclerView.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(emptyRecyclerView);

//        Search
        final SearchView searchView = view.findViewById(R.id.searchView);
        // A tap anywhere on the search view expands it, not only a tap on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(false);
            }
        });

        // Filtering runs on every text change, and returning false on submit leaves the submit
        // action to SearchView.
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
        // Initial toolbar state: the search row is shown and the Cancel/Done row is hidden.
        final View searchEditLayout = view.findViewById(R.id.layoutSearchEdit);
        searchEditLayout.setVisibility(View.VISIBLE);
        final View cancelDoneLayout = view.findViewById(R.id.layoutCancelDone);
        cancelDoneLayout.setVisibility(View.GONE);

//        Edit
        final Button editButton = view.findViewById(R.id.editBtn);
        editButton.setTextColor(UIConfigMgr.getInstance().getColors().formFieldText);
        editButton.setText(dataStore.findResourceString("_Edit_"));
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MyPlaylistsFr.getLogTag();

                searchEditLayout.setVisibility(View.GONE);
                cancelDoneLayout.setVisibility(View.VISIBLE);
                // Clearing the query changes the text, so onQueryTextChange runs and filters the
                // adapter with an empty string before edit mode begins.
                searchView.setQuery("", true);

                adapter.setEditEnabled(true);
                adapter.notifyDataSetChanged();
            }
        });

//        Cancel
        Button cancelButton = view.findViewById(R.id.cancelBtn);
        cancelButton.setTextColor(UIConfigMgr.getInstance().getColors().formFieldText);
        cancelButton.setText(dataStore.findResourceString("_Cancel_"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyPlaylistsFr.getLogTag();

                // Cancel drops any reorder by replacing the adapter's items with a fresh copy from
                // dataStore.
                searchEditLayout.setVisibility(View.VISIBLE);
                cancelDoneLayout.setVisibility(View.GONE);

                ArrayList<Asset> myPlaylists = new ArrayList<>(dataStore.getMyPlaylists());
                adapter.setItems(myPlaylists);
                adapter.setEditEnabled(false);
                adapter.notifyDataSetChanged();
            }
        });

//        Save
        Button doneButton = view.findViewById(R.id.doneBtn);
        doneButton.setTextColor(UIConfigMgr.getInstance().getColors().formFieldText);
        doneButton.setText(dataStore.findResourceString("_Done_"));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyPlaylistsFr.getLogTag();

                // The adapter's current order is sent under the "playlists" key. The screen leaves
                // edit mode only on success; on failure it stays in edit mode with the user's
                // order intact.
                AccountMgr.getInstance().updateContainer("playlists", adapter.getItems(), new AccountMgr.OnTaskCompleted() {
                    @Override
                    public void OnTaskCompleted(boolean success) {
                        if (success) {
                            searchEditLayout.setVisibility(View.VISIBLE);
                            cancelDoneLayout.setVisibility(View.GONE);

                            ArrayList<Asset> myPlaylists = new ArrayList<>(dataStore.getMyPlaylists());
                            adapter.setItems(myPlaylists);
                            adapter.setEditEnabled(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        ScreenMgr.getInstance().resetClickInProgress();
    }

    @Override
    public void constructLayout() {

    }
}
