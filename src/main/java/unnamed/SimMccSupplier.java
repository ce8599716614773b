/*
 * Supplies the first three characters of the SIM operator string via TelephonyInfo.getMcc; a short
 * or null operator, or a null manager, gives FAILURE.
 */
package unnamed;

import android.telephony.TelephonyManager;

public final class SimMccSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;

    public SimMccSupplier(TelephonyManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() throws Throwable {
        return this.manager == null ? "FAILURE" : TelephonyInfo.getMcc(this.manager.getSimOperator());
    }
}
