// Stand-in for the app store's billing service: nothing is bought here, so every purchase and
// every query answers unpaid. Only a test's own call to setPaidForTest may change that.
package billing;

import android.content.Context;

public final class BillingStore {
    private static boolean paid;

    public BillingStore(Context context) {
    }

    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public boolean purchase(String product) {
        return paid;
    }

    public boolean isPurchased(String product) {
        return paid;
    }
}
