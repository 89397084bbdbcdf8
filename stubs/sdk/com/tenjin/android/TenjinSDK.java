// Stand-in for the Tenjin attribution SDK (not served here): does nothing; sends no event and reports no deep link.
package com.tenjin.android;

import android.content.Context;

public final class TenjinSDK {
    private static TenjinSDK instance;

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) instance = new TenjinSDK();
        return instance;
    }

    public void connect() {}

    public void transaction(String productName, String currencyCode, int quantity, double unitPrice) {}

    public void eventWithNameAndValue(String name, String value) {}

    public void eventWithName(String name) {}

    /**
     * The callback is never called, whereas Tenjin calls onSuccess once it has its answer.
     */
    public void getDeeplink(Callback callback) {}
}
