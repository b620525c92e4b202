/*
 * Passes through to the class-typed getParcelableArrayListExtra of Intent, which exists from API
 * 33 on.
 */
package compat;

import android.content.Intent;

import java.util.ArrayList;

public final class ParcelableExtras {
    private ParcelableExtras() {
    }

    public static <T> ArrayList<T> getParcelableArrayListExtra(Intent intent, String name, Class<T> type) {
        return intent.getParcelableArrayListExtra(name, type);
    }
}
