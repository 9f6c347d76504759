/*
 * Builds and queries the channel line-up from a server JSON object. UpdateChannelList turns the
 * channel_codes order and channel_map entries into ChannelData records. It adds an ad entry after
 * any channel that has a zone in ShareData's ads data, and marks each channel locked or unlocked
 * from the world and the authorized list. mChannelList and mChannelCodes stay index-aligned, while
 * mChannelCodesMyPkg holds only unlocked codes. Index-based lookups check the setting's channel
 * filter, so an index means a position in the my-package list when the filter is "my_package" and
 * in the full list otherwise.
 */
package tv.anywhere.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;

public class ChannelList {
	// world code
	public enum WORLD_CODE {
		FTA("fta", 0),
		ALL("all", 1);

		protected String stringValue;
		protected int intValue;

		private WORLD_CODE(String toString, int value) {
			stringValue = toString;
			intValue = value;
		}

		@Override
		public String toString() {
			return stringValue;
		}
	}

	/**
	 * One row of the list: a real channel, an ad entry (digital "Ad", zone set, channel JSON left
	 * as the empty default) or a separator row.
	 */
	public static class ChannelData {
		public WORLD_CODE mWorld;
		/**
		 * Starts locked; UpdateChannelList clears it for FTA worlds and for authorized channels,
		 * and ad entries copy their channel's value.
		 */
		public boolean mbChannelLock = true;
		/**
		 * Set from the JSON "now" value only in non-FTA worlds; otherwise it stays 0.
		 */
		public long mlNow = 0;
		public String msChannelCode = "";
		public String msChannelWorld = "";
		public JSONWrapper mjChannelInfo = null;

		public String digital;
		public String long_name;
		public long catchup_time;
		public long catchup_day;
		public String drm;
		public AdsZone zone = null;
		public AdsBanner banner = null;

		public boolean separator = false;
		public boolean headRow = false;
		
		public ChannelData(){
			mjChannelInfo = new JSONWrapper();
		}
		
		/**
		 * Prefers the "logo_url@2x" entry and falls back to "logo_url" when that value is empty.
		 */
		public String getLogoUrl(){
			String url = mjChannelInfo.getString("logo_url@2x");
			if (url.isEmpty()){
				url = mjChannelInfo.getString("logo_url");
			}
			return url;
		}
	}
	
	public static ChannelData makeChannelData(){
		return new ChannelData();
	}
	
	/**
	 * Creates a row with separator set and no channel data; head is kept in headRow.
	 */
	public static ChannelData makeSeparator(boolean head){
		ChannelData c = new ChannelData();
		c.separator = true;
		c.headRow = head;
		return c;
	}

	/**
	 * Moves unlocked channels ahead of locked ones in place. While slot i is locked, the first
	 * later unlocked entry is swapped into it, after which a is that unlocked entry and no more
	 * swaps happen for i. Locked entries do not keep their order: [L1, L2, U1] becomes [U1, L2,
	 * L1].
	 */
	public static void SortChannel(ArrayList<ChannelData> list) {
		for (int i = 0; i < list.size() - 1; i++) {
			ChannelData a = list.get(i);
			for (int j = i + 1; j < list.size(); j++) {
				ChannelData b = list.get(j);
				if (a.mbChannelLock && !b.mbChannelLock) {
					Collections.swap(list, i, j);
					a = b;
				}
			}
		}
	}

	/**
	 * Last JSON passed to UpdateChannelList, returned by getJSON.
	 */
	JSONWrapper channelJSON = null;
	/**
	 * Index-aligned with mChannelCodes: each add to one is paired with an add to the other in the
	 * same order, which getChannelByCode relies on.
	 */
	ArrayList<ChannelData> mChannelList = new ArrayList<ChannelData>();
	ArrayList<String> mChannelCodes = new ArrayList<String>(); // channel code list
	/**
	 * Codes of unlocked channels, plus their ad codes in non-FTA worlds; used in place of the full
	 * lists when the filter is "my_package".
	 */
	ArrayList<String> mChannelCodesMyPkg = new ArrayList<String>();

	public int length() {		
		if (ShareData.getSetting().getChannelFilter().equals("my_package")){
			return mChannelCodesMyPkg.size();
		} else {
			return mChannelList.size();
		}				
	}

	/**
	 * With the "my_package" filter the index picks a code from mChannelCodesMyPkg, and the channel
	 * is then found by that code. Any exception, such as an out-of-range index, is printed and
	 * null is returned.
	 */
	public ChannelData getChannelByIndex(int index) {
		ChannelData data;
		try {
			if (ShareData.getSetting().getChannelFilter().equals("my_package")){
				String code = mChannelCodesMyPkg.get(index);
				data = getChannelByCode(code);
			} else {
				data = mChannelList.get(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}

		return data;
	}

	/**
	 * Case-insensitive linear search of mChannelCodes. The matching position is used in
	 * mChannelList, and null is returned when no code matches. Ignores the channel filter.
	 */
	public ChannelData getChannelByCode(String code) {
		int i = 0;
		for (final String tCode : mChannelCodes) {
			if (tCode.equalsIgnoreCase(code))
				break;
			i++;
		}
		if (i >= mChannelCodes.size())
			return null;
		else
			return mChannelList.get(i);
	}

	public ArrayList<String> getChannelCodes() {
		return mChannelCodes;
	}

	/**
	 * Returns the position in whichever list the channel filter selects, matching
	 * case-insensitively, or -1 when the code is absent.
	 */
	public int indexByChannel(String code) {
		int i = 0;
		if (ShareData.getSetting().getChannelFilter().equals("my_package")){
			for (final String tCode : mChannelCodesMyPkg) {
				if (tCode.equalsIgnoreCase(code))
					return i;
				i++;
			}		
		} else {
			for (final String tCode : mChannelCodes) {
				if (tCode.equalsIgnoreCase(code))
					return i;
				i++;
			}		
		}		
		return -1;
	}

	/**
	 * Clamps the index into range: -3 gives 0, and 7 on a 5-code list gives 4.
	 */
	public String getChannelCodesByIndex(int index) {
		if (ShareData.getSetting().getChannelFilter().equals("my_package")){
			if (index < 0)
				index = 0;
			else if (index >= mChannelCodesMyPkg.size())
				index = mChannelCodesMyPkg.size() - 1;
			return mChannelCodesMyPkg.get(index);
		} else {
			if (index < 0)
				index = 0;
			else if (index >= mChannelCodes.size())
				index = mChannelCodes.size() - 1;
			return mChannelCodes.get(index);			
		}
		
	}

	/**
	 * Codes that UpdateChannelList skips. It is read only there, so updateBanChannel must run
	 * before the next update for a ban to take effect.
	 */
	ArrayList<String> mChannelBanList = new ArrayList<String>();
	
	/**
	 * Leaves mChannelBanList and channelJSON as they are.
	 */
	public void clearChannelList() {
		mChannelList.clear();
		mChannelCodes.clear();
		mChannelCodesMyPkg.clear();
	}

	/**
	 * Rebuilds all three lists from json in channel_codes order. A code is skipped when it is
	 * banned, absent from channel_map, or its entry is not ready.
	 */
	public void UpdateChannelList(JSONWrapper json, final WORLD_CODE world,
			final List<String> authorizeds) {
		channelJSON = json;
		clearChannelList();
		try {
			JSONWrapperArray channel_codes = json.getArray("channel_codes");
			JSONWrapper channel_map = json.getObject("channel_map");
			if (channel_map != null) {
				for (int i = 0; i < channel_codes.length(); ++i) {
					String channel_code = channel_codes.getString(i);
					if (mChannelBanList.indexOf(channel_code) >= 0){
						continue;
					}
					if (channel_map.getObject(channel_code) == null) {
						continue;
					}
					if (!channel_map.getObject(channel_code).isReady()) {
						continue;
					}

					// The code is added here and the channel a few steps later, with nothing in
					// between adding to mChannelList, so both lists keep the same index.
					mChannelCodes.add(channel_code);

					ChannelData channel = new ChannelData();
					channel.mjChannelInfo = channel_map
							.getObject(channel_code);
					channel.mWorld = world;
					channel.msChannelCode = channel_code;
					channel.msChannelWorld = channel.mjChannelInfo
							.getString("world_code");
					channel.digital = channel.mjChannelInfo
							.getString("digital");
					channel.long_name = channel.mjChannelInfo
							.getString("long_name");
					channel.catchup_time = channel.mjChannelInfo
							.getLong("catchup_time");
					channel.catchup_day = channel.mjChannelInfo
							.getLong("catchup_day");
					channel.drm = channel.mjChannelInfo.getString("drm");
					
					// ads
					AdsZone zone = ShareData.getAdsData().getZone(channel_code);
					ChannelData ad_channel = null;
					// The ad code is made even when there is no zone; it is used only if
					// ad_channel exists.
					String ad_code = Utils.makeAdCode(channel_code);
					if (zone != null){
						ad_channel = new ChannelData();
						ad_channel.zone = zone;
						ad_channel.mWorld = channel.mWorld;
						ad_channel.msChannelWorld = channel.msChannelWorld;
						ad_channel.digital = "Ad";
						ad_channel.msChannelCode = ad_code;
					}

					// Outside FTA a channel is unlocked only if authorizeds contains its code, so
					// a null list leaves every channel locked. Each unlocked channel joins the
					// my-package list, followed by its ad code.
					if (world != WORLD_CODE.FTA) {
						channel.mlNow = json.getLong("now");

						if ((authorizeds != null)
								&& authorizeds.contains(channel_code)) {
							channel.mbChannelLock = false;
							mChannelCodesMyPkg.add(channel_code);
							if (ad_channel != null){
								mChannelCodesMyPkg.add(ad_code);
							}

						}
					} else {
						// In the FTA world every channel is unlocked and added to the my-package
						// list; its ad code is not added on this path.
						channel.mbChannelLock = false;
						mChannelCodesMyPkg.add(channel_code);

					}

					// An ad entry shares the lock state of the channel it follows.
					if (ad_channel != null){
						ad_channel.mbChannelLock = channel.mbChannelLock;
					}
					mChannelList.add(channel);
					
					// The ad entry goes right after its channel in both lists, e.g. codes become
					// [ch1, ad code of ch1, ch2].
					if (ad_channel != null){
						mChannelCodes.add(ad_code);
						mChannelList.add(ad_channel);
					}
				}
			} // if map

			// Runs after the lists are filled, even when channel_map is missing and the lists stay
			// empty. An exception earlier in the try skips this call and leaves the lists partly
			// filled.
			ShareData.getWorlds().UpdateChannel(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new list holding the same ChannelData objects, so callers can reorder it, e.g.
	 * with SortChannel, without touching mChannelList.
	 */
	public ArrayList<ChannelData> getListAll() {
		ArrayList<ChannelData> list = new ArrayList<ChannelData>();
		for (int i = 0; i < mChannelList.size(); i++) {
			list.add(mChannelList.get(i));
		}
		return list;
	}

	/**
	 * For "fta", every entry of mChannelList is returned regardless of the filter. For "all" and
	 * named worlds, each code goes through indexByChannel and getChannelByIndex, so under
	 * "my_package" only codes in that list appear. Ad entries are kept only when Utils.hasAdZone
	 * accepts them for ad_zone.
	 */
	public ArrayList<ChannelData> getListWith(String world_code, String ad_zone) {
		ArrayList<ChannelData> list = new ArrayList<ChannelData>();

		if (world_code.equalsIgnoreCase("fta")) {
			for (int i = 0; i < mChannelList.size(); ++i) {
				list.add(mChannelList.get(i));
			}
		} else if (world_code.equalsIgnoreCase("all")) {
			for (int i = 0; i < mChannelCodes.size(); ++i) {
				String code = mChannelCodes.get(i);
				int index = indexByChannel(code);
				if (index >= 0){
					ChannelData channel = getChannelByIndex(index);
					if (Utils.isAd(code)){
						if (Utils.hasAdZone(channel, ad_zone)){
							list.add(channel);
						}
					} else {
						list.add(channel);
					}
				}				
			}

		} else {
			// A named world supplies its own codes and order; an unknown world gives an empty
			// list.
			WorldData.World world = ShareData.getWorlds().getWorld(world_code);
			if (world != null) {
				for (int i = 0; i < world.getChannelCount(); ++i) {
					String code = world.getChannelCode(i);
					int index = indexByChannel(code);
					if (index >= 0){
						ChannelData channel = getChannelByIndex(index);
						if (Utils.isAd(code)){
							if (Utils.hasAdZone(channel, ad_zone)){
								list.add(channel);
							}
						} else {
							list.add(channel);
						}
					}
				}
			}
		}
		return list;
	}
	
	public JSONWrapper getJSON(){
		return this.channelJSON;
	}
	
	/**
	 * Maps zone codes to their JSON. hasZone treats a key stored with a null value as absent.
	 */
	public static class AdsBanner{
		HashMap<String, JSONWrapper> zoneMap = new HashMap<String, JSONWrapper>();
		public boolean hasZone(String zone_code){
			boolean ret = false;
			if (zoneMap.containsKey(zone_code)){
				JSONWrapper json = zoneMap.get(zone_code);
				if (json != null){
					ret = true;
				}
			}
			return ret;
		}
		
		public void addZone(String zone_code, JSONWrapper json){
			zoneMap.put(zone_code, json);

		}
		/**
		 * Removes every key equal to zone_code ignoring case, then logs whether the exact key is
		 * still present.
		 */
		public void removeZone(String zone_code){
			Iterator<Map.Entry<String, JSONWrapper>> iter = zoneMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, JSONWrapper> entry = iter.next();
				if (zone_code.equalsIgnoreCase(entry.getKey())){
					iter.remove();
				}
			}
			
			if (zoneMap.containsKey(zone_code)){
				Log.d("ChannelList", "has key="+zone_code+" value="+zoneMap.get(zone_code));
			} else {
				Log.d("ChannelList", "no key="+zone_code+" keys="+zoneMap.keySet());
			}
		}
		public JSONWrapper getZone(String zone_code){
			return zoneMap.containsKey(zone_code)? zoneMap.get(zone_code) : null;
		}
	}
	
	public static class AdsZone{
		public String channel_code = "";
		public String chlist = "";
		public String chgrid = "";
		public String swipe = "";
		public String tvc = "";
		public String tvcbanner = "";
	}
	
	public static String AD_LOGOBANNER = "logobanner";
	public static String AD_LOGOBANNER_DEF = "logobanner_def";
	public static String AD_CHLIST = "chlist";
	public static String AD_CHGRID = "chgrid";
	public static String AD_SWIPE = "swipe";
	public static String AD_TVC = "tvc";
	public static String AD_TVCBANNER = "tvcbanner";
	
	/**
	 * Parsed ads configuration, with zone_ads keyed by channel code.
	 */
	public static class AdsData{
		public JSONWrapper jsonBase = null;
		public String banner_default = "";  
		public String banner = "";
		public HashMap<String, AdsZone> zone_ads = new HashMap<String, AdsZone>();
		/**
		 * Each name under "zone" is either a banner name or "<zone type>_<channel code>", e.g.
		 * "chlist_ch5" calls addZone("ch5", "chlist"). A name with no "_" throws
		 * ArrayIndexOutOfBoundsException. Existing zone_ads entries are not cleared first.
		 */
		public void Update(JSONWrapper json){
			this.jsonBase = json;
			JSONWrapper zones = json.getObject("zone");
			int size = zones.getNameCount();
			for (int i = 0; i < size; ++i){
				String name = zones.getName(i);
				if (name.equalsIgnoreCase(AD_LOGOBANNER)){
					banner = name;
				} else if (name.equalsIgnoreCase(AD_LOGOBANNER_DEF)){
					banner_default = name;
				} else {
					String[] token = name.split("_");
					addZone(token[1], token[0]);
				}		
			}
		}
		
		public int getZoneCount(){
			return zone_ads.size();
		}
		
		/**
		 * Returns the existing zone for the code, or creates and stores one, so repeated calls
		 * share a single object.
		 */
		public AdsZone createZone(String channel_code){
			AdsZone ad = zone_ads.get(channel_code);
			if (ad == null) {
				ad = new ChannelList.AdsZone();
				ad.channel_code = channel_code;
				zone_ads.put(ad.channel_code, ad);
			}
			return ad;
		}
		
		public AdsZone getZone(String channel_code){
			return zone_ads.get(channel_code);
		}
		
		/**
		 * Stores the full zone name in the matching field, e.g. ("ch5", "chlist") sets chlist to
		 * "chlist_ch5". An unknown type still creates an empty AdsZone.
		 */
		public void addZone(String channel_code, String zone){
			AdsZone ad = createZone(channel_code);
			if (zone.equalsIgnoreCase(AD_CHLIST)){
				ad.chlist = zone+"_"+channel_code;
			} else if (zone.equalsIgnoreCase(AD_CHGRID)){
				ad.chgrid = zone+"_"+channel_code;
			} else if (zone.equalsIgnoreCase(AD_SWIPE)){
				ad.swipe = zone+"_"+channel_code;
			} else if (zone.equalsIgnoreCase(AD_TVC)){
				ad.tvc = zone+"_"+channel_code;
			} else if (zone.equalsIgnoreCase(AD_TVCBANNER)){
				ad.tvcbanner = zone+"_"+channel_code;
			} 
		}
	}
	
	/**
	 * An empty channel_code applies to every entry. For ad entries, zone is joined to the second
	 * "_" part of the ad code to form the banner key to remove, e.g. zone "chlist" and part "ch5"
	 * remove "chlist_ch5".
	 */
	public void resetAdByZone(String channel_code, String zone){
		for (int i = 0; i < mChannelList.size(); ++i){
			ChannelData channel = mChannelList.get(i);
			if (!channel_code.isEmpty()){
				if (!channel_code.equalsIgnoreCase(channel.msChannelCode)){
					continue;
				}
			}
			// reset ad banner
			if (Utils.isAd(channel.msChannelCode)){
				String[] token = channel.msChannelCode.split("_");
				if (channel.banner != null){
					channel.banner.removeZone(zone+"_"+token[1]);
				}
			}
		}		
	}
	
	/**
	 * Replaces the ban list with the given codes. Channels already loaded stay until
	 * UpdateChannelList runs again.
	 */
	public void updateBanChannel(JSONWrapperArray channelCodeBanList) {

		
		mChannelBanList.clear();

		for (int i = 0; i < channelCodeBanList.length(); i++) {
			String ban_channel_code = channelCodeBanList.getString(i);
			
			mChannelBanList.add(ban_channel_code);
		}
		
		
	}

}
