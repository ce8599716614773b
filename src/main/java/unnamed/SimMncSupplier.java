package unnamed;

import android.telephony.TelephonyManager;

public final class SimMncSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;

    public SimMncSupplier(TelephonyManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() throws Throwable {
        TelephonyManager telephonyManager = this.manager;
        return telephonyManager == null ? "FAILURE" : TelephonyInfo.getMnc(telephonyManager.getSimOperator());
    }
}
