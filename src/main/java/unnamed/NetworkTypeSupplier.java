/*
 * Supplies the name of the current network type through TelephonyInfo.getNetworkTypeName, so code
 * 13 gives LTE, or FAILURE for a null manager.
 */
package unnamed;

import android.telephony.TelephonyManager;

public final class NetworkTypeSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;

    public NetworkTypeSupplier(TelephonyManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() throws Throwable {
        return this.manager == null ? "FAILURE" : TelephonyInfo.getNetworkTypeName(this.manager.getNetworkType());
    }
}
