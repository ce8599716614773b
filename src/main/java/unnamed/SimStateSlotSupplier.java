/*
 * Names the SIM state of one slot through TelephonyInfo.getSimStateName; there is no null check,
 * so a null manager makes get() throw.
 */
package unnamed;

import android.telephony.TelephonyManager;

public final class SimStateSlotSupplier implements TelephonyInfo.ValueSupplier {
    final TelephonyManager manager;
    final int slotIndex;

    public SimStateSlotSupplier(TelephonyManager manager, int slotIndex) {
        this.manager = manager;
        this.slotIndex = slotIndex;
    }

    @Override
    public final Object get() throws Throwable {
        return TelephonyInfo.getSimStateName(this.manager.getSimState(this.slotIndex));
    }
}
