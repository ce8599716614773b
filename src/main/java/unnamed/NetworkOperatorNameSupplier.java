/*
 * Returns the network operator name from the manager unchanged, or FAILURE when built with a null
 * manager.
 */
package unnamed;

import android.telephony.TelephonyManager;

public final class NetworkOperatorNameSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;

    public NetworkOperatorNameSupplier(TelephonyManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() throws Throwable {
        return this.manager == null ? "FAILURE" : this.manager.getNetworkOperatorName();
    }
}
