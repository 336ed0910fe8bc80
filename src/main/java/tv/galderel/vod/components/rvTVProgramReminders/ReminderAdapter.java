/*
 * Lists the user's programme reminders; each row shows a channel logo, the programme title, its
 * start time and a delete button. The adapter works on its own copy of the list passed in. addItem
 * appends to that copy, and the delete flow replaces it with the list UserDataMgr returns. A
 * delete tap opens a yes/no CustomAlertDialog; on yes, AccountMgr.deleteReminder runs and its
 * callback reloads the reminders and redraws. Releasing a touch elsewhere on a row hands that
 * row's Reminder to the OnItemClickListener, set up through the holder's bind.
 */
package tv.galderel.vod.components.rvTVProgramReminders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.UserDataMgr;
import tv.galderel.vod.data.models.api.Image;
import tv.galderel.vod.data.models.api.Reminder;
import tv.galderel.vod.data.models.api.Size;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.DateUtils;
import tv.galderel.vod.utilities.DeodIcon;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ChannelViewHolder> {

    /**
     * Simple class name, returned by getTag.
     */
    private static final String TAG = ReminderAdapter.class.getSimpleName();

    private ArrayList<Reminder> reminders;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    
    /**
     * The second assignment replaces the caller's list with a new one filled element by element,
     * so later adds and clears here leave the caller's list unchanged.
     */
    public ReminderAdapter(ArrayList<Reminder> reminders, OnItemClickListener listener) {
        this.reminders = reminders;
        this.reminders = new ArrayList<>();
        for (Reminder reminder: reminders) {
            this.reminders.add(reminder);
        }

        this.listener = listener;
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Resolves the channel logo URL before appending. Among the channel's images whose template
     * equals the configured logo template, the last size whose scale equals the configured size
     * wins. If nothing matches, imgUrl is left unchanged.
     */
    public void addItem(Reminder reminder) {

        // Determine channel image url.
        String dimTmpl = DisplayMgr.getInstance().getDimensions().channelLogo.tmpl;
        String dimSize = DisplayMgr.getInstance().getDimensions().channelLogo.size;
        
        for (Image img:reminder.channel.images) {
            if (img.template.contentEquals(dimTmpl)) {
                // Template matched, search for size
                for (Size size: img.sizes) {
                    if (size.scale.contentEquals(dimSize)) {
                        //Grab image URL from here
                        reminder.channel.imgUrl = size.url;
                    }
                }
            }
        }

        // notifyDataSetChanged redraws every row, not just the appended one.
        reminders.add(reminder);
        notifyDataSetChanged();
    }

    /**
     * No notify happens here, so rows already on screen stay until a later notify, such as the one
     * in addItem.
     */
    public void clearItems() {
        reminders.clear();
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    @Override
    public void onBindViewHolder(final ChannelViewHolder holder, int position) {
        Reminder reminder = reminders.get(position);

        String logoURL = "";

        Context context = holder.itemView.getContext();

        // Rebinding on each bind points the touch listener at this position's reminder; a recycled
        // holder otherwise keeps the reminder it was last bound to.
        holder.bind(reminders.get(position), listener);

        // A null program throws NullPointerException, which is caught and leaves the name blank
        // instead of failing the bind.
        try{
            holder.mTxtProgramName.setText(reminder.program.title);
        } catch (NullPointerException e){
            holder.mTxtProgramName.setText("");
        }
        // Any NullPointerException thrown while reading or converting startDate is caught in the
        // same way and blanks the time.
        try{
            holder.mTxtProgramTime.setText(DateUtils.eventDateStrToHumanDate(reminder.startDate));
        } catch (NullPointerException e){
            holder.mTxtProgramTime.setText("");
        }


        // Determine channel image url.
        String dimTmpl = DisplayMgr.getInstance().getDimensions().channelLogo.tmpl;
        String dimSize = DisplayMgr.getInstance().getDimensions().channelLogo.size;

        // Same template-then-scale lookup as addItem, but into a local URL that keeps its initial
        // value when nothing matches; the last matching size wins.
        for (Image img:reminder.channel.images) {
            if (img.template.contentEquals(dimTmpl)) {
                // Template matched, search for size
                for (Size size: img.sizes) {
                    if (size.scale.contentEquals(dimSize)) {
                        //Grab image URL from here
                        logoURL = size.url;
                    }
                }
            }
        }

        // Set channel logo width and height to Relative layout.
        double dp = DisplayMgr.getInstance().calculateChannelLogoW();
        // Width and height are rounded half up. For example, a logo width of 120.4 with aspect 1.5
        // gives width floor(120.9) = 120 and height floor(80.27 + 0.5) = 80.
        int channelLogoW = (int)Math.floor(dp + 0.5);
        int channelLogoH = (int)Math.floor((dp / DisplayMgr.getInstance().getDimensions().channelLogo.aspect) + 0.5);

        RelativeLayout rlChannelLogo = (RelativeLayout)holder.itemView.findViewById(R.id.rlChannelLogo);
        rlChannelLogo.getLayoutParams().width = channelLogoW;
        rlChannelLogo.getLayoutParams().height = channelLogoH;

        int back = UIConfigMgr.getInstance().getColors().back;
        int frontGrey = Helper.adjustAlpha(Color.WHITE, 0.5f);
        ColorDrawable deactivatedBackground = new ColorDrawable();
        deactivatedBackground.setColor(back);
        deactivatedBackground.setColorFilter(new PorterDuffColorFilter(frontGrey, PorterDuff.Mode.SRC_ATOP));

        // Requests this reminder's logo for the holder's image view on every bind, recycled or
        // not.
        ImageLoader.placeImgFromUrl(holder.mImgChannelLogo, logoURL);

        // Set padding for this item.
        int padding = (int)DisplayMgr.convertDpToPixel(2f, context);
        // Only the left side gets the 2 dp, converted to pixels for the screen density; the other
        // sides are set to zero.
        holder.mRlImgDeleteContainer.setPadding(padding, 0, 0, 0);

        // Delete icon with a pressed state.
        ImageView imgDelete = (ImageView)holder.mRlImgDelete.findViewById(R.id.imgDelete);

        // The pressed state is added before WILD_CARD because a StateListDrawable uses the first
        // state that matches and WILD_CARD matches every state. In the reverse order the pressed
        // color would never show.
        StateListDrawable imgDeleteDrawable = new StateListDrawable();
        imgDeleteDrawable.addState(new int[]{android.R.attr.state_pressed}, new IconicsDrawable(context)
                .icon(DeodIcon.Icon.gmd_minus)
                .color(UIConfigMgr.getInstance().getColors().secondaryPressed)
                .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp)));
        imgDeleteDrawable.addState(StateSet.WILD_CARD, new IconicsDrawable(context)
                .icon(DeodIcon.Icon.gmd_minus)
                .color(UIConfigMgr.getInstance().getColors().secondary)
                .sizePx(context.getResources().getDimensionPixelSize(R.dimen.iconFontDp)));

        imgDelete.setImageDrawable(imgDeleteDrawable);
        // Show the delete button.
        holder.mRlImgDelete.setVisibility(View.VISIBLE);

        // Set OnClickListener here for removing reminders.
        holder.mRlImgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderAdapter.getTag();

                // Removal needs confirmation first; the title, message and button texts all come
                // from DataStore resource keys.
                final DataStore dataStore = DataStore.getInstance();
                // The item view's context is cast to Activity, so the list must be shown in an
                // Activity context for the dialog to be built.
                CustomAlertDialog customAlertDialog = new CustomAlertDialog((Activity)context);
                customAlertDialog.setTitle(dataStore.findResourceString("_msg_title_warning_"));
                customAlertDialog.setMessage(dataStore.findResourceString("_msg_confirm_to_remove_reminder_"));
                customAlertDialog.setPositiveBtnTxt(dataStore.findResourceString("_Yes_"));
                customAlertDialog.setNegativeButtonTxt(dataStore.findResourceString("_No_"));
                final Dialog dialog = customAlertDialog.getDialog();
                customAlertDialog.setPositiveBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // The reminder captured by this bind is deleted by id. The callback
                        // ignores the result, reloads the whole list from UserDataMgr into the
                        // adapter's list, then redraws every row.
                        AccountMgr.getInstance().deleteReminder(reminder.id, new AccountMgr.OnTaskCompleted(){

                            @Override
                            public void OnTaskCompleted(boolean result) {
                                // Fetch latest reminders.
                                reminders = UserDataMgr.getInstance().getReminders(holder.itemView.getContext());
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
                // No just closes the dialog.
                customAlertDialog.setNegativeOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // The text block and the delete container take the logo height so the three parts of the
        // row line up.
        holder.mRlProgramInfo.getLayoutParams().height = channelLogoH;
        holder.mRlImgDeleteContainer.getLayoutParams().height = channelLogoH;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View view = inflater.inflate(R.layout.tmpl_reminder_item, parent, false);
        return new ChannelViewHolder(view);
    }

    /**
     * Row-tap callback; bind ignores its boolean result.
     */
    public interface OnItemClickListener {
        boolean onListItemClick(Reminder item);
    }

    /**
     * Looks up the row's views once when the holder is created; binds then only change their
     * contents.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImgChannelLogo;
        public RelativeLayout mRlProgramInfo;
        public TextViewBody mTxtProgramName;
        public TextViewBody mTxtProgramTime;
        public RelativeLayout mRlImgDeleteContainer;
        public RelativeLayout mRlImgDelete;

        public ChannelViewHolder(View view) {
            super(view);

            mImgChannelLogo = (ImageView) view.findViewById(R.id.imgChannelLogo);
            mRlProgramInfo = (RelativeLayout) view.findViewById(R.id.rlProgramInfo);
            mTxtProgramName = (TextViewBody) view.findViewById(R.id.txtProgramName);
            mTxtProgramTime = (TextViewBody) view.findViewById(R.id.txtProgramTime);
            mRlImgDeleteContainer = (RelativeLayout) view.findViewById(R.id.rlImgDeleteContainer);
            mRlImgDelete = (RelativeLayout) mRlImgDeleteContainer.findViewById(R.id.rlImgDelete);

            // The program info block and the delete button get the same primaryText color at 80
            // percent alpha, each through its own ColorDrawable.
            int translucentBackgroundColor = Helper.adjustAlpha(UIConfigMgr.getInstance().getColors().primaryText, 0.80f);
            ColorDrawable translucentBackground = new ColorDrawable(translucentBackgroundColor);
            Helper.setBackgroundAndKeepPadding(mRlProgramInfo, translucentBackground);

            Helper.setBackgroundAndKeepPadding(mRlImgDelete, new ColorDrawable(translucentBackgroundColor));
        }

        /**
         * Replaces any earlier touch listener, so the row always reports the reminder from its
         * latest bind.
         */
        public void bind(final Reminder reminder, final OnItemClickListener listener) {
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // PRESSED
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                        case MotionEvent.ACTION_UP:
                            // RELEASED
                            listener.onListItemClick(reminder);
                            break;
                    }
                    // Returning false does not consume the event, so the view's own touch handling
                    // also runs after this listener.
                    return false;
                }
            });
        }
    }
}
