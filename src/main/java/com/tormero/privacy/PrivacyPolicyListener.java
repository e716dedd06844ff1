/*
 * Callbacks for the consent outcome, plus the params for the full policy page.
 */
package com.tormero.privacy;

public interface PrivacyPolicyListener {
    void onAgreed();
    void onRefused();
    PrivacyPolicyParams getParams();
}
