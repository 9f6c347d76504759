package tv.obsavo.anywhere_phone;
import android.widget.RelativeLayout;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;

public class PlayerActivity extends AnywhereFragmentActivity implements AnywhereConnect.AnywhereHandleEvent
{
	public enum MENU_SELECT {
		NONE,
		CHANNEL_LIST,
		TV_GUIDE,
		VOD,
		SETTING,
		STORE,
		LIBRARY,
		LIBRARY_DETAIL,
		SHELVE_DETAIL,
		REDEEM,
		REDEEM_PACKAGE,
		REDEEM_VALUE,
		SEARCH
	}
	private MENU_SELECT mCurMenu;
	
	RelativeLayout controllerView = null; 
	
	// Updates the tab background images so that the selected menu's tab is highlighted.
	public void UpdateMenuSelect(MENU_SELECT menuSelect)
	{
		// mCurMenu starts null, so the first call always repaints, and repeating the current menu
		// does nothing. Menus with no tab, such as NONE, STORE or the library and redeem screens,
		// leave every tab unfocused.
		if (mCurMenu != menuSelect)
		{
			// The new menu is stored before repainting, so if the repaint throws, another call
			// with the same menu will not retry it.
			mCurMenu = menuSelect;
			
			// Any exception, such as controllerView still being null, is only printed, and tabs
			// already set keep their new images.
			try
			{
				int menu_chl, menu_tvg, menu_vod, menu_sch, menu_set;
				int menu_chl_focus, menu_tvg_focus, menu_vod_focus, menu_sch_focus, menu_set_focus;
				if(Utils.isPhone())
				{
					menu_chl = ShareData.resource().getResource("bt_tab1_phone");
					menu_tvg = ShareData.resource().getResource("bt_tab2_phone");
					menu_vod = ShareData.resource().getResource("bt_tab3_phone");
					// Tab 4 images belong to the setting tab and tab 5 to the search tab.
					menu_set = ShareData.resource().getResource("bt_tab4_phone");
					menu_sch = ShareData.resource().getResource("bt_tab5_phone");
					
					menu_chl_focus = ShareData.resource().getResource("bt_tab1_phone_focus");
					menu_tvg_focus = ShareData.resource().getResource("bt_tab2_phone_focus");
					menu_vod_focus = ShareData.resource().getResource("bt_tab3_phone_focus");
					menu_set_focus = ShareData.resource().getResource("bt_tab4_phone_focus");
					menu_sch_focus = ShareData.resource().getResource("bt_tab5_phone_focus");
				}
				else
				{
					menu_chl = ShareData.resource().getResource("bt_tab1_tablet");
					menu_tvg = ShareData.resource().getResource("bt_tab2_tablet");
					menu_vod = ShareData.resource().getResource("bt_tab3_tablet");
					menu_set = ShareData.resource().getResource("bt_tab4_tablet");
					menu_sch = ShareData.resource().getResource("bt_tab5_tablet");
					
					menu_chl_focus = ShareData.resource().getResource("bt_tab1_tablet_focus");
					menu_tvg_focus = ShareData.resource().getResource("bt_tab2_tablet_focus");
					menu_vod_focus = ShareData.resource().getResource("bt_tab3_tablet_focus");
					menu_set_focus = ShareData.resource().getResource("bt_tab4_tablet_focus");
					menu_sch_focus = ShareData.resource().getResource("bt_tab5_tablet_focus");
				}
				
				//unfocused
				controllerView.findViewById(R.id.tabChannelList).setBackgroundResource(menu_chl);
				controllerView.findViewById(R.id.tabTVG).setBackgroundResource(menu_tvg);
				controllerView.findViewById(R.id.tabVOD).setBackgroundResource(menu_vod);
				controllerView.findViewById(R.id.tabSetting).setBackgroundResource(menu_set);
				controllerView.findViewById(R.id.tabSearch).setBackgroundResource(menu_sch);
				
				//focused
				if (mCurMenu == MENU_SELECT.CHANNEL_LIST)
				{
					controllerView.findViewById(R.id.tabChannelList).setBackgroundResource(menu_chl_focus);
				}
				else if (mCurMenu == MENU_SELECT.TV_GUIDE)
				{
					// With premium channels hidden, the guide tab stays unfocused even while the
					// guide is selected.
					if (!ShareData.getUserInfo().IsHidePremiumChannel())
					{
						controllerView.findViewById(R.id.tabTVG).setBackgroundResource(menu_tvg_focus);
					}
					
				}
				else if (mCurMenu == MENU_SELECT.VOD)
				{
					controllerView.findViewById(R.id.tabVOD).setBackgroundResource(menu_vod_focus);
				}
				else if (mCurMenu == MENU_SELECT.SETTING)
				{
					controllerView.findViewById(R.id.tabSetting).setBackgroundResource(menu_set_focus);
				}
				else if (mCurMenu == MENU_SELECT.SEARCH)
				{
					controllerView.findViewById(R.id.tabSearch).setBackgroundResource(menu_sch_focus);
				}
			}
			catch(Exception e)
			{e.printStackTrace();}
		}
	}

}
