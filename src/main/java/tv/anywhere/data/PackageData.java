/*
 * Caches package JSON keyed by lowercased `package_code`, so `getPackageInfo` lookups ignore case
 * and a later update for the same code replaces the earlier one.
 */
package tv.anywhere.data;

import java.util.HashMap;

import tv.obsavo.framework.JSONWrapper;

public class PackageData {
	
	HashMap<String, JSONWrapper> mPackages = new HashMap<String, JSONWrapper>();
	
	public void UpdatePackage(JSONWrapper json) {
		String package_code = json.getString("package_code");
		package_code = package_code.toLowerCase();
		mPackages.put(package_code, json);
		}
	
	public JSONWrapper getPackageInfo(String package_code) {
		String s = package_code.toLowerCase();
		return mPackages.get(s);
		}

	}
