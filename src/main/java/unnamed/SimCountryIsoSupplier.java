/*
 * Returns the SIM country ISO string from the manager unchanged, or FAILURE when built with a null
 * manager.
 */
package unnamed;

import android.telephony.TelephonyManager;

public final class SimCountryIsoSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;

    public SimCountryIsoSupplier(TelephonyManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() throws Throwable {
        return this.manager == null ? "FAILURE" : this.manager.getSimCountryIso();
    }
}
