/*
 * Records purchase entries in nested maps keyed first by package code and then by reference code.
 * It also keeps an ordered list of reference codes whose latest status is not "close".
 * `setPurchaseStatus` is the single path that fills both structures. `load` replays each stored
 * entry through it, so the code list is rebuilt from the file. `save` writes the maps as a
 * Base64-encoded JSON array of `{package_code, list}` objects to "purchase.log".
 */
package tv.anywhere.data;

import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;

public class PurchaseLog {
	
	public static String PURCHASE_NONE = "none";
	public static String PURCHASE_OPEN = "open";
	public static String PURCHASE_FAIL = "fail";
	public static String PURCHASE_INVALID = "cannot_buy";
	public static String PURCHASE_CLOSE = "close";

	/**
	 * Each reference code appears at most once, ordered by its last non-close update; the list is
	 * shared across all packages.
	 */
	ArrayList<String> codeList = new ArrayList<String>(); 
	
	/**
	 * Setting the same package and reference code again replaces the earlier entry.
	 */
	HashMap<String, HashMap<String, PurchaseData>> purchaseLog = new HashMap<String, HashMap<String, PurchaseData>>();

	public class PurchaseData {
		
		public String type;
		public String ref_code;
		public String package_code;
		public String status;
		public long date;
		
		/**
		 * `package_code` is not written here; `save` stores it once on the enclosing package
		 * object instead.
		 */
		public JSONObject toJSON() {
			JSONObject json = new JSONObject();
			try {
				json.put("type", type);
				json.put("ref_code", ref_code);
				json.put("status", status);
				json.put("date", date);
				}
			catch (JSONException e) {
				e.printStackTrace();
				}
			return json;
			}
	
		}
	
	public void setPurchaseStatus(String type, String package_code, String ref_code, String status,long date) {
		
		HashMap<String, PurchaseData> refMap = purchaseLog.get(package_code);
		if(refMap == null) {
			refMap = new HashMap<String, PurchaseLog.PurchaseData>();
			purchaseLog.put(package_code, refMap);
			}
		
		PurchaseData data = new PurchaseData();
		data.type = type;
		data.status = status;
		data.ref_code = ref_code;
		data.package_code = package_code;
		// Dates are in device seconds; a zero or negative date is replaced with the current time.
		data.date = date > 0 ? date : Utils.nowOnDeviceSecond();
		refMap.put(ref_code, data);
		
		// Removing and then re-adding moves a code to the end of the list, while a "close" status
		// (any case) only removes it.
		int code_index = codeList.indexOf(ref_code);
		if(code_index >= 0) codeList.remove(code_index);  
		if(!status.equalsIgnoreCase(PURCHASE_CLOSE)) codeList.add(ref_code);
		}
	
	public void load() {
		String data = Utils.loadFile("purchase.log");
		if(data != null) {
			String data_loaded = new String(Base64.decode(data,0));
			Log.d("Purchase", "data_loaded " + data_loaded);
			if(data_loaded.length() > 0) {
				JSONWrapperArray json = JSONWrapperArray.createWithString(data_loaded);
				for (int i = 0; i < json.length(); i++) {
					JSONWrapper object = json.getObject(i);
					JSONWrapperArray list = object.getArray("list");
					String package_code = object.getString("package_code");
					for (int j = 0; j < list.length(); j++) {
						JSONWrapper pdata = list.getObject(j);
						// Entries are added on top of whatever the maps already hold, because
						// neither the maps nor the list are cleared before loading.
						setPurchaseStatus(pdata.getString("type"), package_code,pdata.getString("ref_code"), pdata.getString("status"), pdata.getLong("date"));
						}
					}
				}
			}
		}
	
	public void save() {
		JSONArray jsonArray = new JSONArray();
		try {
			Object[] keys = purchaseLog.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				String package_code = (String) keys[i];
				HashMap<String, PurchaseData> refMap = purchaseLog.get(package_code);
				JSONArray list = new JSONArray();
				Object[] refKeys = refMap.keySet().toArray();
				for (int j = 0; j < refKeys.length; j++) {
					JSONObject json = refMap.get(refKeys[j]).toJSON();
					// Rewrites `ref_code` from the map key, which matches the value
					// `setPurchaseStatus` stored.
					json.put("ref_code", refKeys[j]);
					list.put(json);
					}
				JSONObject json = new JSONObject();
				json.put("package_code", package_code);
				json.put("list", list);
				jsonArray.put(json);
				}
			}
		catch (JSONException e) {
			e.printStackTrace();
			}
		Log.d("Purchase", "Purchase saved:" + jsonArray.toString());
		Utils.saveFile("purchase.log", Base64.encodeToString(jsonArray.toString().getBytes(), 0));
		}
	
	/**
	 * Search order follows `HashMap` iteration, not insertion or date, so "first" means the first
	 * non-closed entry met in that order.
	 */
	public PurchaseData getFirstPurchase() {
		PurchaseData data;
		if(purchaseLog.size() > 0) {
			Object[] keys = purchaseLog.keySet().toArray();
			for (int k = 0; k < keys.length; k++) {
				String package_code = (String) keys[k];
				HashMap<String, PurchaseData> refMap = purchaseLog.get(package_code);
				if(refMap.size() <= 0) return null;
				Object[] refKeys = refMap.keySet().toArray();
				for (int rk = 0; rk < refKeys.length; rk++) {
					data = refMap.get(refKeys[rk]);
					if(!data.status.equalsIgnoreCase(PURCHASE_CLOSE)) return data;
					}
				}
			}
		return null;
		}
	
	/**
	 * Counts packages, not individual purchase entries.
	 */
	public int getPurchaseCount() {
		return purchaseLog.size();
		}

	/**
	 * True only for codes whose latest status is not "close"; the match is case-sensitive.
	 */
	public boolean isUsedCode(String ref_code) {
		int index = codeList.indexOf(ref_code);
		return index >= 0;
		}

	}
