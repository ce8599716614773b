/*
 * Reads the IMEI for one slot and masks it with NetworkUtils.mask; null or empty values pass
 * through unmasked. There is no null check on the manager, so a null manager makes get() throw.
 */
package unnamed;

import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class ImeiSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;
    final int slotIndex;

    public ImeiSupplier(TelephonyManager manager, int slotIndex) {
        this.manager = manager;
        this.slotIndex = slotIndex;
    }

    @Override
    public final Object get() throws Throwable {
        String imei = this.manager.getImei(this.slotIndex);
        return TextUtils.isEmpty(imei) ? imei : NetworkUtils.mask(imei);
    }
}
