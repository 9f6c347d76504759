/*
 * Wraps the signed-in user's JSON record and answers account questions from it: identity,
 * subscriber and OTT numbers, active products, package name, expiry, channel visibility flags and
 * terms-of-use versions. Each updateInfo call replaces the whole record and sends the user id to
 * the analytics tracker under "&uid". Privilege and package queries walk the check list from
 * ShareData.getGeneric() against the record's "active_products" object. Authorised channel codes
 * are kept separately in mAuthorizeds, and callers compare a new list with isAuthorizedListChange
 * before replacing it with UpdateAuthorizedList.
 */
package tv.anywhere.data;

import java.util.ArrayList;
import java.util.List;

import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;

public class UserInfo {
    /**
     * Holds channel codes in the order of the last UpdateAuthorizedList; isAuthorizedListChange
     * compares by position, so the order is significant.
     */
    public List<String>         mAuthorizeds        = new ArrayList<>();

    /**
     * Only getUserId tolerates this being null; every other getter dereferences it directly and
     * needs a non-null record.
     */
    private JSONWrapper         mJson               = null;

    
    public UserInfo( final JSONWrapper json ) {
        updateInfo( json );
    }

    /**
     * ShareData.storeAnalytic must already hold a tracker, because the constructor routes through
     * here.
     */
    public void updateInfo( final JSONWrapper json )
    {
        mJson = json;
        ShareData.storeAnalytic.getTracker().set( "&uid", this.getUserId() );
    }

    /**
     * Returns "" instead of failing when no record has been set.
     */
    public String getUserId() {
        return mJson == null ? "" : mJson.getString( "user_id" );
    }

    public String getExternalID() {
        return mJson.getString( "external_id" );
    }

    public String getExternalSystem() {
        return mJson.getString( "external_system" );
    }
        

    public String getJSON() {
        return mJson.getBase().toString();
    }

    /**
     * Active means "active_products" contains an "OUTLET" entry; other product keys are ignored
     * here.
     */
    public boolean isActiveProduct() {
        final JSONWrapper jsonAP = mJson.getObject( "active_products" );
        return jsonAP != null && jsonAP.getObject( "OUTLET" ) != null;
    }

    /**
     * Returns the OUTLET product's expiration_time, or -1 when either object is absent.
     */
    public long getExpireDateTimeStamp() {
        final JSONWrapper jsonAP = mJson.getObject( "active_products" );
        if ( jsonAP != null ) {
            final JSONWrapper jsonOUTLET = jsonAP.getObject( "OUTLET" );
            if ( jsonOUTLET != null )
                return jsonOUTLET.getLong( "expiration_time" );
        }
        return -1;
    }

    public boolean isSubscriber() {
        return mJson.getString( "subscriber_number" ).length() > 0;
    }

    public String getSubscriberId() {
        return mJson.getString( "subscriber_number" );
    }
    /**
     * True when the key exists, is not null, and either its string form is non-empty and not "0"
     * or its int form is non-zero (&& binds before ||). For example, "12345" gives true; "0" with
     * int 0 gives false.
     */
    public boolean hasOTT() {
        boolean  haveOtt = false;
        if ( mJson.has("ott_subscriber_number")  &&  ! mJson.isNull("ott_subscriber_number") ) {
            final String  ott_str = mJson.getString("ott_subscriber_number");
            final int     ott_num = mJson.getInt("ott_subscriber_number");
            haveOtt = ! ott_str.isEmpty() && ! ott_str.equalsIgnoreCase("0")   
                   || ( ott_num != 0 );
        }
        return  haveOtt;
    }

    public boolean hasProduct() {
        return !isUserNeedRegister();
    }

    /**
     * Checks the shared instance from ShareData.getUserInfo(), not this object, so the answer
     * reflects whichever user is currently stored there.
     */
    public boolean isUserNeedRegister() {
        return !ShareData.getUserInfo().isSubscriber() || !ShareData.getUserInfo().isActiveProduct();
    }

    /**
     * True as soon as any check-list code is a key of "active_products"; false when either the
     * products object or the check list is missing.
     */
    public boolean isUserHasPrivilege() {
        boolean found = false;
        final JSONWrapper activeproducts = mJson.getObject( "active_products" );
        if ( activeproducts == null ) return found;

        final JSONWrapperArray checklist = ShareData.getGeneric().getPrivilegeCheckList();
        if ( checklist == null ) return found;

        for ( int i = 0; i < checklist.length(); i++ ) {
            if ( activeproducts.has( checklist.getString( i ) ) ) {
                found = true;
                break;
            }// if
        }
        return found;
    }

    /**
     * Uses the localised name from "privileges" for the first check-list code that is active and
     * has a privilege entry; active codes without an entry are skipped. Otherwise falls back to
     * "main_package_info", then to "".
     */
    public String getSubscriptPackage() {
        final JSONWrapper privilege = mJson.getObject( "privileges" );
        if ( privilege != null ) {
            final JSONWrapperArray checklist = ShareData.getGeneric().getPrivilegeCheckList();
            final JSONWrapper activeproducts = mJson.getObject( "active_products" );
            if ( activeproducts != null && checklist != null ) {
                for ( int i = 0; i < checklist.length(); i++ ) {
                    if ( activeproducts.has( checklist.getString( i ) ) ) {
                        final JSONWrapper json = privilege.getObject( checklist.getString(i ) );
                        if ( json != null ) return json.getString( "name", ShareData.getSetting().getGeneralLanguage() );
                    }// if
                }// for
            }
        }
        final JSONWrapper json = mJson.getObject( "main_package_info" );
        return json != null ? json.getString( "name", ShareData.getSetting().getGeneralLanguage() ) : "";
    }

    /**
     * Returns expiration_time of the first active check-list product that has an object, else the
     * OUTLET expiry, else -1.
     */
    public long getSubscriptExpireDate() {
        final JSONWrapperArray checklist = ShareData.getGeneric().getPrivilegeCheckList();
        final JSONWrapper activeproducts = mJson.getObject( "active_products" );
        if ( activeproducts != null && checklist != null ) {
            for ( int i = 0; i < checklist.length(); i++ ) {
                if ( activeproducts.has( checklist.getString( i ) ) ) {
                    final JSONWrapper json = activeproducts.getObject( checklist.getString( i ) );
                    if ( json != null )
                        return json.getLong( "expiration_time" );
                }// if
            }// for
        }
        return getExpireDateTimeStamp();
    }

    /**
     * Compares position by position, ignoring case: stored ["a","b"] against ["A","B"] gives
     * false, against ["B","A"] gives true. A missing array or other exception is printed and
     * reported as no change.
     */
    public boolean isAuthorizedListChange( final JSONWrapper json ) {
        try {
            final JSONWrapperArray codes = json.getArray( "channel_codes" );
            if ( codes.length() != mAuthorizeds.size() ) return true;
            for ( int i = 0; i < codes.length(); i++ ) {
                final String val = codes.getString( i );
                if ( !val.equalsIgnoreCase( mAuthorizeds.get( i ) ) ) return true;
            }// for
        }
        catch ( final Exception e ) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The list is cleared before parsing, so a failure partway through leaves only the codes read
     * before the error.
     */
    public void UpdateAuthorizedList( final JSONWrapper json ) {
        try {
            mAuthorizeds.clear();
            final JSONWrapperArray codes = json.getArray( "channel_codes" );
            for ( int i = 0; i < codes.length(); i++ ) {
                final String val = codes.getString( i );
                mAuthorizeds.add( val );
            }// for
        }
        catch ( final Exception e ) {
            e.printStackTrace();
        }
    }

    public boolean isHideFTAChannel(){
        return mJson.isNull("fta_channel.hidden") ? false : mJson.getBool("fta_channel.hidden");
    }

    /**
     * Returns a boxed Boolean; a null key counts as not hidden.
     */
    public Boolean IsHidePremiumChannel() {
        return mJson.isNull("premium_channel.hidden") ? false : mJson.getBool("premium_channel.hidden")? true : false;
    }
    
    public boolean isFacebook(){
          return      mJson.getString("external_system").equalsIgnoreCase("facebook");
    }
    
    public boolean isTrueId() {
        return mJson.getString("external_system").equalsIgnoreCase("trueid");
    }
    
    public String getOTT() {
        return  mJson.getString( "ott_subscriber_number" );
    }

    /**
     * A missing version counts as 0, so accept 2 with current 3 gives true, and both missing gives
     * false. Requires "term_acceptance_info" to be present.
     */
    public Boolean  isNeedReviewAgreement() {
        final JSONWrapper  terms = mJson.getObject("term_acceptance_info");
        final int          accept                = terms.isNull("accept_term_version")   ? 0 : terms.getInt("accept_term_version");
        final int          current               = terms.isNull("current_term_version")  ? 0 : terms.getInt("current_term_version");

        return  accept < current  ;
    }

    public int  getCurrentTermsVersion() {
        final JSONWrapper  terms = mJson.getObject("term_acceptance_info");
        return  terms.isNull("current_term_version")  ? 0 : terms.getInt("current_term_version");
    }
    /**
     * Unlike getCurrentTermsVersion, this does not check for a null version; the value is
     * formatted into TVSString.URI_API_TERM.
     */
    public String  getAgreementURL() {
        final JSONWrapper  terms = mJson.getObject("term_acceptance_info");
        final int   current               = terms.getInt("current_term_version");
        final String  ret = String.format( TVSString.URI_API_TERM ,current );
        return ret;
    }
}
