package unnamed;

import android.telephony.TelephonyManager;

public final class NetworkTypeSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;

    public NetworkTypeSupplier(TelephonyManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() throws Throwable {
        TelephonyManager telephonyManager = this.manager;
        return telephonyManager == null ? "FAILURE" : TelephonyInfo.getNetworkTypeName(telephonyManager.getNetworkType());
    }
}
