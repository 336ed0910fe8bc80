/*
 * Binds a list of episode assets to RecyclerView rows that show a title and heading, wrapped in a
 * ripple effect. Each row also has share, favorite and play buttons. The three-argument
 * constructor copies the assets and stores the activity and click listener. onBindViewHolder then
 * reads the copy by position, both when binding and inside the click handlers. Touching a row
 * reports its asset through OnItemClickListener. Share sends a text link through the system
 * chooser. The favorite button appears only for logged-in users and opens a dialog that either
 * goes to the add-to-playlist screen or adds the asset to the "favorites" container.
 */
package tv.galderel.vod.components.rvEpisode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.common.FlexibleAdapter;
import tv.galderel.vod.components.common.MaterialRippleLayout;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;

public class EpisodeListAdapter extends
		FlexibleAdapter<EpisodeListAdapter.SimpleViewHolder, ArrayList> {
	private static final String TAG = "EpisodeListAdapter";
	/**
	 * Set only by the one-argument constructor and returned by getInstance.
	 */
	private static EpisodeListAdapter instance;

	private LayoutInflater inflater;
	/**
	 * A private copy of the list passed in, so later changes to the caller's list do not affect
	 * the rows.
	 */
	private ArrayList<Asset> items = null;
	private Activity activity;
	private DataStore dataStore;

	public interface OnItemClickListener {
		boolean onListItemClick(Asset asset);
	}

	static class SimpleViewHolder extends RecyclerView.ViewHolder {
		SimpleViewHolder(View itemView) {
			super(itemView);
		}

		public void bindItemClick(final Asset asset,
				final OnItemClickListener listener) {
			// The touch listener returns false, so the event is not consumed and the row's own
			// ripple and click handling still run. The listener is called on ACTION_UP, once per
			// completed touch, and its boolean result is ignored.
			itemView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						listener.onListItemClick(asset);
						break;
					}
					return false;
				}
			});
		}
	}

	private OnItemClickListener itemClickListener;

	/**
	 * Sets only the shared instance and the data store; activity, items and the listener are left
	 * unset here.
	 */
	public EpisodeListAdapter(Activity activity) {
		instance = this;
		dataStore = DataStore.getInstance();
	}

	public EpisodeListAdapter(Activity activity, ArrayList<Asset> items,
			OnItemClickListener listener) {
		this.activity = activity;

		this.items = new ArrayList<Asset>();
		for (Asset item : items) {
			this.items.add(item);

		}

		itemClickListener = listener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The inflater is created lazily from the first parent's context and reused for every
		// later row.
		if (inflater == null) {
			inflater = LayoutInflater.from(parent.getContext());
		}


		SimpleViewHolder viewHolder;
		// The inflated row layout is wrapped in a ripple layer drawn over its content, using
		// opaque black and the configured poster-tap alpha.
		viewHolder = new SimpleViewHolder(
				MaterialRippleLayout
						.on(inflater.inflate(R.layout.tmpl_episode_list_item,
								parent, false))
						.rippleOverlay(true)
						.rippleAlpha(
								UIConfigMgr.getInstance().getColors().posterTapTransparency)
						.rippleColor(0xff000000).rippleHover(true).create());

		dataStore = DataStore.getInstance();

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(SimpleViewHolder holder, final int position) {
		final Asset asset = items.get(position);

		// Binding again replaces the previous touch listener, so a recycled holder reports only
		// its current asset.
		holder.bindItemClick(asset, itemClickListener);

		TextViewBody titleTxt = (TextViewBody) holder.itemView
				.findViewById(R.id.txtEpisodeTitle);
		titleTxt.setTextColor(UIConfigMgr.getInstance().getColors().backTextTitle);
		titleTxt.setText(asset.title);

		TextViewBody headingTxt = (TextViewBody) holder.itemView
				.findViewById(R.id.txtEpisodeHeading);
		headingTxt.setTextColor(UIConfigMgr.getInstance().getColors().backTextBody);
		headingTxt.setText(asset.heading);

		TextView share = (TextView) holder.itemView.findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The asset is read again by the bound position when the click happens.
				Asset ep = items.get(position);

				Intent sharingIntent = new Intent();
				sharingIntent.setAction(Intent.ACTION_SEND);
				// The shared text is built from the server URI, the language, "/search/", the
				// asset id and the slug, concatenated in that order with no extra separators
				// beyond those shown.
				sharingIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								DeodApiClient.getServerUri()
										+ DeodApiClient.getLanguage()
										+ "/search/" + ep.id + "/" + ep.slug);
				sharingIntent.setType("text/plain");
				activity.startActivity(Intent.createChooser(sharingIntent,
						"Share Via "));
			}
		});

		TextView action_favorite = (TextView) holder.itemView
				.findViewById(R.id.addtofavourites);

		// This visibility is set on every bind because recycled rows may carry the state of an
		// earlier user session.
		if (AuthMgr.isLoggedIn()) {
			action_favorite.setVisibility(View.VISIBLE);
		} else {
			action_favorite.setVisibility(View.GONE);
		}

		action_favorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						activity);
				dialogBuilder.setMessage(dataStore
						.findResourceString("_Add_Your_Selected_Item_To_"));
				dialogBuilder.setCancelable(true);
				dialogBuilder.setPositiveButton("My PlayList",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {

								// The back stack is cleared down to home before switching screens,
								// so going back from the playlist screen returns to home instead
								// of this list.
								ScreenMgr.getInstance().clearBackStackExceptHome();
								Asset asset = items.get(position);
								ScreenMgr.getInstance()
										.change(ScreenMgr.Type.ADD_TO_MY_PLAYLIST,
												asset, false);

							}
						});
				dialogBuilder.setNegativeButton("My Favorites",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								Asset asset = items.get(position);
								getTag();
								// Adds the asset id to the account's "favorites" container; a
								// toast appears only when the callback reports success, and
								// failure shows nothing.
								AccountMgr.getInstance().addToContainer(
										"favorites", asset.id,
										new AccountMgr.OnTaskCompleted() {
											@Override
											public void OnTaskCompleted(
													boolean success) {
												if (success) {
													Toast.makeText(
															activity.getApplicationContext(),
															dataStore
																	.findResourceString("_msg_add_to_favorites_success_"),
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										});
							}
						});

				AlertDialog alertDialog = dialogBuilder.create();
				alertDialog.show();
			}
		});

		TextView action_play = (TextView) holder.itemView
				.findViewById(R.id.play);
		action_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Asset ep = items.get(position);
				dataStore.findResourceString("_Listen_For_Free_" + ep.id);

			}
		});
	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses the same view type, so onCreateViewHolder inflates a single layout.
		return 1;
	}

	@Override
	public String toString() {
		// Signifies all the items which the adapter contains
		return mItems.toString();
	}

	@Override
	public void updateDataSet(String param) {

	}

	public static EpisodeListAdapter getInstance() {
		return instance;
	}

	static String getTag() {
		return TAG;
	}
}
