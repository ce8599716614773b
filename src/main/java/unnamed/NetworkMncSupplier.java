package unnamed;

import android.telephony.TelephonyManager;

public final class NetworkMncSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;

    public NetworkMncSupplier(TelephonyManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() throws Throwable {
        TelephonyManager telephonyManager = this.manager;
        return telephonyManager == null ? "FAILURE" : TelephonyInfo.getMnc(telephonyManager.getNetworkOperator());
    }
}
