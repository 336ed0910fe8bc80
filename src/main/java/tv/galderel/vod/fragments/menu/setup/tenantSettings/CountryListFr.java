/*
 * Shows a vertical list of countries and lets the user pick the country for the tenant selection
 * kept in TenantMgr. Tapping a different country makes it the selected country and makes its first
 * partner with status "Active" the selected partner. It then tells the TenantSettingsFr below it
 * on the back stack to refresh before this screen pops itself. Tapping the country that is already
 * selected only pops the screen.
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
import tv.galderel.vod.components.rvCountryPartner.CountryListAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.data.enums.Menu;
import tv.galderel.vod.data.models.tenant.Country;
import tv.galderel.vod.data.models.tenant.Partner;
import tv.galderel.vod.fragments.BaseFragment;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.utilities.Helper;

public class CountryListFr extends BaseFragment
{
	private static final String TAG = CountryListFr.class.getSimpleName();
	static String getLogTag() { return TAG; }
	
	private LinearLayout container;
	private RecyclerView recyclerView;
	
	private DataStore dataStore;
	
	public static CountryListFr newInstance(){ return new CountryListFr(); }

	@Override
	public void constructLayout() {}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		dataStore = DataStore.getInstance();
		TenantMgr.getInstance();
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View rootView = inflater.inflate( R.layout.layout_setup_countries, container, false );
		Helper.setAppBackground( rootView );
		
		this.container = (LinearLayout) rootView.findViewById( R.id.llContainer );
		// With motion event splitting off, a multi-finger touch goes to one child only, so two
		// rows can't react to one gesture.
		this.container.setMotionEventSplittingEnabled( false );

		// The shared template supplies the RecyclerView with id rvCommon that onViewCreated looks
		// up afterwards.
		this.container.addView( inflater.inflate( R.layout.tmpl_rv_common, null ) );
		
		return rootView;
	}
	
	@Override
	public void onViewCreated( final View view, Bundle savedInstanceState )
	{
		String title = dataStore.findResourceString( "_SELECT_COUNTRY_" );
		Helper.configureTitleBar( getActivity(), view, title, new Menu.Icon[] { Menu.Icon.IC_CLOSE } );

		// Declared final so the anonymous click listener below can capture it.
		final TenantMgr tenantMgr = TenantMgr.getInstance();

		recyclerView = (RecyclerView) view.findViewById( R.id.rvCommon );
		recyclerView.setHasFixedSize( true );
		Helper.setDividerDecoration( getActivity(), recyclerView );
		LinearLayoutManager layoutManager = new LinearLayoutManager( getActivity(), LinearLayoutManager.VERTICAL, false );
		recyclerView.setLayoutManager( layoutManager );
		
		CountryListAdapter countryBasedPartnerListAdapter = new CountryListAdapter( getActivity(), new CountryListAdapter.OnItemClickListener() {
			@Override
			public boolean onListItemClick( Country country )
			{
				getLogTag();
				String message = "onItemClick country: " + country;
				
				// Countries are matched by name, so picking the current one (for example "A" while
				// "A" is selected) changes nothing and just closes the list.
				if( ! tenantMgr.getSelectedCountry().name.contentEquals( country.name ) )
				{
					tenantMgr.setSelectedCountry( country );
					
					// Takes the first Active partner in list order; if none is Active,
					// setSelectedPartner is not called here.
					for( Partner partnerSelected : tenantMgr.getSelectedCountry().partners )
					{
						if( partnerSelected.status.contentEquals( "Active" ) )
						{
							tenantMgr.setSelectedPartner( partnerSelected );
							break;
						}
					}
					
					// Finds the screen below by its back-stack tag; the cast expects it to be the
					// TenantSettingsFr that opened this list.
					TenantSettingsFr tenantSettingsFr = (TenantSettingsFr) getActivity().getSupportFragmentManager().findFragmentByTag( ScreenMgr.getPreviousBackStackItem().tag );
					tenantSettingsFr.update();
				}
				
				// Runs for every tap, whether or not the selection changed.
				ScreenMgr.getInstance().popBackStack();
				
				return false;
			}
		});
		
		recyclerView.setAdapter( countryBasedPartnerListAdapter );
		// TenantSettingsFr set ScreenMgr's click-in-progress flag before opening this list;
		// clearing it here lets its rows be tapped again.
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
