/*
 * Reads the MEID for one slot and masks it with NetworkUtils.mask; null or empty values pass
 * through unmasked. There is no null check on the manager, so a null manager makes get() throw.
 */
package unnamed;

import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class MeidSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;
    final int slotIndex;

    public MeidSupplier(TelephonyManager manager, int slotIndex) {
        this.manager = manager;
        this.slotIndex = slotIndex;
    }

    @Override
    public final Object get() throws Throwable {
        String meid = this.manager.getMeid(this.slotIndex);
        return TextUtils.isEmpty(meid) ? meid : NetworkUtils.mask(meid);
    }
}
