/*
 * Holds the latest shelve JSON from UpdateShelve; getJSON returns null before that.
 */
package tv.anywhere.data;

import tv.obsavo.framework.JSONWrapper;

public class ShelveData {
    JSONWrapper mJson = null;

    public void UpdateShelve(JSONWrapper json) {
        mJson = json;
    }

    public JSONWrapper getJSON() {
        return mJson;
    }
}
