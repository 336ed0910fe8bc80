/*
 * Shows the parental control settings screen: an on/off switch, a row showing the selected rating
 * level code, and a Save button. The switch writes its state into DataStore at once and shows or
 * hides the level row. Tapping the row opens the MY_ACC_PARENTAL_LEVEL_SELECT screen through
 * ScreenMgr, and that picker writes the chosen code back into DataStore. Save turns the code into
 * a rating id and compares it and the switch with the stored ParentalControl. If either differs,
 * it asks for a password and sends both through AccountMgr, and the stored ParentalControl is
 * updated only when that call reports success. onViewCreated needs dataStore from onCreate and
 * buttonContainer from onCreateView, so those must run first.
 */
package tv.galderel.vod.fragments.menu.myAccount.mySettings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kyleduo.switchbutton.SwitchButton;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AccountMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.EditTextFormField;
import tv.galderel.vod.components.customViews.TextViewBody;
import tv.galderel.vod.components.customViews.TextViewLabel;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.api.ParentalControl;
import tv.galderel.vod.data.models.api.Rating;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.UIColors;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Const;
import tv.galderel.vod.utilities.Helper;

public class ParentalControlFr extends BaseFragment {

    private static final String TAG = ParentalControlFr.class.getSimpleName();
    static String getLogTag() {
        return TAG;
    }
    public static ParentalControlFr newInstance() { return new ParentalControlFr();  }

    private DataStore dataStore;

    private View rootView;
    private LinearLayout containerLayout;
    private SwitchButton parentalSwitch;
    private TextViewBody levelCodeText;

    private RelativeLayout buttonContainer;

    /**
     * Stays -1 until Save is pressed, then holds the id of the rating whose code matched the
     * selected level code; it is never reset, so a later Save with no matching code keeps the
     * earlier id.
     */
    private int selectedRatingId = -1;

    //region: --- Lifecycle methods ---
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here; onViewCreated and every listener it installs read this same instance.
        dataStore = DataStore.getInstance();
    }

    @Override public View onCreateView (LayoutInflater layoutInflater,
                                        ViewGroup parent,
                                        Bundle savedInstanceState)
    {
        rootView = layoutInflater.inflate(R.layout.layout_my_acc_parental_control, parent, false);

        Helper.setAppBackground(rootView);

        containerLayout = (LinearLayout) rootView.findViewById(R.id.llContainer);
        // Turning off motion event splitting means one touch gesture goes to a single child, so
        // two rows or buttons in the container cannot be pressed at the same moment.
        containerLayout.setMotionEventSplittingEnabled(false);

        // Emptied and refilled with the Save button on every onViewCreated call.
        buttonContainer = (RelativeLayout) rootView.findViewById(R.id.rlBtn);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    //endregion

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        UIColors colors = UIConfigMgr.getInstance().getColors();
        // The title is the name of the collection found in the root tree under the keys "nav",
        // "link" and "parental-control", shown upper-cased.
        String title = dataStore.findCollectionNameInRootTree("nav", "link", "parental-control").toUpperCase();

        Helper.configureTitleBar(getActivity(), view, title,
                new Menu.Icon[] {
                        Menu.Icon.IC_BACK });

        //region: --- Configure status field ---

        GradientDrawable gd = new GradientDrawable();
        // The same GradientDrawable instance becomes the background of both the status row and the
        // level row, so both get identical corners, border and fill.
        gd.setCornerRadius(Const.getCornerRadiusInPx());
        gd.setStroke(Const.getBorderWidthInPx(), colors.formFieldText);
        gd.setColor(colors.formField);

        RelativeLayout rlParentalStatus = (RelativeLayout) view.findViewById(R.id.rlParentalStatus);
        Helper.setBackgroundAndKeepPadding(rlParentalStatus, gd);

        TextViewLabel lblParentalStatus = (TextViewLabel) rlParentalStatus.findViewById(R.id.lblParentalStatus);
        lblParentalStatus.setText(dataStore.findResourceString("_status_"));

        //endregion

        //region: --- Configure level field ---

        final RelativeLayout rlActiveParentalLevel = (RelativeLayout) view.findViewById(R.id.rlActiveParentalLevel);
        Helper.setBackgroundAndKeepPadding(rlActiveParentalLevel, gd);

        levelCodeText = (TextViewBody) rlActiveParentalLevel.findViewById(R.id.txtParentalLevelCode);
        // Shows the code currently held in DataStore; because the level picker writes there, a
        // rebuilt view shows the last picked level even before it is saved.
        levelCodeText.setText(dataStore.getSelectedParentalLevelCode());

        LinearLayout rlParentalLevel = (LinearLayout) view.findViewById(R.id.llParentalLevel);
        TextViewLabel lblParentalLevel = (TextViewLabel) rlParentalLevel.findViewById(R.id.lblParentalLevel);
        lblParentalLevel.setText(dataStore.findResourceString("_level_"));

        ImageView imgDownArrow = (ImageView) rlActiveParentalLevel.findViewById(R.id.imgDownArrow);
        Helper.placeDownArrow(getActivity(), imgDownArrow, UIConfigMgr.getInstance().getColors().formFieldText);

        //endregion

        if(dataStore.getParentalControlCurrentState()) {
            // The switch's starting position and the level row's visibility both follow
            // DataStore's current-state flag, which the listener below changes before anything is
            // saved.
            parentalSwitch =
                Helper.constructSwitchButton(getActivity(), view, "ParentalControl", true);
            rlActiveParentalLevel.setVisibility(View.VISIBLE);
        }
        else {
            parentalSwitch =
                Helper.constructSwitchButton(getActivity(), view, "ParentalControl", false);
            rlActiveParentalLevel.setVisibility(View.GONE);
        }
        parentalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle is written to DataStore right away; Save compares the switch with
                // the stored ParentalControl, not with this flag.
                dataStore.setParentalControlCurrentState(b);
                if(b)
                    rlActiveParentalLevel.setVisibility(View.VISIBLE);
                else
                    rlActiveParentalLevel.setVisibility(View.GONE);
            }
        });

        rlActiveParentalLevel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Ignores the tap while another click is in progress; ParentalLevelSelectFr clears
                // the flag once its view is built, so a double tap cannot open the picker twice.
                if(!ScreenMgr.getInstance().isClickInProgress()) {
                    ScreenMgr.getInstance().setClickInProgress();
                    getLogTag();
                    ScreenMgr.getInstance().change(ScreenMgr.Type.MY_ACC_PARENTAL_LEVEL_SELECT, null, false);
                }
            }
        });

        // Clearing first keeps repeated onViewCreated calls from stacking several Save buttons in
        // the container.
        buttonContainer.removeAllViews();

        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, inflate returns the root it attached to, so ll is
        // buttonContainer itself.
        RelativeLayout ll = (RelativeLayout) layoutInflater.inflate(R.layout.tmpl_button_no_deco,
                buttonContainer, true);

        MaterialItem item = new MaterialItem(ll,
                MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND,
                    dataStore.findResourceString("_Save_").toUpperCase(),
                    "", false,
                new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {

                       // Maps the selected code to a rating id. For example, with ratings {3 "PG",
                       // 5 "R"} and "R" selected, this gives 5. The loop does not break, so if two
                       // ratings share a code the last one wins.
                       for(Rating rating: dataStore.getRatings()) {
                           if(rating.code.contentEquals(dataStore.getSelectedParentalLevelCode())) {
                               selectedRatingId = rating.id;
                           }
                       }

                       // Nothing is sent when both values equal the stored ones. For example,
                       // stored id 5 with control on, and the switch on with "R" selected (id 5):
                       // no dialog opens.
                       if(selectedRatingId == dataStore.getParentalControl().parentalRatingId &&
                               parentalSwitch.isChecked() == dataStore.getParentalControl().parentalControl) {
                           //Nothing has changed
                           return;
                       } else {

                           final CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity());
                           customAlertDialog.setTitle(dataStore.findResourceString("_Password_"));
                           // The dialog opens with an empty field whose input type masks the text
                           // as a password.
                           customAlertDialog.setEditTextContent("");
                           customAlertDialog.setNegativeButtonTxt(dataStore.findResourceString("_Cancel_"));
                           customAlertDialog.setPositiveBtnTxt(dataStore.findResourceString("_Save_"));

                           final EditTextFormField etContent = customAlertDialog.getEtContent();
                           etContent.setInputType(InputType.TYPE_CLASS_TEXT |
                                   InputType.TYPE_TEXT_VARIATION_PASSWORD);

                           // Both buttons close the underlying Dialog directly, so nothing is kept
                           // after it is cancelled.
                           final Dialog innerDialog = customAlertDialog.getDialog();
                           customAlertDialog.setNegativeOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View view) {
                                   getLogTag();
                                   innerDialog.cancel();
                               }
                           });

                           customAlertDialog.setPositiveBtnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View view) {
                                   getLogTag();
                                   String password = etContent.getText().toString();

                                   // An empty password leaves the dialog open and sends nothing.
                                   if (password.isEmpty())
                                       return;
                                   innerDialog.cancel();

                                   // The switch value is captured before the asynchronous call, so
                                   // the success handler stores the state that was actually sent
                                   // even if the switch is toggled meanwhile.
                                   final boolean sentState = parentalSwitch.isChecked();
                                   AccountMgr.getInstance().setParentalControl(sentState, "",
                                           selectedRatingId, password,
                                           new AccountMgr.OnTaskCompleted() {
                                               @Override
                                               public void OnTaskCompleted(boolean success) {
                                                   // On failure the stored ParentalControl is left as
                                                   // it was, and this handler shows nothing.
                                                   if(success) {
                                                       ParentalControl parentalControl =
                                                               dataStore.getParentalControl();
                                                       parentalControl.parentalControl = sentState;
                                                       parentalControl.parentalRatingId = selectedRatingId;
                                                       // The stored object has its two fields changed in
                                                       // place and is then handed back to DataStore, so the
                                                       // next Save compares against the new values.
                                                       dataStore.setParentalControl(parentalControl);
                                                   }
                                               }
                                           });
                               }
                           });

                           // Asks for the soft keyboard to be visible when the dialog's window
                           // appears, so the password can be typed at once.
                           innerDialog.getWindow().setSoftInputMode(
                                   WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                           innerDialog.show();

                       }
                   }
                });

        // Builds the Save button from item into ll, which is the container filled above.
        Helper.constructMaterialView(getActivity(), item);
    }

}
