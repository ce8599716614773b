/*
 * Supplies the SIM operator string after its third character via TelephonyInfo.getMnc; three or
 * fewer characters, or a null manager, give FAILURE.
 */
package unnamed;

import android.telephony.TelephonyManager;

public final class SimMncSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;

    public SimMncSupplier(TelephonyManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() throws Throwable {
        return this.manager == null ? "FAILURE" : TelephonyInfo.getMnc(this.manager.getSimOperator());
    }
}
