/*
 * Returns the SIM-specific carrier id name from the manager unchanged, or FAILURE when built with
 * a null manager.
 */
package unnamed;

import android.telephony.TelephonyManager;

public final class SimCarrierIdNameSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;

    public SimCarrierIdNameSupplier(TelephonyManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() throws Throwable {
        return this.manager == null ? "FAILURE" : this.manager.getSimSpecificCarrierIdName();
    }
}
