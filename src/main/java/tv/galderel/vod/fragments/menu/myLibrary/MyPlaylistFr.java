/*
 * A pop-up fragment that shows the current playlist from DataStore: its poster, title, creator, a
 * share button and a reorderable, filterable list of its assets. onViewCreated builds all views
 * and wires the listeners, then calls constructLayout to size the columns for the screen rotation.
 * The list starts in view mode. Edit swaps the search bar for Cancel/Done and enables dragging on
 * a copy of the playlist's children. Done sends the title and order through AccountMgr, and Cancel
 * rebuilds the list from the stored playlist. Editing and sharing are offered only when the
 * current user created the playlist.
 */
package tv.galderel.vod.fragments.menu.myLibrary;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.common.ContainerAdapter;
import tv.galderel.vod.components.common.ContainerDragHelper;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.EditTextFormField;
import tv.galderel.vod.components.customViews.EmptyRecyclerView;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewBodyTitle;
import tv.galderel.vod.components.customViews.TextViewMenu;
import tv.galderel.vod.components.rvMyLibrary.MyPlaylistAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Image;
import tv.galderel.vod.data.models.api.Size;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

/** A simple {@link BaseFragment} subclass. */
public class MyPlaylistFr extends BaseFragment {

  static private final String TAG = MyPlaylistFr.class.getSimpleName();
  static String getLogTag() { return MyPlaylistFr.TAG; }

  DataStore dataStore;
  /**
   * Keeps its initial value when no image matches the poster template and size, and is still
   * passed to ImageLoader in that case.
   */
  private String posterUrl = "";

  /**
   * bottomLayout is chosen per rotation in onViewCreated, while the left, middle and right columns
   * are resized by constructLayout.
   */
  private LinearLayout bottomLayout, containerLayout, leftLayout, middleLayout, rightLayout;
  private EmptyRecyclerView recyclerView;
  private ImageView posterView;


  /**
   * Factory used instead of the constructor so the pop-up flag from BaseFragment is set before the
   * fragment is shown.
   */
  public static MyPlaylistFr newInstance() {
    MyPlaylistFr fr = new MyPlaylistFr();
    fr.setPopUpFlag();
    return fr;
  }

  /**
   * Needs leftLayout, middleLayout, rightLayout and posterView to be assigned first, which is why
   * onViewCreated calls it last. For example, a 1080 px screen with 32 px padding gives a 1016 px
   * container. In ROTATION_90, left and right get 508 px each and the middle column is hidden.
   * Otherwise, left and middle get 304 px (30%) and right gets 406 px (40%), and truncation leaves
   * a couple of pixels spare.
   */
  @Override
  public void constructLayout(){

    // Adding 0.5 before flooring rounds the dimension to the nearest whole pixel, so 32.4 becomes
    // 32 and 32.6 becomes 33.
    final int stdPadding_4x = (int)Math.floor(getActivity().getResources().
        getDimension(R.dimen.stdPadding4X) + 0.5);
    final int containerLayoutWidth = (DisplayMgr.getInstance().getScreenW()-(stdPadding_4x*2));
    final double leftWidth = containerLayoutWidth*0.3;
    final double rightWidth = containerLayoutWidth*0.4;
    LinearLayout.LayoutParams layoutParam;

    if (DisplayMgr.getInstance().getScreenOrientation() == Surface.ROTATION_90){
      final int width = (int)(containerLayoutWidth * 0.5);
      // Poster height follows its width through the configured aspect ratio, so with an aspect of
      // 0.667 a 508 px width gives about 761 px.
      final int height = (int)((containerLayoutWidth * 0.5) / DisplayMgr.getInstance().getDimensions().poster.aspect);

      middleLayout.setVisibility(View.GONE);

      layoutParam = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
      leftLayout.setLayoutParams(layoutParam);

      layoutParam = new LinearLayout.LayoutParams(width, height);
      posterView.setLayoutParams(layoutParam);

      layoutParam = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
      rightLayout.setLayoutParams(layoutParam);

    }
    else{
      final int width = (int)(leftWidth);
      final int height = (int)(leftWidth / DisplayMgr.getInstance().getDimensions().poster.aspect);

      layoutParam = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
      leftLayout.setLayoutParams(layoutParam);

      layoutParam = new LinearLayout.LayoutParams(width, height);
      posterView.setLayoutParams(layoutParam);

      middleLayout.setVisibility(View.VISIBLE);

      // The middle column reuses the left width, so both take 30% of the container.
      layoutParam = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
      middleLayout.setLayoutParams(layoutParam);

      layoutParam = new LinearLayout.LayoutParams((int)rightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
      rightLayout.setLayoutParams(layoutParam);
    }
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Cached here because every later callback reads the current playlist through this field.
    dataStore = DataStore.getInstance();
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    // Inflate the view for this fragment
    View v = inflater.inflate(R.layout.layout_my_playlist, container, false);
    // sets the background according to current design
    Helper.setAppBackground(v);

    containerLayout = (LinearLayout) v.findViewById(R.id.llContainer);
    // Stops touches from being dispatched to more than one child at once, so two controls in the
    // container can't be pressed together.
    containerLayout.setMotionEventSplittingEnabled(false);

    return v;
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
  public void onViewCreated(View view, Bundle savedInstanceState){
    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

    Helper.configureTitleBar(getActivity(), view, "",
        new Menu.Icon[]{ Menu.Icon.IC_BACK });
    // page content
    LinearLayout topLayout = (LinearLayout) view.findViewById(R.id.llTop);
    LinearLayout centerLayout = (LinearLayout) view.findViewById(R.id.llCenter);
    LinearLayout posterLayout;
    LinearLayout assetDetailLayout;
    leftLayout = (LinearLayout) view.findViewById(R.id.llCenterLeft);
    middleLayout = (LinearLayout) view.findViewById(R.id.llCenterMiddle);
    rightLayout = (LinearLayout) view.findViewById(R.id.llCenterRight);
    // In ROTATION_90 the poster goes in the right column, the details in the left, and the share
    // button in the separate bottom row. Otherwise the poster, details and share button fill the
    // left, middle and right columns. constructLayout relies on the same rotation check to size
    // these columns.
    if (DisplayMgr.getInstance().getScreenOrientation() == Surface.ROTATION_90){
      posterLayout = (LinearLayout)view.findViewById(R.id.llCenterRight);
      assetDetailLayout = (LinearLayout)view.findViewById(R.id.llCenterLeft);
      bottomLayout = (LinearLayout) view.findViewById(R.id.llBottom);
    }
    else{
      posterLayout = (LinearLayout)view.findViewById(R.id.llCenterLeft);
      assetDetailLayout = (LinearLayout)view.findViewById(R.id.llCenterMiddle);
      bottomLayout = (LinearLayout)view.findViewById(R.id.llCenterRight);
    }

    // getting the poster url
    if (!Helper.isNullOrEmpty(this.dataStore.getCurrentPlaylist().images)) {
      // Scans every image and size without breaking out, so if several sizes match the template
      // and scale, the last one wins.
      for (Image image : this.dataStore.getCurrentPlaylist().images) {
        if (image.template.contentEquals(DisplayMgr.getInstance().getDimensions().poster.tmpl)) {
          for (Size size : image.sizes) {
            if (size.scale.contentEquals(DisplayMgr.getInstance().getDimensions().poster.size)) {
              posterUrl = size.url;
            }
          }
        }
      }
    }
    // Inflated without attaching so the parent's layout params are applied, then added explicitly;
    // constructLayout later replaces its size.
    posterView = (ImageView) inflater.inflate(R.layout.tmpl_poster, posterLayout, false);
    posterLayout.addView(posterView);
    ImageLoader.placeImgFromUrl(posterView, posterUrl);

    // title
    LinearLayout titleLayout = (LinearLayout) inflater.inflate(R.layout.tmpl_text_body_title,
        topLayout, false);
    // assign title
    final TextViewBodyTitle txtTitle = (TextViewBodyTitle) titleLayout.findViewById(R.id.txtBodyTitle);
    txtTitle.setText(this.dataStore.getCurrentPlaylist().title);
    topLayout.addView(titleLayout);

    // by
    if (this.dataStore.getCurrentPlaylist().createdBy != null) {
      LinearLayout detailLayout = (LinearLayout) inflater.inflate(R.layout.tmpl_asset_detail,
          assetDetailLayout, false);
      // by
      TextView byAndDurationTxt = (TextViewBody) inflater.inflate(R.layout.tmpl_text_body, null,
          false);
      // Builds text of the form "<_by_ resource> <display name>".
      byAndDurationTxt.setText(DataStore.getInstance().findResourceString("_by_") + " " +
          this.dataStore.getCurrentPlaylist().createdBy.getDisplayName());
      detailLayout.addView(byAndDurationTxt);

      assetDetailLayout.addView(detailLayout);
    }

    // Gates both the share button and the Edit button; other users get a read-only view.
    boolean isCreatedByUser = Helper.isCreatedByCurrentUser(this.dataStore.getCurrentPlaylist());
    // share button
    if (isCreatedByUser){
      LinearLayout shareBtnLayout = (LinearLayout) inflater.inflate(R.layout.tmpl_detail_section,
          bottomLayout, false);
      bottomLayout.addView(shareBtnLayout);

      View btnView = inflater.inflate(R.layout.tmpl_button, shareBtnLayout, false);
      shareBtnLayout.addView(btnView);
      // The click handler builds a fresh dialog on each press, with an empty text field for the
      // share target.
      MaterialItem shareBtn = new MaterialItem(btnView, MaterialViewType.BUTTON_SECONDARY,
          this.dataStore.findResourceString("_Share_"), false,
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              getLogTag();
              final CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity());
              customAlertDialog.setTitle(dataStore.findResourceString("_Share_Playlist_"));
              customAlertDialog.setEditTextContent("");
              customAlertDialog.setNegativeButtonTxt(dataStore.findResourceString("_Cancel_"));
              customAlertDialog.setPositiveBtnTxt(dataStore.findResourceString("_Share_"));
              final Dialog dialog = customAlertDialog.getDialog();
              customAlertDialog.setNegativeOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  getLogTag();
                  dialog.cancel();
                }
              });
              // Shares the current playlist id with whatever text was typed. A toast appears only
              // on success, but the dialog closes on either outcome.
              customAlertDialog.setPositiveBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  getLogTag();
                  AccountMgr.getInstance().sharePlaylist(
                      dataStore.getCurrentPlaylist().id, customAlertDialog.getEditTextContent(),
                      new AccountMgr.OnTaskCompleted() {
                        @Override
                        public void OnTaskCompleted(boolean success){
                          if (success)
                            Toast.makeText(getActivity(), dataStore.
                                findResourceString("_msg_share_playlist_success_"),
                                Toast.LENGTH_SHORT).show();
                          dialog.cancel();
                        }
                      });
                }
              });
              // Requests the soft keyboard when the dialog opens so the text field can be typed
              // into straight away.
              dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
              dialog.show();
              }
          });
      Helper.constructMaterialView(getActivity(), shareBtn);
    }
    // layout playlist items
    recyclerView = (EmptyRecyclerView) view.findViewById(R.id.rvContainer);
    // The fixed-size hint tells RecyclerView that item changes don't alter its own size, so it can
    // skip re-measuring on each update.
    recyclerView.setHasFixedSize(true);
    View emptyView = view.findViewById(R.id.rvContainerEmptyView);
    TextView msgNoItemView = (TextViewBody)emptyView.findViewById(R.id.txtMsgNoItem);
    msgNoItemView.setText(this.dataStore.findResourceString("_msg_my_playlist_no_item_"));
    // The empty view, carrying the no-item message, is shown in place of the list when the adapter
    // has no rows.
    recyclerView.setEmptyView(emptyView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
        LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    final MyPlaylistAdapter assetListAdapter = new
        MyPlaylistAdapter(new ArrayList<>(this.dataStore.getCurrentPlaylist().childs));
    // Starts in view mode, and only the Edit button turns editing on.
    assetListAdapter.setEditEnabled(false);
    assetListAdapter.setOnItemClickListener(new ContainerAdapter.OnItemClickListener<Asset>() {
      @Override
      public boolean onViewItemClick(Asset item) {
        getLogTag();
        String msg = "onViewItemClick: " + item.title;
        // Tapping an asset asks NavAssetMgr to load that asset by id; returning false reports the
        // click as not consumed.
        NavAssetMgr.getInstance().getAsset(item.id);
        return false;
      }
      @Override
      public boolean onCreateItemClick() {
        getLogTag();
        return false;
      }
    });
    // allow items movement
    final ItemTouchHelper touchHelper = new ItemTouchHelper(new ContainerDragHelper(assetListAdapter));
    assetListAdapter.setTouchHelper(touchHelper);
    recyclerView.setAdapter(assetListAdapter);
    touchHelper.attachToRecyclerView(recyclerView);


    final SearchView searchView = (SearchView)view.findViewById(R.id.searchView);
    searchView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // expand search when clicked inside searchview
        searchView.setIconified(false);
      }
    });
    // Each keystroke re-filters the adapter. Submit returns false so SearchView keeps its default
    // submit handling.
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            assetListAdapter.getFilter().filter(newText);
            return true;
        }
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    });
    final View searchEditLayout = view.findViewById(R.id.layoutSearchEdit);
    // Initial mode: the search and Edit bar is shown and the Cancel/Done bar is hidden.
    searchEditLayout.setVisibility(View.VISIBLE);

    final View cancelDoneLayout = view.findViewById(R.id.layoutCancelDone);
    cancelDoneLayout.setVisibility(View.GONE);

    final EditTextFormField titleEdit = (EditTextFormField) view.findViewById(R.id.titleEdit);
    final int textColor = UIConfigMgr.getInstance().getColors().formFieldText;
    titleEdit.setTextColor(textColor);

    // Title bar text, refreshed together with the body title after a successful update.
    final TextViewMenu titleMenu = (TextViewMenu)((RelativeLayout)view.findViewById(R.id.rlTitle)).
        findViewById(R.id.txtTitle);

    final Button btnEdit = (Button) view.findViewById(R.id.editBtn);
    btnEdit.setTextColor(UIConfigMgr.getInstance().getColors().formFieldText);
    btnEdit.setText(this.dataStore.findResourceString("_Edit_"));
    // Switches to edit mode. Clearing the query also fires onQueryTextChange with empty text, so
    // the filter is reset before dragging starts.
    btnEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getLogTag();
        searchEditLayout.setVisibility(View.GONE);
        cancelDoneLayout.setVisibility(View.VISIBLE);
        titleEdit.setText(dataStore.findResourceString(dataStore.getCurrentPlaylist().title));
        titleEdit.setVisibility(View.VISIBLE);

        searchView.setQuery("", true);
        assetListAdapter.setEditEnabled(true);
        assetListAdapter.notifyDataSetChanged();

      }
    });
    if (!isCreatedByUser)
      btnEdit.setVisibility(View.GONE);

    final Button btnCancel = (Button) view.findViewById(R.id.cancelBtn);
    btnCancel.setTextColor(UIConfigMgr.getInstance().getColors().formFieldText);
    btnCancel.setText(this.dataStore.findResourceString("_Cancel_"));
    // Leaves edit mode and discards any reordering by rebuilding the adapter from the stored
    // children. No request is sent.
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getLogTag();
        searchEditLayout.setVisibility(View.VISIBLE);
        cancelDoneLayout.setVisibility(View.GONE);
        titleEdit.setVisibility(View.GONE);

        assetListAdapter.setItems(new ArrayList<>(dataStore.getCurrentPlaylist().childs));
        assetListAdapter.setEditEnabled(false);
        assetListAdapter.notifyDataSetChanged();
        Helper.hideSoftKeyboard(getActivity(), titleEdit);

      }
    });

    final Button btnDone = (Button) view.findViewById(R.id.doneBtn);
    btnDone.setTextColor(UIConfigMgr.getInstance().getColors().formFieldText);
    btnDone.setText(this.dataStore.findResourceString("_Done_"));
    // Sends the playlist id, the edited title and the adapter's current order. Only on success
    // does the screen go back to view mode and refresh both titles and the list from DataStore. On
    // failure it stays in edit mode with the user's changes.
    btnDone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getLogTag();

        AccountMgr.getInstance().updatePlaylist(dataStore.getCurrentPlaylist().id,
            titleEdit.getText().toString(),
            assetListAdapter.getItems(),
            new AccountMgr.OnTaskCompleted() {
          @Override
          public void OnTaskCompleted(boolean success) {
            if (success) {
              titleEdit.setVisibility(View.GONE);
              cancelDoneLayout.setVisibility(View.GONE);
              searchEditLayout.setVisibility(View.VISIBLE);

              titleMenu.setText(dataStore.getCurrentPlaylist().title);
              txtTitle.setText(dataStore.getCurrentPlaylist().title);

              assetListAdapter.setItems(new ArrayList<>(dataStore.getCurrentPlaylist().childs));
              assetListAdapter.setEditEnabled(false);
              assetListAdapter.notifyDataSetChanged();

              Helper.hideSoftKeyboard(getActivity(), titleEdit);
              // mark data update is required
              BaseFragment baseFragment = (BaseFragment)getActivity().getSupportFragmentManager()
                  .findFragmentByTag("tv.galderel.vod.fragments.menu.myLibrary.MyLibraryFr");
              baseFragment.setDataUpdateFlag();
            }
          }
        });
      }
    });

    // reset the clicks in progress.
    ScreenMgr.getInstance().resetClickInProgress();

    // apply the orientation-specific layout sizes
    constructLayout();
  }

}
