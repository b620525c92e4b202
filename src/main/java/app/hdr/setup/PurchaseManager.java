/*
 * Both purchase and restorePurchases ask the store about the single ads-off product and pass the
 * answer to settle. settle either shows a not-paid message or records the purchase and removes the
 * ads. The purchase is recorded both in memory and in the preferences file, so HdrState reads it
 * back on the next start.
 */
package app.hdr.setup;

import android.widget.Toast;

import com.bistarma.hdrvider.MainActivity;

import org.ruplauer.R;

import billing.BillingStore;

/** Buys and restores the ads-off purchase through the store; a bought purchase removes the ads. */
public final class PurchaseManager {
    public static final String ADS_OFF = "ads_off";

    public final MainActivity activity;
    public final BillingStore store;

    public PurchaseManager(MainActivity activity) {
        this.activity = activity;
        store = new BillingStore(activity);
    }

    public void purchase() {
        settle(store.purchase(ADS_OFF));
    }

    public void restorePurchases() {
        settle(store.isPurchased(ADS_OFF));
    }

    private void settle(boolean paid) {
        if (!paid) {
            // Nothing is stored or changed when the store says no.
            Toast.makeText(activity, activity.getString(R.string.ödenmedi), Toast.LENGTH_LONG).show();
            return;
        }
        HdrState settings = activity.getSettings();
        settings.adsRemoved = true;
        // This is the same file and key that HdrState's Context constructor reads. apply writes to
        // disk in the background.
        activity.getSharedPreferences(settings.storeName, 0).edit().putBoolean("adsRemoved", true).apply();
        activity.removeAds();
    }
}
