/*
 * Supplies the name of the current data network type through TelephonyInfo.getNetworkTypeName, or
 * the text FAILURE when built with a null manager.
 */
package unnamed;

import android.telephony.TelephonyManager;

public final class DataNetworkTypeSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;

    public DataNetworkTypeSupplier(TelephonyManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() throws Throwable {
        return this.manager == null ? "FAILURE" : TelephonyInfo.getNetworkTypeName(this.manager.getDataNetworkType());
    }
}
