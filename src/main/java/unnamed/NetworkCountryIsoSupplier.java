package unnamed;

import android.telephony.TelephonyManager;

public final class NetworkCountryIsoSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;

    public NetworkCountryIsoSupplier(TelephonyManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() throws Throwable {
        TelephonyManager telephonyManager = this.manager;
        return telephonyManager == null ? "FAILURE" : telephonyManager.getNetworkCountryIso();
    }
}
