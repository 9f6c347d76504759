/*
 * Holds one ad banner's image, link and campaign and zone identifiers, filled from a JSON object,
 * and takes missing codes from the shared generic configuration. getAd builds a fresh instance
 * through update, and clear resets every field to empty.
 */
package tv.obsavo.anywhere_phone;

import tv.anywhere.data.ShareData;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.Utils;

public class AdData {
    public String logo_banner_image = "";
    public String logo_banner_url = "";
    public String zone_id = "";
    public String campaign_id = "";
    public String application_code = "";
    public String zone_code = "";
    public String campaign_code = "";
    public String banner_code = "";

    public static AdData getAd(JSONWrapper data) {
        AdData ad = new AdData();
        ad.update(data);
        return ad;
    }

    public void update(JSONWrapper data) {
        logo_banner_image = data.getStringWithRetina("img");
        logo_banner_url = data.getString("link");
        // The link field wins; banner_link is read only when link is empty.
        if (logo_banner_url.isEmpty())
            logo_banner_url = data.getString("banner_link");

        // When needs_token is true, the stored Anywhere token is added to the link as a getToken
        // parameter.
        if (data.getBool("needs_token"))
            logo_banner_url = Utils.makeUrl(logo_banner_url, Utils.makeParam("getToken", ShareData.getSetting().getAnywhereToken()));

        zone_id = data.getString("zone_id");
        campaign_id = data.getString("campaign_id");

        application_code = data.getString("application_code");
        zone_code = data.getString("zone_code");
        campaign_code = data.getString("campaign_code");
        banner_code = data.getString("banner_code");

        // The generic application code is used only when the ad has a campaign code; for example,
        // campaign_code C1 with no application_code takes the generic value, while an ad with
        // neither code stays empty.
        if (application_code.isEmpty() && !campaign_code.isEmpty())
            application_code = ShareData.getGeneric().getApplicationCode();

        // A missing zone code is looked up from zone_id; without a zone_id it stays empty.
        if (zone_code.isEmpty() && !zone_id.isEmpty())
            zone_code = ShareData.getGeneric().getDefaultZoneCode(zone_id);
    }

    public void clear() {
        logo_banner_image = "";
        logo_banner_url = "";

        zone_id = "";
        campaign_id = "";

        application_code = "";
        zone_code = "";
        campaign_code = "";
        banner_code = "";

    }
}
