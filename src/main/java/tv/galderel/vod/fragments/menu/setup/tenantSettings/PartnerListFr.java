/*
 * Lists partners for the tenant selection in TenantMgr and lets the user choose one. Before the
 * list is set up, an inactive selected partner is replaced by the first Active partner of the
 * selected country. Only taps on Active partners have an effect: they become the selected partner,
 * the TenantSettingsFr below on the back stack is refreshed, and this screen pops. Taps on any
 * other partner leave the screen open and the selection unchanged.
 */
package tv.galderel.vod.fragments.menu.setup.tenantSettings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.galderel.vod.R;
import tv.galderel.vod.components.rvCountryPartner.PartnerListAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class PartnerListFr extends BaseFragment
{
    private static final String TAG = PartnerListFr.class.getSimpleName();

    static String getLogTag() {
        return TAG;
    }
	
	private LinearLayout container;
	private RecyclerView recyclerView;
	
	private DataStore dataStore;
	/**
	 * Cached in onCreate; onViewCreated and the click listener both read and change its selection.
	 */
	private TenantMgr tenantMgr;
	
	public static PartnerListFr newInstance(){ return new PartnerListFr(); }

	@Override
	public void constructLayout() {}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		dataStore = DataStore.getInstance();
		tenantMgr = TenantMgr.getInstance();
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View rootView = inflater.inflate( R.layout.layout_setup_partners, container, false );
		Helper.setAppBackground( rootView );
		
		this.container = (LinearLayout) rootView.findViewById( R.id.llContainer );
		this.container.setMotionEventSplittingEnabled( false );

		// The shared template provides the RecyclerView with id rvCommon used in onViewCreated.
		this.container.addView( inflater.inflate( R.layout.tmpl_rv_common, null ) );
		
		return rootView;
	}
	
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		String title = dataStore.findResourceString( "_SELECT_PARTNER_" );
		Helper.configureTitleBar( getActivity(), view, title, new Menu.Icon[] { Menu.Icon.IC_CLOSE } );

		recyclerView = (RecyclerView) view.findViewById( R.id.rvCommon );
		recyclerView.setHasFixedSize( true );
		Helper.setDividerDecoration( getActivity(), recyclerView );
		LinearLayoutManager layoutManager = new LinearLayoutManager( getActivity(), LinearLayoutManager.VERTICAL, false );
		recyclerView.setLayoutManager( layoutManager );

		// find a partner who is active
		if ( ! tenantMgr.getSelectedPartner().status.contentEquals( "Active" ) ) {
			// If no partner of the selected country is Active, the inactive selection is left as
			// it was.
			for ( Partner partner : tenantMgr.getSelectedCountry().partners ) {
				if ( partner.status.contentEquals( "Active" ) ) {
					tenantMgr.setSelectedPartner( partner );
					break;
				}
			}
		}
		
		PartnerListAdapter partnerListAdapter = new PartnerListAdapter( getActivity(), new PartnerListAdapter.OnItemClickListener() {
			@Override
			public boolean onListItemClick( Partner partner )
			{
				getLogTag();
				String message = "onItemClick partner: " + partner.name;
				
				// A partner whose status is, for example, "Inactive" is ignored, so nothing is
				// selected and the list stays visible.
				if( partner.status.contentEquals( "Active" ) ) {
					tenantMgr.setSelectedPartner( partner );
					// The screen below is found by its back-stack tag and cast to the
					// TenantSettingsFr that opened this list, and update() then shows the new
					// partner there.
					TenantSettingsFr tenantSettingsFr = (TenantSettingsFr) getActivity().getSupportFragmentManager().findFragmentByTag( ScreenMgr.getPreviousBackStackItem().tag );
					tenantSettingsFr.update();

                    ScreenMgr.getInstance().popBackStack();
				}
				
				return false;
			}
		});
		
		recyclerView.setAdapter( partnerListAdapter );
		// Clears the click-in-progress flag that TenantSettingsFr set before opening this screen.
		ScreenMgr.getInstance().resetClickInProgress();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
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
}
