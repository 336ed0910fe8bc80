/*
 * Supplies asset search suggestions to an auto-complete field. The Filter returned by getFilter
 * fetches matches from NavAssetMgr on the filter's worker thread, and publishResults replaces the
 * assets list on the UI thread. getView reads from that list to build each row with a poster,
 * type, name and share, add-to and like controls. The add-to dialog sends the asset either to the
 * playlist flow through AccountMgr and ScreenMgr or to the "favorites" container.
 */
package tv.galderel.vod.components.rvSearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.iconics.Iconics;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.NavAssetMgr;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Image;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.ImageLoader;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

    /**
     * Holds the current suggestions; getCount, getItem and every row handler index into it.
     */
    private ArrayList<Asset> assets = new ArrayList<Asset>();
    Context context;
    /**
     * Filled only when getView inflates a new row; the add-to dialog and the favourites toast read
     * resource strings through it.
     */
    DataStore dataStore;
    public AutoCompleteAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getCount() {
        return assets.size();
    }

    @Override
    public Filter getFilter() {
        Filter assetFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    // Runs synchronously on the Filter's background thread, so a slow search
                    // delays suggestions but does not block the UI.
                    ArrayList assets = searchAssets(context, constraint.toString());

                    // Assign the data to the FilterResults
                    filterResults.values = assets;
                    filterResults.count = assets.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // When there are no results, the previous list is kept and listeners are told the
                // data is invalid instead of being given an empty list.
                if (results != null && results.count > 0) {

                    assets = (ArrayList<Asset>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

        };
        return assetFilter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is, so every view below is overwritten on each call to
        // avoid showing stale data.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.tmpl_simple_drop_down_2line, parent, false);
            dataStore = DataStore.getInstance();
        }
        ImageView imgPoster = (ImageView) view.findViewById(R.id.imgPoster);
        // Uses the first image whose template is "poster"; if none matches, the ImageView is left
        // as it was.
        for (Image image : getItem(position).images) {
            if (image.template.toString().equals("poster")) {
                ImageLoader.placeImgFromUrl(imgPoster, image.url);
                break;
            }
        }
        TextView txtAssetType = (TextViewBody) view.findViewById(R.id.txtAssetType);
        txtAssetType.setTextColor(UIConfigMgr.getInstance().getColors().backTextBody);
        txtAssetType.setText(getItem(position).type);
        TextView txtAssetName = (TextViewBody) view.findViewById(R.id.txtAssetName);
        txtAssetName.setTextColor(UIConfigMgr.getInstance().getColors().backTextBody);
        txtAssetName.setText(getItem(position).name);
        TextView sharebutton = (TextView) view.findViewById(R.id.share);
        sharebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up by position when the button is tapped, not when the row is
                // bound, so it reflects whatever assets holds at that index then.
                Asset selectedAsset = getItem(position);
                // The shared link is server URI + language + "/search/" + id + "/" + slug, sent as
                // plain text through the system chooser.
                String shareBody = DeodApiClient.getServerUri()+DeodApiClient.getLanguage() + "/search/" + selectedAsset.id + "/" + selectedAsset.slug;
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(sharingIntent, "Share Via "));
            }
        });

        TextView addtofavourite = (TextView) view.findViewById(R.id.addtofavourites);
        // Visibility follows the login state at bind time; a row bound before login changes keeps
        // its old state until it is rebound.
        if (AuthMgr.isLoggedIn()) {
            addtofavourite.setVisibility(View.VISIBLE);
        } else {
            addtofavourite.setVisibility(View.GONE);
        }
        addtofavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(dataStore.findResourceString("_Add_Your_Selected_Item_To_"));
                builder.setCancelable(true);
                builder.setPositiveButton("My PlayList",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The back stack is trimmed to home before the playlist containers
                                // are loaded, and navigation happens only if that load succeeds.
                                ScreenMgr.getInstance().clearBackStackExceptHome();
                                final Asset selectedAsset = getItem(position);
                                // Requests only the "playlists" container, so the add-to-playlist
                                // screen opens with that data ready.
                                AccountMgr.getInstance().getContainers(new ArrayList<String>() {{
                                    add("playlists");
                                }}, new AccountMgr.OnTaskCompleted() {
                                    @Override
                                    public void OnTaskCompleted(boolean success) {
                                        if (success) {
                                            ScreenMgr.getInstance().change(ScreenMgr.Type.ADD_TO_MY_PLAYLIST, selectedAsset, false);
                                        }
                                    }
                                });

                            }
                        });

                builder.setNegativeButton("My Favorites",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                ScreenMgr.getInstance().clearBackStackExceptHome();

                                Asset asset = getItem(position);
                                final String mediaTypes = Iconics.TAG;
                                // Adds the asset id to the "favorites" container; a toast appears
                                // only on success, and failures are silent.
                                AccountMgr.getInstance().addToContainer("favorites", asset.id, new AccountMgr.OnTaskCompleted() {
                                    @Override
                                    public void OnTaskCompleted(boolean isAdded) {
                                        if (isAdded) {
                                            Toast.makeText(context.getApplicationContext(), dataStore.findResourceString("_msg_add_to_favorites_success_"), Toast.LENGTH_SHORT).show();
                                        }
                                        
                                    }
                                });
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        final TextView like = (TextView) view.findViewById(R.id.like);
        like.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN is what makes the view receive the matching
                // ACTION_UP, which restores the gray background. UP itself returns false, so it is
                // not consumed.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    like.setBackgroundColor(Color.GRAY);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    like.setBackgroundColor(Color.BLACK);
                    return true;

                }

                return false;
            }
        });


        view.setBackgroundColor(UIConfigMgr.getInstance().getColors().back);
        return view;
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public Asset getItem(int position) {
        // Indexes the list replaced by the last published filter result.
        return assets.get(position);
    }

    private ArrayList<Asset> searchAssets(Context context, String queryString) {
        return NavAssetMgr.getInstance().autoCompleteSearch(queryString.toString());
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across filter results.
        return position;
    }

}
