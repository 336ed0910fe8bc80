/*
 * Builds a read-only diagnostics screen. onCreateView inflates the layout, reads the default
 * display's metrics and gathers values about setup, tenant, application, resource folders,
 * display, OS version and device. It turns them into a flat list of section headers and name/value
 * rows, which DebugListAdapter shows in a vertical RecyclerView. The list is built once each time
 * the view is created and is not refreshed afterwards. The fragment must be attached to an
 * activity whose application object is a DeodApplication.
 */
package tv.galderel.vod.fragments;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cytavex.hss.HSSAgent;

import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.R;
import tv.galderel.vod.components.rvDebug.DebugListAdapter;
import tv.galderel.vod.components.rvDebug.DebugListItem;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.hssPlayer.DeodApplication;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Const;
import tv.galderel.vod.utilities.Helper;

public class DebugFr extends BaseFragment
{
    private static final String TAG = DebugFr.class.getSimpleName();

    /**
     * Holds the LinearLayout that receives the list template; it is assigned in onCreateView,
     * where a parameter of the same name forces the this. prefix.
     */
    LinearLayout container;

    public DebugFr()
    {
        // Required empty public constructor
    }

    public static DebugFr newInstance()
    {
        DebugFr frag = new DebugFr();

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getArguments();

        DataStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.layout_debug, container, false);
        Helper.setAppBackground(rootView);

        this.container = (LinearLayout) rootView.findViewById(R.id.llContainer);
        // Disables splitting of multi-touch events across children, so one gesture cannot drive
        // two child views at the same time.
        this.container.setMotionEventSplittingEnabled(false);

        Helper.setAppBackground(rootView);
        Helper.configureTitleBar(getActivity(), rootView, "DEBUG", new Menu.Icon[]{Menu.Icon.IC_CLOSE});

        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics from the activity window's default display; this API reports the size
        // without system decorations such as the navigation bar.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        // densityDpi is the density bucket, not the physical dpi (xdpi/ydpi hold that), so the
        // diagonal is an estimate: 1080x1920 px at 480 gives 2.25 and 4.0 inches, and sqrt(2.25² +
        // 4.0²) ≈ 4.59.
        double wi = (double) widthPixels / (double) metrics.densityDpi;
        double hi = (double) heightPixels / (double) metrics.densityDpi;
        double screenInches = Math.sqrt(Math.pow(wi, 2) + Math.pow(hi, 2));

        int densityDpi = metrics.densityDpi;

        float xdpi = metrics.xdpi;
        float ydpi = metrics.ydpi;

        String density_string = "None";
        // Only these seven buckets get a name; any other bucket value, such as 420, leaves the
        // text as "None".
        switch(densityDpi)
        {
            case DisplayMetrics.DENSITY_LOW: //120
                density_string = "ldpi";
                break;

            case DisplayMetrics.DENSITY_MEDIUM: //160 - default density
                density_string = "mdpi";
                break;

            case DisplayMetrics.DENSITY_HIGH: //240
                density_string = "hdpi";
                break;

            case DisplayMetrics.DENSITY_TV: //213
                density_string = "tvdpi";
                break;

            case DisplayMetrics.DENSITY_XHIGH: //320
                density_string = "xhdpi";
                break;

            case DisplayMetrics.DENSITY_XXHIGH: //480
                density_string = "xxhdpi";
                break;

            case DisplayMetrics.DENSITY_XXXHIGH: //640
                density_string = "xxxhdpi";
                break;
        }


        // Dividing pixels by this density factor gives dp; for example, 1080 px wide at a density
        // of 3.0 is 360 dp.
        float density = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
        float dpHeight = metrics.heightPixels / density;
        float dpWidth = metrics.widthPixels / density; // dpWidth = displayWidthPixel / density

        String deviceName = "Device Name: " + Helper.getDeviceName();
        String deviceModel = "Device Model: " + Build.MODEL;
        String isTablet = "isTablet: " + Helper.isTablet(getActivity().getApplicationContext());

        String screenInchesText = "screenInches: " + screenInches;
        String resolution = "Resolution: " + metrics.widthPixels + "/" + metrics.heightPixels + " px(W/H)";

        String density_ = "Density: " + density_string;
        String densityDpiText = "densityDpi: " + metrics.densityDpi;

        String dpWidth_ = "dpWidth: " + dpWidth;
        String dpHeight_ = "dpHeight: " + dpHeight;

        String xDpi = "xDpi: " + xdpi;
        String yDpi = "yDpi: " + ydpi;

        String dpp2p = "1dp: " + (DisplayMgr.convertDpToPixel(1.0f, getActivity().getApplicationContext())) + " px";
        String pp2dp = "1px: " + DisplayMgr.convertPixelsToDp(1.0f, getActivity().getApplicationContext()) + " dp";

        String scaledDensity = "1sp: " + getActivity().getResources().getDisplayMetrics().scaledDensity + " px";
        String scaledDensity2 = "1px: " + (1.0f / getActivity().getResources().getDisplayMetrics().scaledDensity) + " sp";


        View view;

        // With a null parent, the layout_* attributes on the template's root are not applied; the
        // view then goes into the container with default parameters.
        view = inflater.inflate(R.layout.tmpl_rv_common, null);
        this.container.addView(view);

        // This lookup through rootView only finds the RecyclerView because the template was added
        // into the container first.
        RecyclerView rvCommon = (RecyclerView) rootView.findViewById(R.id.rvCommon);
        // The list takes no part in nested scrolling, and setHasFixedSize tells RecyclerView that
        // changes in the adapter's content do not change its own size.
        rvCommon.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvCommon.setHasFixedSize(true);
        rvCommon.setNestedScrollingEnabled(false);
        rvCommon.setMotionEventSplittingEnabled(false);
        rvCommon.setFocusable(false);

        Helper.setDividerDecoration(getActivity(), rvCommon);

        List<DebugListItem> list = new ArrayList<DebugListItem>();

        // Item type 1 starts a section, type 0 is a name/value row
        list.add(new DebugListItem(1, "SETUP", ""));
        // This cast throws ClassCastException if the application object is not a DeodApplication.
        DeodApplication application = (DeodApplication) getActivity().getApplication();
        // Adding an empty string turns any value type into text; a null reference would show as
        // "null" instead of throwing.
        list.add(new DebugListItem(0, "HSSDeviceId", application.getHSSDeviceId()+""));
        list.add(new DebugListItem(0, "HSSSDKVersion", (HSSAgent.getVersion())+""));
        list.add(new DebugListItem(0, "Tenant JSON URL", Const.getTenantsJsonUrl(getActivity())));
        // These rows need an active country and partner; a null from either getter throws here,
        // and the screen fails to build.
        list.add(new DebugListItem(0, "Tenant Country", TenantMgr.getInstance().getActiveCountry().name));
        list.add(new DebugListItem(0, "Tenant Partner", TenantMgr.getInstance().getActivePartner().name));
        list.add(new DebugListItem(0, "Partner URL", TenantMgr.getInstance().getActivePartner().url));
        // These two rows show fixed text that is not read from configuration.
        list.add(new DebugListItem(0, "DRM WV License URL", "https://wv-keyos.licensekeyserver.com"));
        list.add(new DebugListItem(0, "DRM PR License URL", "NOT SET"));
        list.add(new DebugListItem(0, "GoogleAnalyticsTrackId", DisplayMgr.getInstance().getGATrackId()));
        list.add(new DebugListItem(0, "FacebookAppId", DisplayMgr.getInstance().getFBAppId()));
        list.add(new DebugListItem(0, "ChromecastAppId", getActivity().getResources().getString(R.string.chromecastAppId)));

        list.add(new DebugListItem(1, "APPLICATION", ""));
        // Only getPackageInfo throws the checked NameNotFoundException; if it does, the package
        // rows are skipped but Build Type and Name remain in the list.
        try
        {
            list.add(new DebugListItem(0, "Build Type", Helper.isRelease() ? "RELEASE" : "DEBUG"));

            ApplicationInfo app_info = getActivity().getApplicationInfo();
            String value;

            int stringId = app_info.labelRes;
            // A labelRes of 0 means there is no string resource, so the plain label is used; if
            // that is null, the NullPointerException is not handled by this catch.
            value = stringId == 0 ? app_info.nonLocalizedLabel.toString() : getActivity().getString(stringId);
            list.add(new DebugListItem(0, "Name", value));

            // Flag 0 asks for no optional details; only the basic fields read below are used.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            list.add(new DebugListItem(0, "PackageName", info.packageName));
            list.add(new DebugListItem(0, "versionName", info.versionName));
            list.add(new DebugListItem(0, "versionCode", info.versionCode + ""));
            list.add(new DebugListItem(0, "targetSdkVersion", info.applicationInfo.targetSdkVersion + ""));
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        list.add(new DebugListItem(1, "FOLDERS", ""));
        // The string comes from whichever qualified values folder Android picks for this device,
        // so its text shows which folder was chosen.
        list.add(new DebugListItem(0, "Used Resource Folder", getActivity().getString(R.string.folder_name)));
        list.add(new DebugListItem(0, "Used Dimen Folder", DisplayMgr.getInstance().getDimensionFolderName()));

        list.add(new DebugListItem(1, "DISPLAY", ""));
        list.add(new DebugListItem(0, "SizeName", Helper.getSizeName(getActivity())));
        list.add(new DebugListItem(0, "Density", density_string));
        list.add(new DebugListItem(0, "densityDpi", String.valueOf(densityDpi)));
        list.add(new DebugListItem(0, "dpWidth", dpWidth + " dp"));
        list.add(new DebugListItem(0, "dpHeight", dpHeight + " dp"));
        list.add(new DebugListItem(0, "xDpi", xdpi + " dpi"));
        list.add(new DebugListItem(0, "yDpi", ydpi + " dpi"));
        list.add(new DebugListItem(0, "1dp", (DisplayMgr.convertDpToPixel(1.0f, getActivity().getApplicationContext())) + " px"));
        list.add(new DebugListItem(0, "1px", DisplayMgr.convertPixelsToDp(1.0f, getActivity().getApplicationContext()) + " dp"));
        // scaledDensity is density times the user's font scale; at density 3.0 and font scale
        // 1.15, 1 sp is 3.45 px.
        list.add(new DebugListItem(0, "1sp", getActivity().getResources().getDisplayMetrics().scaledDensity + " px"));
        list.add(new DebugListItem(0, "1px", (1.0f / getActivity().getResources().getDisplayMetrics().scaledDensity) + " sp"));

        list.add(new DebugListItem(1, "VERSION", ""));
        list.add(new DebugListItem(0, "Code Name", Build.VERSION.CODENAME));
        list.add(new DebugListItem(0, "Incremental", Build.VERSION.INCREMENTAL));
        list.add(new DebugListItem(0, "SDK INT", String.valueOf(Build.VERSION.SDK_INT)));
        list.add(new DebugListItem(0, "Release", Build.VERSION.RELEASE));

        list.add(new DebugListItem(1, "DEVICE", ""));
        // Needs DataStore to hold device info with a non-null fingerprint; otherwise building the
        // list throws.
        list.add(new DebugListItem(0, "UUID", DataStore.getInstance().getDeviceInfo().deviceFingerprint.toString()));
        list.add(new DebugListItem(0, "Name", Helper.getDeviceName()));
        list.add(new DebugListItem(0, "Model", Build.MODEL));
        list.add(new DebugListItem(0, "Device", Build.DEVICE));
        list.add(new DebugListItem(0, "Display", Build.DISPLAY));
        list.add(new DebugListItem(0, "Manufacturer", Build.MANUFACTURER));
        list.add(new DebugListItem(0, "Board", Build.BOARD));
        list.add(new DebugListItem(0, "IsTablet", (Helper.isTablet(getActivity().getApplicationContext()) ? "true" : "false")));
        list.add(new DebugListItem(0, "Board", Build.BOARD));
        list.add(new DebugListItem(0, "Bootloader", Build.BOOTLOADER));
        list.add(new DebugListItem(0, "Brand", Build.BRAND));
        list.add(new DebugListItem(0, "FingerPrint", Build.FINGERPRINT));
        list.add(new DebugListItem(0, "Hardware", Build.HARDWARE));
        list.add(new DebugListItem(0, "Host", Build.HOST));
        list.add(new DebugListItem(0, "Id", Build.ID));
        list.add(new DebugListItem(0, "Manufacturer", Build.MANUFACTURER));
        list.add(new DebugListItem(0, "Product", Build.PRODUCT));
        list.add(new DebugListItem(0, "Serial", Build.SERIAL));
        list.add(new DebugListItem(0, "Tags", Build.TAGS));
        // Build time is shown as the raw millisecond count since the epoch.
        list.add(new DebugListItem(0, "Time", String.valueOf(Build.TIME)));
        list.add(new DebugListItem(0, "Type", Build.TYPE));
        list.add(new DebugListItem(0, "User", Build.USER));

        // The adapter gets the finished list; rows are shown in the order they were added, with
        // headers and values mixed in one sequence.
        RecyclerView.Adapter adapter = new DebugListAdapter(getActivity(), list);
        rvCommon.setAdapter(adapter);


        Helper.isRelease();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {

    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * An empty override; this screen builds everything in onCreateView.
     */
    @Override
    public void constructLayout()
    {
    }

}
