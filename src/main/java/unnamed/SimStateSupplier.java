/*
 * Names the SIM state through TelephonyInfo.getSimStateName; with a null manager, get() throws
 * instead of returning FAILURE.
 */
package unnamed;

import android.telephony.TelephonyManager;

public final class SimStateSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;

    public SimStateSupplier(TelephonyManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() throws Throwable {
        return TelephonyInfo.getSimStateName(this.manager.getSimState());
    }
}
