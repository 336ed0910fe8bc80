/*
 * Builds the sign-in pop-up, with username and password login and optional Google and Facebook
 * sign-in. onCreate prepares a Google sign-in client, onCreateView inflates the layout and keeps
 * its container, and onViewCreated fills every label from localized resource strings, styles the
 * form and wires the click handlers. Both login paths end in AuthMgr calls; the social paths first
 * need a provider token and launch the provider's own sign-in when there is none. onActivityResult
 * sends the returned result either to handleSignInResult or to the Facebook callback manager, and
 * both re-click the matching sign-in text so the now-present token reaches the server.
 */
package tv.galderel.vod.fragments.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

import tv.galderel.vod.R;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.components.common.MaterialItem;
import tv.galderel.vod.components.customViews.CustomAlertDialog;
import tv.galderel.vod.components.customViews.EditTextFormField;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.ProgressDialogMgr;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.MaterialViewType;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.uiconfig.UIConfigMgr;
import tv.galderel.vod.utilities.Const;
import tv.galderel.vod.utilities.Helper;
import tv.galderel.vod.utilities.ImageLoader;

public class LoginFr extends BaseFragment {
    private static final String TAG = LoginFr.class.getSimpleName();
    private LinearLayout containerLayout;
    /**
     * Both fields are found in onViewCreated, so hideKeyboard and the sign-in handler must only
     * run after the view exists.
     */
    private EditTextFormField usernameField, passwordField;
    private TextView signInText, getStartedText, accountText, createAccountText, activateLinkText;
    private TextView googleSignInText, facebookSignInText, forgotPasswordText;
    private ImageView logoImage;
    private DataStore dataStore;

    // google sign-in
    public static int RC_GOOGLE_SIGN_IN = 9001;
    /**
     * Created in onCreate; it launches the Google account picker and is signed out again when the
     * server rejects the Google token.
     */
    private GoogleSignInClient googleSignInClient;

    // facebook sign-in
    private CallbackManager callbackManager;

    /**
     * Every instance is flagged as a pop-up before it is returned, which is what makes
     * constructLayout size it like a dialog in landscape.
     */
    public static LoginFr newInstance() {
        LoginFr fragment = new LoginFr();
        fragment.setPopUpFlag();
        return fragment;
    }

    /**
     * In portrait the container fills the frame and sits at the top; in landscape it takes the
     * width from calculatePopUpW and is centred horizontally, keeping full height. containerLayout
     * is only assigned in onCreateView, so this must not run before it.
     */
    @Override
    public void constructLayout() {
        if (DisplayMgr.getInstance().getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = 0 | Gravity.TOP;
            containerLayout.setLayoutParams(layoutParams);
        } else {
            int w = DisplayMgr.getInstance().calculatePopUpW();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            containerLayout.setLayoutParams(lp);
        }
    }

    /**
     * Only RC_GOOGLE_SIGN_IN is handled here; every other request code goes to callbackManager,
     * which is only created when a Facebook app id is configured.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_GOOGLE_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // The task goes to handleSignInResult, which re-enters the Google click handler
            // instead of calling the server directly.
            handleSignInResult(task);
        } else {
            // for facebook sign in
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs before the view exists, so googleSignInClient is ready by the time any Google click
     * handler can fire.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataStore = DataStore.getInstance();

        // = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
        // request an id token only when a google client-ID is configured.
        // = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
        GoogleSignInOptions.Builder builder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);

        if (!Helper.isNullOrEmpty(DisplayMgr.getInstance().getGoogleOAuthClientId())) {
            // The Google click handler sends account.getIdToken() to the server, and Google
            // Sign-In only includes an id token when requestIdToken was called with a client id.
            builder.requestIdToken(DisplayMgr.getInstance().getGoogleOAuthClientId());
        }

        GoogleSignInOptions gso = builder.requestEmail().build();
        // getActivity() is used as the context, so the client is tied to the hosting activity.
        googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.layout_acc_login, container, false);
        Helper.setAppBackground(view);
        containerLayout = (LinearLayout) view.findViewById(R.id.llContainer);
        // Disabling splitting stops one multi-touch gesture from delivering taps to two buttons,
        // such as sign-in and a social link, at the same time.
        containerLayout.setMotionEventSplittingEnabled(false);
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
    public void onViewCreated(final View view, Bundle state) {
        // Empty title with only a back icon; the screen's own heading is set through signInText
        // below.
        Helper.configureTitleBar(getActivity(), view, "", new Menu.Icon[]{Menu.Icon.IC_BACK});

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // setup borders etc...
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(Const.getCornerRadiusInPx());
        gd.setColor(Color.parseColor("#40808080"));
        // The sign-in block gets a filled, rounded background built in code rather than from a
        // drawable resource.
        view.findViewById(R.id.llContainerSignIn).setBackground(gd);

        GradientDrawable credentialsBorder = new GradientDrawable();
        // The credentials box border and the separator between username and password both use the
        // form-field text color, so they match the input text.
        credentialsBorder.setStroke(Const.getBorderWidthInPx(), UIConfigMgr.getInstance().getColors().formFieldText);
        credentialsBorder.setCornerRadius(Const.getCornerRadiusInPx());
        view.findViewById(R.id.llUserContainer).setBackground(credentialsBorder);

        view.findViewById(R.id.userSeperate).setBackgroundColor(UIConfigMgr.getInstance().getColors().formFieldText);

        //
        // set screen title
        signInText = (TextView) view.findViewById(R.id.tvSignin);
        // The same _signin_ resource string, in upper case, is reused as the button caption below.
        signInText.setText(dataStore.findResourceString("_signin_").toUpperCase());

        //
        // set 'get started' prompt
        //
        getStartedText = (TextView) view.findViewById(R.id.tvGetStarted);
        getStartedText.setText(dataStore.findResourceString("_sign_in_get_started_"));

        ((TextView) view.findViewById(R.id.lblUsername)).setText(dataStore.findResourceString("_username_"));
        usernameField = (EditTextFormField) view.findViewById(R.id.etUsername);

        ((TextView) view.findViewById(R.id.lblPassword)).setText(dataStore.findResourceString("_password_"));
        passwordField = (EditTextFormField) view.findViewById(R.id.etPassword);
        // Password input type masks the typed characters.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rlBtnSignIn);
        // The placeholder's children are cleared before the template is inflated into it, so a
        // re-created view does not stack a second button.
        rl.removeAllViews();
        // With attachToRoot true, inflate returns the root it attached to, so rl still refers to
        // the same RelativeLayout, now holding the template.
        rl = (RelativeLayout) inflater.inflate(R.layout.tmpl_button_no_deco, rl, true);
        Helper.constructMaterialView(getActivity(), new MaterialItem(rl,
                MaterialViewType.BUTTON_ACCENT_NO_DECO_ROUND,
                dataStore.findResourceString("_signin_").toUpperCase(), "", false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();

                        // ScreenMgr's click-in-progress flag is shared across screens; it is set
                        // before validation and cleared in onResume.
                        if (ScreenMgr.getInstance().isClickInProgress()) {
                            return;
                        }

                        ScreenMgr.getInstance().setClickInProgress();

                        // Values are taken as typed, so only a truly empty field is rejected;
                        // whitespace passes to AuthMgr unchanged.
                        String username = usernameField.getText().toString();
                        String pass = passwordField.getText().toString();

                        // The username is checked before the password, so when both are empty only
                        // the username message is shown.
                        if (username.isEmpty()) {
                            String msg = dataStore.findResourceString("_username_") + " " + dataStore.findResourceString("_msg_field_is_required_");
                            new CustomAlertDialog(getActivity()).err(msg, null);
                            return;
                        }

                        if (pass.isEmpty()) {
                            String msg = dataStore.findResourceString("_password_") + " " + dataStore.findResourceString("_msg_field_is_required_");
                            new CustomAlertDialog(getActivity()).err(msg, null);
                            return;
                        }
                        // The tapped view and the credentials are handed to AuthMgr, which carries
                        // out the login from here.
                        AuthMgr.getInstance().getToken(v, username, pass, true);
                    }
                }));

        //
        // link for forgot password
        forgotPasswordText = (TextView) view.findViewById(R.id.tvForgotPassword);
        forgotPasswordText.setText(DataStore.getInstance().findResourceString("_msg_title_Forgot_Password_"));

        //
        // setup 'login with' items for social-login
        //
        googleSignInText = (TextView) view.findViewById(R.id.googleSignIn);
        googleSignInText.setText(dataStore.findResourceString("_google_sign_in_"));
        // Fixed brand-style colors are used for the social links instead of theme colors.
        googleSignInText.setTextColor(Color.parseColor("#43bf24"));

        facebookSignInText = (TextView) view.findViewById(R.id.facebookSignIn);
        facebookSignInText.setText(dataStore.findResourceString("_facebook_sign_in_"));
        facebookSignInText.setTextColor(Color.parseColor("#246cbf"));
        //

        TenantMgr t = TenantMgr.getInstance();
        logoImage = (ImageView) view.findViewById(R.id.imgSignInLogo);

        // With no active partner the logo keeps whatever the layout defines.
        if (t.getActivePartner() != null) {
            // partner brand/logo
            ImageLoader.placeImgFromUrl(logoImage, t.getActivePartner().logoLrg);
        }

        //
        // 'create account' prompt
        //
        accountText = (TextView) view.findViewById(R.id.tvAccount);
        // The trailing space lets this text and createAccountText read as one sentence.
        accountText.setText(dataStore.findResourceString("_donot_have_account_") + " ");
        createAccountText = (TextView) view.findViewById(R.id.tvCreateAccount);
        createAccountText.setText(dataStore.findResourceString("_create_now_"));

        //
        // activate link
        //
        activateLinkText = (TextView) view.findViewById(R.id.txtLinkActivate);
        activateLinkText.setText(dataStore.findResourceString("_msg_linktext_activate_your_account_"));

        // prefill test credentials in non-release builds
        if (!Helper.isRelease()) {
            usernameField.setText("tester@mail.example");

            passwordField.setText("PASSWORD_PLACEHOLDER");
        }

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The keyboard is hidden before navigating so it does not stay open over the next
                // screen.
                ScreenMgr.getInstance().change(ScreenMgr.Type.FORGOT_PASS, null, false);
            }
        });

        createAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two links, this one navigates without hiding the keyboard
                // first.
                ScreenMgr.getInstance().change(ScreenMgr.Type.SIGNUP, null, false);
            }
        });

        activateLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                ScreenMgr.getInstance().change(ScreenMgr.Type.ACTIVATION, null, false);
            }
        });

        // = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
        // show/hide social-login items
        // = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
        //
        // show hide the whole section
        if (Helper.isNullOrEmpty(DisplayMgr.getInstance().getGoogleOAuthClientId())
                && Helper.isNullOrEmpty(DisplayMgr.getInstance().getFBAppId())) {
            // The divider section is hidden only when neither a Google client id nor a Facebook
            // app id is set; with one of them present it stays visible.
            view.findViewById(R.id.llOr).setVisibility(View.GONE);
        }

        //
        // show/hide google section
        if (Helper.isNullOrEmpty(DisplayMgr.getInstance().getGoogleOAuthClientId())) {
            // its disabled
            view.findViewById(R.id.llGoogleSignIn).setVisibility(View.GONE);
        } else {
            // Runs twice in the usual flow: first with no cached account, which launches the
            // picker, then again from handleSignInResult once Google has a signed-in account.
            googleSignInText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-null account means Google sign-in already happened on this device, so
                    // the picker is skipped.
                    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
                    if (account != null) {
                        // we've logged-in, authenticate with server now
                        AuthMgr.getInstance().getTokenSocial(view, "google", account.getIdToken(), new AuthMgr.OnSocialLoginCompleted() {
                            @Override
                            public void OnTaskCompleted(Boolean success) {
                                // The progress dialog is dismissed on both outcomes.
                                ProgressDialogMgr.getInstance().dismiss();
                                if (!success) {
                                    // server login failed, so sign out of google
                                    googleSignInClient.signOut();
                                }
                            }
                        });
                    } else {
                        Intent signInIntent = googleSignInClient.getSignInIntent();
                        // The result comes back through onActivityResult under RC_GOOGLE_SIGN_IN.
                        startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
                    }
                }
            });
        }

        //
        // show/hide facebook section
        if (Helper.isNullOrEmpty(DisplayMgr.getInstance().getFBAppId())) {
            // its disabled
            view.findViewById(R.id.llFacebookSignIn).setVisibility(View.GONE);
        } else {
            // Callback registration
            callbackManager = CallbackManager.Factory.create();
            // The real Facebook LoginButton is only driven by performClick from the text link; the
            // user taps facebookSignInText.
            final LoginButton fbLoginButton = view.findViewById(R.id.facebookSignInButton);
            // setFragment makes the Facebook login activity report back to this fragment's
            // onActivityResult, which forwards to callbackManager.
            fbLoginButton.setFragment(this);
            fbLoginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
            FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // continue through the facebook text's click handler
                    facebookSignInText.performClick();
                }

                @Override
                public void onCancel() {
                    // Cancel and error leave the user on this screen without contacting the
                    // server.
                    getLogTag();
                }

                @Override
                public void onError(FacebookException exception) {
                    exception.printStackTrace();
                    getLogTag();
                }
            };

            fbLoginButton.registerCallback(callbackManager, callback);

            facebookSignInText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-null token means the user is already logged in to Facebook, so it is
                    // sent straight to the server.
                    AccessToken a = AccessToken.getCurrentAccessToken();
                    if (a != null) {
                        // we've logged-in, authenticate with server now
                        AuthMgr.getInstance().getTokenSocial(view, "facebook", a.getToken(), new AuthMgr.OnSocialLoginCompleted() {
                            @Override
                            public void OnTaskCompleted(Boolean success) {
                                ProgressDialogMgr.getInstance().dismiss();
                                if (!success) {
                                    // server login failed, so log-out facebook
                                    LoginManager.getInstance().logOut();

                                    // proceed with [sign in required] expectation
                                    fbLoginButton.performClick();
                                }
                            }
                        });
                    } else {
                        // no previous logged-in
                        fbLoginButton.performClick();
                    }
                }
            });
        }

        // fire event to Google Analytics
        Helper.gaSendScreenName(getActivity(), "Login");
    }

    /**
     * Package-private and static so the anonymous callbacks and handleSignInResult can tag log
     * output.
     */
    static String getLogTag() {
        return TAG;
    }

    /**
     * Only a field that has focus is touched, so a tap with the keyboard closed changes nothing.
     */
    private void hideKeyboard() {
        if (usernameField.hasFocus()) {
            Helper.hideSoftKeyboard(getActivity(), usernameField);
            usernameField.clearFocus();
        }

        if (passwordField.hasFocus()) {
            Helper.hideSoftKeyboard(getActivity(), passwordField);
            passwordField.clearFocus();
        }
    }

    // handles the result of the google sign-in activity
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed; the returned account is not
            // passed on, because the click handler reads it back through getLastSignedInAccount.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // authenticate with the server through the google text's click handler
            googleSignInText.performClick();

        } catch (ApiException e) {
            // sign-in failed; the user stays on this screen
            String msg = "signInResult:failed code=" + e.getStatusCode();
            // The status code is logged as a warning, and no message is shown to the user.
            Log.w(getLogTag(), msg, e);
        }
    }
}
