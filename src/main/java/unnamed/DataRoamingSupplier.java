/*
 * Reports whether data roaming is enabled as the text true or false, or FAILURE when built with a
 * null manager.
 */
package unnamed;

import android.telephony.TelephonyManager;

public final class DataRoamingSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;

    public DataRoamingSupplier(TelephonyManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() throws Throwable {
        return this.manager == null ? "FAILURE" : String.valueOf(this.manager.isDataRoamingEnabled());
    }
}
