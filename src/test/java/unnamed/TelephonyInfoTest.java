/*
 * Robolectric tests for TelephonyInfo. Values are set on the shadow TelephonyManager and
 * SubscriptionManager, then read through one supplier object per field, and putValue or
 * putSubscriptionInfo writes the resulting text into a JSONObject. The expected strings show the
 * formatting rules: codes become names, IMEI and ICC ID are masked so that only their last four
 * characters show, a null manager gives FAILURE, and a denied permission gives NO_PERMISSION.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class TelephonyInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @SuppressWarnings("unchecked")
    public void valuesFromTheSuppliers() {
        TelephonyManager tm = TelephonyInfo.getTelephonyManager(app);
        ShadowTelephonyManager shadow = shadowOf(tm);
        // Operator strings are split after their third digit into MCC and MNC. So 23415 gives 234
        // and 15, and 310260 gives 310 and 260.
        shadow.setSimOperator("23415");
        shadow.setNetworkOperator("310260");
        shadow.setSimCountryIso("gb");
        shadow.setNetworkCountryIso("us");
        shadow.setSimOperatorName("Sim Co");
        shadow.setNetworkOperatorName("Net Co");
        shadow.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        shadow.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadow.setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        shadow.setSimState(TelephonyManager.SIM_STATE_READY);
        // Slot 1 gets its own SIM state. SimStateSlotSupplier(tm, 1) is expected to read ABSENT
        // while the default state reads READY.
        shadow.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        shadow.setIsNetworkRoaming(true);
        shadow.setImei(0, "490154203237518");
        JSONObject json = new JSONObject();
        TelephonyInfo.putValue(json, "simMcc", new SimMccSupplier(tm));
        TelephonyInfo.putValue(json, "simMnc", new SimMncSupplier(tm));
        TelephonyInfo.putValue(json, "nwMcc", new NetworkOperatorSupplier(tm));
        TelephonyInfo.putValue(json, "nwMnc", new NetworkMncSupplier(tm));
        TelephonyInfo.putValue(json, "simIso", new SimCountryIsoSupplier(tm));
        TelephonyInfo.putValue(json, "nwIso", new NetworkCountryIsoSupplier(tm));
        TelephonyInfo.putValue(json, "simName", new SimOperatorNameSupplier(tm));
        TelephonyInfo.putValue(json, "nwName", new NetworkOperatorNameSupplier(tm));
        TelephonyInfo.putValue(json, "phone", new PhoneTypeSupplier(tm));
        TelephonyInfo.putValue(json, "nwType", new NetworkTypeSupplier(tm));
        TelephonyInfo.putValue(json, "dataType", new DataNetworkTypeSupplier(tm));
        TelephonyInfo.putValue(json, "sim", new SimStateSupplier(tm));
        TelephonyInfo.putValue(json, "sim1", new SimStateSlotSupplier(tm, 1));
        TelephonyInfo.putValue(json, "roaming", new NetworkRoamingSupplier(tm));
        // Nothing sets a carrier id name, so carrier is expected as an empty string. meid and
        // dataRoaming likewise come out as empty and false.
        TelephonyInfo.putValue(json, "carrier", new SimCarrierIdNameSupplier(tm));
        TelephonyInfo.putValue(json, "imei", new ImeiSupplier(tm, 0));
        // A supplier built with a null manager does not make putValue throw; the field is written
        // as FAILURE instead.
        TelephonyInfo.putValue(json, "noManager", new SimMccSupplier(null));
        TelephonyInfo.putValue(json, "dataRoaming", new DataRoamingSupplier(tm));
        TelephonyInfo.putValue(json, "meid", new MeidSupplier(tm, 0));
        // The expected string lists the keys in the order putValue was called. The IMEI keeps only
        // its last four digits: 11 stars plus 7518 makes 15 characters.
        assertEquals("{\"simMcc\":\"234\",\"simMnc\":\"15\",\"nwMcc\":\"310\",\"nwMnc\":\"260\","
                + "\"simIso\":\"gb\",\"nwIso\":\"us\",\"simName\":\"Sim Co\",\"nwName\":\"Net Co\","
                + "\"phone\":\"CDMA\",\"nwType\":\"LTE\",\"dataType\":\"NR\",\"sim\":\"READY\",\"sim1\":\"ABSENT\","
                + "\"roaming\":\"true\",\"carrier\":\"\",\"imei\":\"***********7518\","
                + "\"noManager\":\"FAILURE\",\"dataRoaming\":\"false\",\"meid\":\"\"}", json.toString());
        // With READ_PHONE_STATE denied, writing imei again replaces the masked value under the
        // same key with NO_PERMISSION.
        shadow.setReadPhoneStatePermission(false);
        TelephonyInfo.putValue(json, "imei", new ImeiSupplier(tm, 0));
        assertEquals("NO_PERMISSION", json.optString("imei"));
    }

    @Test
    public void subscriptionInfo() throws Exception {
        SubscriptionManager sm = TelephonyInfo.getSubscriptionManager(app);
        shadowOf(sm).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder()
                .setId(7).setSimSlotIndex(0).setMcc("234").setMnc("15").setCountryIso("gb")
                .setCarrierName("Sim Co").setDisplayName("Work").setDataRoaming(1)
                .setIccId("8944123456789").setCarrierId(1234).setIsOpportunistic(true)
                .buildSubscriptionInfo());
        JSONObject json = new JSONObject();
        // mnc set to false keeps mnc out of the output. The true flags add subId, subName,
        // subType, carrierId, isOppor, cardId and iccId, while mcc, icc, carrierName and
        // dataRoaming appear without a flag. Every value is written as a string, and the output
        // order does not follow the order of the options.
        TelephonyInfo.putSubscriptionInfo(json, new JSONObject("{\"mnc\":false,\"subId\":true,\"subName\":true,"
                + "\"subType\":true,\"carrierId\":true,\"isOppor\":true,\"cardId\":true,\"iccId\":true}"), sm, 0);
        assertEquals("{\"mcc\":\"234\",\"icc\":\"gb\",\"carrierName\":\"Sim Co\",\"dataRoaming\":\"1\","
                + "\"subId\":\"7\",\"subName\":\"Work\",\"subType\":\"LOCAL\",\"cardId\":\"*\","
                + "\"carrierId\":\"1234\",\"isOppor\":\"true\",\"iccId\":\"*********6789\"}", json.toString());
        // Slot 1 has no active subscription, so this call adds nothing. The key count stays at the
        // 11 written above.
        TelephonyInfo.putSubscriptionInfo(json, new JSONObject(), sm, 1);
        assertEquals(11, json.length());
    }
}
