/*
 * Extends ViewFlipper with fields for the player screen's child views and two enums naming its
 * menus and view types; every field starts as null, and the constructor and onLayout pass straight
 * to ViewFlipper.
 */
package tv.anywhere.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

public class PlayerViewManager extends ViewFlipper {

    /**
     * Which menu is selected, taken from MENU_SELECT, where NONE stands for no menu.
     */
    private MENU_SELECT mCurMenu;
    public enum MENU_SELECT{ NONE,CHANNEL_LIST,TV_GUIDE,VOD,SETTING,STORE,LIBRARY,LIBRARY_DETAIL,SHELVE_DETAIL };
    public enum VIEW_TYPE{ VIEW_PLAYER, VIEW_CONTROLLER, VIEW_CHANNELLIST,VIEW_TVG,VIEW_VOD,VIEW_SETTING ,VIEW_STORE
    	,VIEW_CLOSEBUTTON,VIEW_LINEUPCHANNEL , VIEW_LIBRARY ,VIEW_LIBRARYDETAIL,VIEW_SHELVEDETAIL,VIEW_PURCHASE,VIEW_WEBVIEW};
    
	/**
	 * Click handlers stored for toggling the menu and the channel lineup.
	 */
	View.OnClickListener toggleMenuListener = null;
	View.OnClickListener toggleChannelLineup = null;
    RelativeLayout playerView = null;
	RelativeLayout controllerView = null;
	RelativeLayout closeView = null;
	ScheduleLineupView lineupView = null;

	ChannelListView channelListView = null;
	TVGuideView tvGuideView = null;
	SettingView settingView = null;
	StoreView storeView = null;
	WebViewView webViewVOD = null;
	WebViewView webView = null;
	LibraryProgramLineup libraryView = null;
	LibraryProgramDetail libraryDetailView = null;
	ShelvePackageDetail shelveDetailView = null;
	/**
	 * Purchase overlay, driven through its own page methods.
	 */
	PackagePurchasingView purchaseView = null;


    public PlayerViewManager(Context context) {
        super(context);
    }
    /**
     * Lays out children using the default ViewFlipper behaviour.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
