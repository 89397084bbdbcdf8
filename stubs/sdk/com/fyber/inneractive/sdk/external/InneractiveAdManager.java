// Stand-in for the Fyber (Inneractive) ads SDK (not served here): holds no ads, so there is nothing to release.
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdManager {
    public static void destroy() {}
}
