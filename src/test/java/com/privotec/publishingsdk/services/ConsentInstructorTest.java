/*
 * Checks that the consent decision recorded through the ConsentInstructor is reported for every
 * network name asked. It also checks that the decision survives a restart of ServiceManager and is
 * passed to MoPub, both by a new MoPubAdsProviders and by the static setConsent.
 */
package com.privotec.publishingsdk.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;
import com.privotec.publishingsdk.adsproviders.mopub.MoPubAdsProviders;
import com.privotec.publishingsdk.core.ServiceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsentInstructorTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void recordedDecisionIsKeptAndAppliedToMoPub() throws Exception {
        ServiceManager sm = ServiceManager.instance();
        // After this start, consent is reported as not given, and creating the MoPub provider then
        // sets MoPub's status to EXPLICIT_NO.
        sm.start(activity, new JSONObject());
        assertFalse(sm.getConsentInstructor().shouldConsent("mopub"));
        new MoPubAdsProviders(activity, "key", "portrait");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsentStatus.EXPLICIT_NO, MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus());
        sm.getConsentInstructor().setConsent(true);
        // Starting again must keep the recorded decision, which is also reported for a different
        // network name.
        sm.start(activity, new JSONObject());
        assertTrue(sm.getConsentInstructor().shouldConsent("ironsource"));
        // The static call pushes the current decision to MoPub without creating a new provider.
        MoPubAdsProviders.setConsent(activity);
        assertEquals(ConsentStatus.EXPLICIT_YES, MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus());
        sm.getConsentInstructor().setConsent(false);
        MoPubAdsProviders.setConsent(activity);
        assertEquals(ConsentStatus.EXPLICIT_NO, MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus());
        sm.getConsentInstructor().setConsent(true);
        new MoPubAdsProviders(activity, "key", "portrait");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsentStatus.EXPLICIT_YES, MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus());
    }
}
