/*
 * Reads SIM, subscription and network details from the Android telephony services and turns them
 * into readable strings. ValueSupplier lambdas and classes each fetch one raw value, and putValue
 * runs one and writes its result under a JSON key, so a failing field records FAILURE or
 * NO_PERMISSION without stopping the rest. putSubscriptionInfo looks up the active subscription
 * for a slot and uses an options object to choose which fields to write. The mapping helpers turn
 * integer codes into names and split operator strings.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get information about SIM and network
 */
public abstract class TelephonyInfo {
	/**
	 * Source of one value for putValue; get() may throw anything, and putValue turns the throw
	 * into an error string.
	 */
	@FunctionalInterface
	public interface ValueSupplier<T> {
		T get() throws Throwable;
	}

	/**
	 * Returns null when the lookup throws; passing that null to putSubscriptionInfo writes
	 * nothing, since the resulting exception is caught in getSubscriptionInfo.
	 */
	public static SubscriptionManager getSubscriptionManager(Context context) {
		try {
			return (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
		} catch (Exception ignore) {
			return null;
		}
	}

	/**
	 * Null when the slot has no active subscription or the call throws, for example for a missing
	 * permission or a null manager.
	 */
	private static SubscriptionInfo getSubscriptionInfo(SubscriptionManager subscriptionManager, int slotIndex) {
		try {
			return subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
		} catch (Exception ignore) {
			return null;
		}
	}

	/**
	 * Uses Build.getSerial on API 26 and later and Build.SERIAL before that; any exception, a
	 * permission refusal included, gives FAILURE rather than NO_PERMISSION because this path does
	 * not go through putValue.
	 */
	@SuppressLint({"HardwareIds", "MissingPermission"})
	public static String getSerial() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				return Build.getSerial();
			}
			return Build.SERIAL;
		} catch (Exception ignore) {
			return "FAILURE";
		}
	}

	/**
	 * Maps codes 1 to 20 to display names, so 13 gives LTE and 20 gives NR; 0, negatives and
	 * anything above 20 give UNKNOWN.
	 */
	static String getNetworkTypeName(int networkType) {
		switch (networkType) {
			case 1:
				return "GPRS";
			case 2:
				return "EDGE";
			case 3:
				return "UMTS";
			case 4:
				return "CDMA";
			case 5:
				return "CDMA - EvDo rev. 0";
			case 6:
				return "CDMA - EvDo rev. A";
			case 7:
				return "CDMA - 1xRTT";
			case 8:
				return "HSDPA";
			case 9:
				return "HSUPA";
			case 10:
				return "HSPA";
			case 11:
				return "iDEN";
			case 12:
				return "CDMA - EvDo rev. B";
			case 13:
				return "LTE";
			case 14:
				return "CDMA - eHRPD";
			case 15:
				return "HSPA+";
			case 16:
				return "GSM";
			case 17:
				return "TD_SCDMA";
			case 18:
				return "IWLAN";
			case 19:
				return "LTE_CA";
			case 20:
				return "NR";
			default:
				return "UNKNOWN";
			
		}
	}

	/**
	 * A null manager and any exception from the lookup or the query, a SecurityException included,
	 * both return FAILURE.
	 */
	@SuppressLint("MissingPermission")
	public static String getNetworkType(Context context) {
		try {
			TelephonyManager telephonyManager = getTelephonyManager(context);

			if (telephonyManager == null) {
				return "FAILURE";
			}

			return getNetworkTypeName(telephonyManager.getNetworkType());
		} catch (Exception e) {
			return "FAILURE";
		}
	}

	/**
	 * Takes the first three characters, so "12345" gives "123"; null or fewer than three
	 * characters give FAILURE.
	 */
	public static String getMcc(String operator) {
		if (operator == null || operator.length() < 3) return "FAILURE";

		return operator.substring(0, 3);
	}

	/**
	 * Takes everything after the third character, so "12345" gives "45"; exactly three characters
	 * leave no MNC and give FAILURE, as does null.
	 */
	public static String getMnc(String operator) {
		if (operator == null || operator.length() <= 3) return "FAILURE";

		return operator.substring(3);
	}

	/**
	 * A null value is stored as an empty string and anything else as its String.valueOf text. A
	 * SecurityException stores NO_PERMISSION, and any other throw, including a JSONException from
	 * the first put, stores FAILURE; if that fallback put also fails, the key is left out.
	 */
	static public <T> void putValue(JSONObject json, String key, ValueSupplier<T> action) {
		try {
			var value = action.get();
			json.put(key, value != null ? String.valueOf(value) : "");
		} catch (Throwable throwable) {
			var errorMsg = "FAILURE";
			if (throwable instanceof SecurityException)
				errorMsg = "NO_PERMISSION";
			try {
				json.put(key, errorMsg);
			} catch (JSONException ignore) {}
		}
	}

	/**
	 * Keys mcc, mnc, icc, carrierName and dataRoaming are written unless the options set them
	 * false; subId, subName and the later keys only when set true, because optBoolean without a
	 * default returns false for a missing key.
	 */
	public static void putSubscriptionInfo(JSONObject json, JSONObject optionsJson, SubscriptionManager subscriptionManager, int slotIndex) {
		var info = getSubscriptionInfo(subscriptionManager, slotIndex);
		if (info == null) return;

		if (optionsJson.optBoolean("mcc", true)) {
			putValue(json, "mcc", () -> {
						// API 29 and later read the string form; earlier versions read the integer
						// and treat 0 as absent, returning null so that putValue stores an empty
						// string.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							return info.getMccString();
						} else {
							var mcc = info.getMcc();
							if (mcc != 0) {
								return String.valueOf(mcc);
							}
						}
						return null;
					}
			);
		}

		if (optionsJson.optBoolean("mnc", true)) {
			putValue(json, "mnc", () -> {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							return info.getMncString();
						} else {
							var mnc = info.getMnc();
							if (mnc != 0) {
								return String.valueOf(mnc);
							}
						}
						return null;
					}
			);
		}

		if (optionsJson.optBoolean("icc", true)) {
			putValue(json, "icc", info::getCountryIso);
		}

		if (optionsJson.optBoolean("carrierName", true)) {
			// If getCarrierName returns null, toString throws and putValue stores FAILURE; subName
			// behaves the same way.
			putValue(json, "carrierName", () -> info.getCarrierName().toString());
		}

		if (optionsJson.optBoolean("dataRoaming", true)) {
			putValue(json, "dataRoaming", info::getDataRoaming);
		}

		if (optionsJson.optBoolean("subId")) {
			putValue(json, "subId", info::getSubscriptionId);
		}

		if (optionsJson.optBoolean("subName")) {
			putValue(json, "subName", () -> info.getDisplayName().toString());
		}

		//SDK 29
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (optionsJson.optBoolean("subType")) {
				putValue(json, "subType", () -> {
					var value = info.getSubscriptionType();
					switch (value) {
						case SubscriptionManager.SUBSCRIPTION_TYPE_LOCAL_SIM:
							return "LOCAL";
						case SubscriptionManager.SUBSCRIPTION_TYPE_REMOTE_SIM:
							return "REMOTE";
						default:
							return "UNKNOWN";
					}
				});
			}

			if (optionsJson.optBoolean("cardId")) {
				putValue(json, "cardId", () -> {
					var value = info.getCardId();
					// -1 gives UNSUPPORTED and -2 gives UNINITIALIZED; any other card id is masked
					// before it is stored.
					if (-1 == value) {
						return "UNSUPPORTED";
					} else if (-2 == value) {
						return "UNINITIALIZED";
					} else {
						return NetworkUtils.mask(String.valueOf(value));
					}
				});
			}

			if (optionsJson.optBoolean("carrierId")) {
				putValue(json, "carrierId", info::getCarrierId);
			}

			if (optionsJson.optBoolean("isOppor")) {
				putValue(json, "isOppor", info::isOpportunistic);
			}
		}

		if (optionsJson.optBoolean("iccId")) {
			putValue(json, "iccId", () -> {
				var iccId = info.getIccId();
				// Null and empty ICCIDs skip masking, and putValue stores an empty string for
				// either.
				if (TextUtils.isEmpty(iccId)) {
					return iccId;
				}

				return NetworkUtils.mask(iccId);
			});
		}
	}

	/**
	 * Returns null when the lookup throws; suppliers that check for a null manager then report
	 * FAILURE.
	 */
	public static TelephonyManager getTelephonyManager(Context context) {
		try {
			return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception ignore) {
			return null;
		}
	}

	// Maps a SIM state value to its name.
	static String getSimStateName(int simState) {
		// For example 5 gives READY, while 0 and any value outside 1 to 9 give UNKNOWN.
		switch (simState) {
			case 1:
				return "ABSENT";
			case 2:
				return "PIN_REQUIRED";
			case 3:
				return "PUK_REQUIRED";
			case 4:
				return "NETWORK_LOCKED";
			case 5:
				return "READY";
			case 6:
				return "NOT_READY";
			case 7:
				return "PERM_DISABLED";
			case 8:
				return "CARD_IO_ERROR";
			case 9:
				return "CARD_RESTRICTED";
			default:
				return "UNKNOWN";
		}
	}

}
