// Stand-in for the Chartboost ads SDK (not served here): never shows an ad, so it never takes the back press.
package com.chartboost.sdk;

public final class Chartboost {
    public static boolean onBackPressed() {
        return false;
    }
}
