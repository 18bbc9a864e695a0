/*
 * Int codes for where an onboarding page was opened; InterestChooseFragment treats 1 and 2 as
 * launch flows.
 */
package com.ximalaya.ting.himalaya.fragment.onboarding;

/**
 * Where an onboarding page was opened from (argument "key_type"); 0 is from inside the app.
 */
public final class OnboardingType {
    /** The guide shown on the first start. */
    public static final int TYPE_LAUNCH = 1;
    /** The guide shown on a start after another entry (e.g. a link or a login). */
    public static final int TYPE_LAUNCH_OTHER = 2;

    /**
     * Only holds constants; it is never instantiated.
     */
    private OnboardingType() {
    }
}
