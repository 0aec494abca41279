/*
 * Declares the consent result and the two link clicks the dialog reports.
 */
package com.valledor;

/** Answers of the consent dialog that PolicyManager shows. */
public interface PolicyListener {
    void onResult(boolean accepted);

    void onPrivacyClick();

    void onAgreementClick();
}
