/*
 * Reports whether the device is on a roaming network as the text true or false, or FAILURE for a
 * null manager.
 */
package unnamed;

import android.telephony.TelephonyManager;

public final class NetworkRoamingSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;

    public NetworkRoamingSupplier(TelephonyManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() throws Throwable {
        return this.manager == null ? "FAILURE" : String.valueOf(this.manager.isNetworkRoaming());
    }
}
