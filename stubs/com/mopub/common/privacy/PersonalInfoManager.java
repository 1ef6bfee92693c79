// Stand-in for the MoPub SDK: a plain replacement so the project's code runs; not the real SDK.
package com.mopub.common.privacy;

public class PersonalInfoManager {
    private volatile ConsentStatus status = ConsentStatus.UNKNOWN;

    public void grantConsent() {
        status = ConsentStatus.EXPLICIT_YES;
    }

    public void revokeConsent() {
        status = ConsentStatus.EXPLICIT_NO;
    }

    public ConsentStatus getPersonalInfoConsentStatus() {
        return status;
    }
}
