package tv.galderel.vod;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSParams;
import com.cytavex.hss.handlers.HSSSecurityHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodService;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.hssPlayer.DeodApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: does the host's part of starting the app (the stub API server, DeodApplication,
 * MainActivity, binding DeodService) and lets the main looper run until the screen settles.
 * {@link #startBehindLicence()} puts the SDK in the state a successful HSSAgent.initialize() leaves,
 * for the tests and tries that begin behind the licence check; nothing in src/main does this.
 */
public final class AppHost {
    private static StubServer server;

    private AppHost() {
    }

    public static synchronized StubServer startServer() {
        if (System.getProperty("apphost.log") != null) {
            ShadowLog.stream = System.out;
        }
        if (server == null) {
            // The port the app's tenants_json_url setting names.
            server = StubServer.start(android.net.Uri.parse(
                    RuntimeEnvironment.getApplication().getString(R.string.tenants_json_url)).getPort());
        }
        return server;
    }

    /** Starts behind the licence with one country and one partner, and waits for START over HOME. */
    public static ActivityController<MainActivity> startAtHome() throws Exception {
        ActivityController<MainActivity> controller = startBehindLicence(true);
        waitFor(ScreenMgr.Type.START, 10000);
        return controller;
    }

    /** The screen on top of the app's back stack. */
    public static ScreenMgr.Type screen() {
        ScreenMgr.BackStackItem item = ScreenMgr.getCurrentBackStackItem();
        return item == null ? null : item.screenType;
    }

    /** Lets the app run until the given screen is on top, or the time is up. */
    public static boolean waitFor(ScreenMgr.Type type, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (screen() != type && System.currentTimeMillis() < end) {
            settle(100);
        }
        settle(300);
        return screen() == type;
    }

    /** The visible view under root whose text is the given text. */
    public static View viewWithText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text, in the top dialog if one shows, else on the activity; then settles. */
    public static void tap(Activity activity, String text) {
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        View view = viewWithText(root, text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on screen: " + texts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle(500);
    }

    /** Starts MainActivity as Android does, with the licence in force. */
    public static ActivityController<MainActivity> start() throws Exception {
        startServer().singleTenant = false;
        createProviders();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(1000);
        return controller;
    }

    /** Starts MainActivity as if HSSAgent.initialize() had succeeded; the app goes to SPLASH. */
    public static ActivityController<MainActivity> startBehindLicence() throws Exception {
        return startBehindLicence(false);
    }

    /** As {@link #startBehindLicence()}, with tenants.json offering one country and one partner or more. */
    public static ActivityController<MainActivity> startBehindLicence(boolean singleTenant) throws Exception {
        startServer().singleTenant = singleTenant;
        createProviders();
        DeodApplication app = initializeSdk();

        // Android creates the started service and hands its binder to bindService.
        DeodService service = Robolectric.buildService(DeodService.class).create().get();
        Intent bind = new Intent(app, DeodService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, DeodService.class), service.onBind(bind));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(1500);
        return controller;
    }

    /**
     * Android creates the manifest's content providers as the process starts; Robolectric leaves
     * that to the test. Facebook's initialises the SDK that LOGIN's button needs.
     */
    @SuppressWarnings("unchecked")
    private static void createProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo p : info.providers) {
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(p.name), p.authority);
        }
    }

    /** Puts the SDK in the state a successful HSSAgent.initialize() leaves, as the application hears it. */
    public static DeodApplication initializeSdk() throws Exception {
        DeodApplication app = (DeodApplication) RuntimeEnvironment.getApplication();
        Constructor<HSSAgent> constructor = HSSAgent.class.getDeclaredConstructor(
                android.content.Context.class, HSSParams.class, HSSSecurityHandler.class);
        constructor.setAccessible(true);
        HSSAgent agent = constructor.newInstance(app, app.getHSSParams(), app.getHSSSecurityHandler());
        Field instance = HSSAgent.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, agent);
        app.HSSInitializationFailed = false;
        app.onHSSInitialized();
        return app;
    }

    /** Runs the main looper (and its clock) along with real time, so background replies arrive. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the visible views of the screen on top, in order. */
    public static List<String> texts(Activity activity) {
        return texts(top(activity));
    }

    /** The text of the visible views under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Taps the view, or the clickable view it stands in, and settles. */
    public static void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle(500);
    }

    /** A finger down and up on the view (the app's lists listen to touches), then settles. */
    public static void touch(View view) {
        assertNotNull(view);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        settle(500);
    }

    /**
     * A finger tap on the list row holding the view; an expandable list (advrecyclerview) watches
     * the list's own touches, so it is tapped there, at the row.
     */
    public static void touchRow(View view) {
        assertNotNull(view);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        RecyclerView list = (RecyclerView) view.getParent();
        if (!list.getAdapter().getClass().getName().contains("advrecyclerview")) {
            touch(view);
            return;
        }
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(800);
    }

    /** Touches the list row showing the text on the screen on top. */
    public static void touchItem(Activity activity, String text) {
        View view = viewWithText(top(activity), text);
        assertNotNull(text + " not in " + texts(top(activity)), view);
        touchRow(view);
    }

    /** Taps the last visible view showing the text: in the dialog if one shows, else on the screen on top. */
    public static void press(Activity activity, String text) {
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top(activity);
        View view = last(root, text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on screen: " + texts(root));
        }
        click(view);
    }

    /** Opens the side menu and touches its item. */
    public static void menu(Activity activity, String item) {
        click(activity.findViewById(R.id.rlImgMenu));
        assertTrue(waitFor(ScreenMgr.Type.MENU, 10000));
        touchItem(activity, item);
    }

    /** Taps the view showing the text on the screen on top (the screens below stay in the layout). */
    public static void tapTop(Activity activity, String text) {
        View view = viewWithText(top(activity), text);
        assertNotNull(text + " in " + texts(top(activity)), view);
        click(view);
    }

    /** The view of the screen on top of the back stack (the screens below stay in the layout, covered). */
    public static View top(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(ScreenMgr.getCurrentBackStackItem().tag).getView();
    }

    /** The poster at the position in HOME's "Featured" row. */
    public static View featured(Activity activity, int position) {
        View v = viewWithText(top(activity), "Featured");
        while (v.findViewById(R.id.rvPosterGrid) == null) {
            v = (View) v.getParent();
        }
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.rvPosterGrid);
        rv.scrollToPosition(position);
        settle(200);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The last visible view under root whose text is the given text. */
    public static View last(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        View found = null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            found = root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = last(group.getChildAt(i), text);
                if (child != null) {
                    found = child;
                }
            }
        }
        return found;
    }

    /** The app's resource string for the key. */
    public static String text(String key) {
        return DataStore.getInstance().findResourceString(key);
    }

    /** Lets the app run until a dialog shows, or the time is up. */
    public static boolean waitForDialog(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (dialog() == null && System.currentTimeMillis() < end) {
            settle(100);
        }
        return dialog() != null;
    }

    /** The texts of the dialog on top once one shows (waits for it a while). */
    public static List<String> dialogTexts() {
        assertTrue("no dialog", waitForDialog(5000));
        return texts(dialog().getWindow().getDecorView());
    }

    /** Waits until the dialog on top shows the message. */
    public static void waitForDialogWith(String message) {
        long end = System.currentTimeMillis() + 8000;
        while ((dialog() == null || !texts(dialog().getWindow().getDecorView()).contains(message))
                && System.currentTimeMillis() < end) {
            settle(100);
        }
        assertTrue(dialogTexts().toString(), dialogTexts().contains(message));
    }

    /** Starts at START over HOME and logs in through LOGIN as the user, landing on HOME. */
    public static MainActivity homeAs(String user, String password) throws Exception {
        MainActivity a = startAtHome().get();
        tap(a, "LOGIN");
        if (!waitFor(ScreenMgr.Type.LOGIN, 10000)) {
            throw new AssertionError("LOGIN did not open");
        }
        ((EditText) a.findViewById(R.id.etUsername)).setText(user);
        ((EditText) a.findViewById(R.id.etPassword)).setText(password);
        click(viewWithText(a.findViewById(R.id.rlBtnSignIn), "SIGN IN"));
        if (!waitFor(ScreenMgr.Type.HOME, 10000)) {
            throw new AssertionError("HOME did not open after logging in");
        }
        return a;
    }

    /** The next service the app started of the given class (others, and implicit intents, are passed over). */
    public static Intent startedService(Class<?> type) {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && (started.getComponent() == null
                || !type.getName().equals(started.getComponent().getClassName())));
        return started;
    }

    /** The next activity the app started, waiting for it; it must be of the given class. */
    public static Intent nextActivity(Class<?> type) {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            settle(100);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no activity started", started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The dialog on top, if one is showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
