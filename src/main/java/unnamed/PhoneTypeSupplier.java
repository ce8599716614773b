/*
 * Translates the phone type into NONE, GSM, CDMA or SIP, returning UNKNOWN for any other value and
 * FAILURE when the manager is null; the ternary chain tests NONE first and SIP last.
 */
package unnamed;

import android.telephony.TelephonyManager;

public final class PhoneTypeSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;

    public PhoneTypeSupplier(TelephonyManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() throws Throwable {
        if (this.manager == null) {
            return "FAILURE";
        }
        int phoneType = this.manager.getPhoneType();
        return phoneType != TelephonyManager.PHONE_TYPE_NONE ? phoneType != TelephonyManager.PHONE_TYPE_GSM ? phoneType != TelephonyManager.PHONE_TYPE_CDMA ? phoneType != TelephonyManager.PHONE_TYPE_SIP ? "UNKNOWN" : "SIP" : "CDMA" : "GSM" : "NONE";
    }
}
