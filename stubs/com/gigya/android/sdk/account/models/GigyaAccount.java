// Stand-in for the Gigya SDK's GigyaAccount model (not served by any registry): the signed-in account.
package com.gigya.android.sdk.account.models;

public class GigyaAccount {

    private String UID;
    private Profile profile;

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
