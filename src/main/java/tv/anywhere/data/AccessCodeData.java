/*
 * Indexes package info records by their lowercased access_code, so lookups ignore letter case. A
 * later record with the same code replaces the earlier one, and an unknown code yields null.
 */
package tv.anywhere.data;

import java.util.HashMap;

import tv.obsavo.framework.JSONWrapper;

public class AccessCodeData {

	HashMap<String, JSONWrapper> mPackages = new HashMap<String, JSONWrapper>();
	
	public void UpdateAccessCode(JSONWrapper info) {
		String code = info.getString("access_code");
		code = code.toLowerCase();
		mPackages.put(code, info);
	}
	
	public JSONWrapper getPackageInfo(String code) {
		String index = code.toLowerCase();
		JSONWrapper info = mPackages.get(index);
		return info;
	}
}
