package unnamed;

import android.telephony.TelephonyManager;

public final class PhoneTypeSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;

    public PhoneTypeSupplier(TelephonyManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() throws Throwable {
        TelephonyManager telephonyManager = this.manager;
        if (telephonyManager == null) {
            return "FAILURE";
        }
        int phoneType = telephonyManager.getPhoneType();
        return phoneType != 0 ? phoneType != 1 ? phoneType != 2 ? phoneType != 3 ? "UNKNOWN" : "SIP" : "CDMA" : "GSM" : "NONE";
    }
}
