/*
 * Queries the platform DRM frameworks and reports engine names, scheme properties and metrics as
 * JSON, driven by the "dri" config section. collectDrmInfo looks up the "wV", "cK" and "pR" scheme
 * configs and calls collectDrmScheme for each one present, passing a fixed UUID and a minimum API
 * level. collectDrmScheme opens MediaDrm sessions, one per requested security level for the "wV"
 * UUID, and passes each to collectDrmProperties. That method reads typed properties through
 * readProperties and, on API 28 and up, metrics through getMetrics. Each session is closed through
 * closeDrm in a finally block, and failures appear as an "error" string rather than as thrown
 * exceptions.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.drm.DrmManagerClient;
import android.media.MediaDrm;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DrmInfo {
	

	public static final UUID CLEARKEY_UUID = new UUID(-2129748144642739255L, 8654423357094679310L);
	

	public static final UUID WIDEVINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);
	

	public static final UUID PLAYREADY_UUID = new UUID(-7348484286925749626L, -6083546864340672619L);
	
	/**
	 * Handles only "long" (a missing key gives -1) and "lArr" (a missing array gives an empty
	 * JSONArray). Any other type or any exception returns null, which readProperties treats as a
	 * value to skip.
	 */
	private static Object readBundleValue(PersistableBundle bundle, String key, String type) {
		try {
			if ("long".equals(type)) {
				return bundle.getLong(key, -1L);
	
			} else if ("lArr".equals(type)) {
				long[] values = bundle.getLongArray(key);
				if (values != null) {
					return new JSONArray(values);
				}
	
				return new JSONArray();
			}
		} catch (Throwable t) {
		}
	
		return null;
	}
	
	private static String getSecurityLevel(MediaDrm crypto) {
		try {
	
			return crypto.getPropertyString("securityLevel");
	
		} catch (Throwable t) {
		}
	
		return null;
	}
	
	/**
	 * Handles "str" as a plain property string and "bArr" as Base64 without line breaks, with ""
	 * when the array is null. Other types and any exception return null.
	 */
	private static String readDrmProperty(MediaDrm crypto, String property, String type) {
		try {
	
			if ("str".equals(type)) {
				return crypto.getPropertyString(property);
	
			} else if ("bArr".equals(type)) {
				byte[] array = crypto.getPropertyByteArray(property);
				if (array != null) {
					return Base64.encodeToString(array, Base64.NO_WRAP);
				}
	
				return "";
			}
		} catch (Throwable t) {
		}
	
		return null;
	}
	
	/**
	 * Lists the non-empty engine ids and returns an empty array on any failure. The client is
	 * closed with close on API 24 and up, released on API 16 to 23, and left as is below 16.
	 */
	public static JSONArray getDrmEngines(final Context context) {
		JSONArray drmEngines = new JSONArray();
	
		DrmManagerClient client = null;
	
		try {
			client = new DrmManagerClient(context);
	
			String[] ids = client.getAvailableDrmEngines();
			if (!NetworkUtils.isEmpty(ids)) {
				for (final String id : ids) {
					if (!TextUtils.isEmpty(id)) {
						drmEngines.put(id);
					}
				}
			}
	
		} catch (Throwable t) {
		} finally {
			if (client != null) {
	
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					client.close();
	
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					client.release();
				}
			}
		}
	
		return drmEngines;
	}
	
	public static JSONObject collectDrmInfo() {
		JSONObject data = new JSONObject();
	
		try {
	
			PropertyQuery[] gDri = ConfigLookup.getProperties("dri");
			if (gDri == null) {
				// A missing "dri" section yields null; otherwise only configured schemes get a key
				// in the result.
				return null;
			}
	
			JSONObject eWV = ConfigUtils.findObject(gDri, "wV");
			JSONObject eCK = ConfigUtils.findObject(gDri, "cK");
			JSONObject ePR = ConfigUtils.findObject(gDri, "pR");
	
			JSONObject wV = null;
			if (eWV != null) {
				wV = collectDrmScheme(eWV, WIDEVINE_UUID, Build.VERSION_CODES.JELLY_BEAN_MR2);
			}
	
			JSONObject cK = null;
			if (eCK != null) {
				cK = collectDrmScheme(eCK, CLEARKEY_UUID, Build.VERSION_CODES.LOLLIPOP);
			}
	
			JSONObject pR = null;
			if (ePR != null) {
				pR = collectDrmScheme(ePR, PLAYREADY_UUID, Build.VERSION_CODES.JELLY_BEAN_MR2);
			}
	
			try {
				if (wV != null) {
					data.put("wV", wV);
				}
	
				if (cK != null) {
					data.put("cK", cK);
				}
	
				if (pR != null) {
					data.put("pR", pR);
				}
	
			} catch (JSONException ignored) {
			}
	
		} catch (Throwable ignored) {
		}
	
		return data;
	}
	
	/**
	 * Returns an object holding the scheme's properties and metrics, or {"error":"not supported"}
	 * when the API level is below minSdk or the UUID is unsupported. When neither props nor
	 * metrics is requested, it returns an empty object without opening a session.
	 */
	@SuppressLint({"NewApi", "WrongConstant"})
	private static JSONObject collectDrmScheme(final JSONObject scheme, final UUID uid, int minSdk) {
		JSONObject data = new JSONObject();
		String error = null;
	
		try {
	
			if (Build.VERSION.SDK_INT >= minSdk && MediaDrm.isCryptoSchemeSupported(uid)) {
				JSONArray props = scheme.optJSONArray("props");
				JSONArray metrics = scheme.optJSONArray("metrics");
				JSONArray securityLevels = scheme.optJSONArray("securityLevels");
	
				if (NetworkUtils.isEmpty(props) && NetworkUtils.isEmpty(metrics)) {
					// nothing requested for this scheme
				} else {
	
					MediaDrm crypto = null;
	
					// For the "wV" UUID with security levels listed, each level gets a fresh
					// session, and levels that cannot be set are skipped. An exception stops the
					// loop and records the error.
					if (WIDEVINE_UUID.equals(uid) && !NetworkUtils.isEmpty(securityLevels)) {
						for (int n = 0, length = securityLevels.length(); n < length; n++) {
	
							try {
								String level = securityLevels.optString(n);
								if (NetworkUtils.isEmpty(level)) {
									continue;
								}
	
								crypto = new MediaDrm(uid);
								if (!setSecurityLevel(crypto, level)) {
									continue;
								}
	
								collectDrmProperties(crypto, props, metrics, data, level);
	
							} catch (final Throwable t) {
								error = t.toString();
								break;
	
							} finally {
	
								closeDrm(crypto);
							}
						}
	
						// Output from any level is returned at once, so the default-level pass
						// below runs only when the per-level loop produced nothing.
						if (!NetworkUtils.isEmpty(data)) {
	
							boolean cleanProps = scheme.optBoolean("cleanProps");
							// With cleanProps set, per-level maps whose values all agree are
							// replaced by that single value.
							if (cleanProps) {
								collapseUniformProps(data);
							}
	
							return data;
						}
					}
	
					// Runs once at the device's default level, with a null level, when the
					// per-level loop was skipped or yielded nothing without an error.
					if (error == null) {
						try {
	
							crypto = new MediaDrm(uid);
	
							collectDrmProperties(crypto, props, metrics, data, null);
	
						} catch (final Throwable t) {
							error = t.toString();
	
						} finally {
							closeDrm(crypto);
						}
					}
				}
	
			} else {
				error = "not supported";
			}
	
			if (error != null) {
				try {
	
					data.put("error", error);
	
				} catch (JSONException ex) {
	
				}
			}
	
		} catch (Throwable ignored) {
		}
	
		return data;
	}
	
	/**
	 * Properties are written straight into data. Metrics are merged into data's existing "metrics"
	 * object, so repeated per-level passes add to one object. Metric failures are swallowed.
	 */
	private static void collectDrmProperties(final MediaDrm crypto, final JSONArray props, final JSONArray metrics, final JSONObject data, final String level) {
	
		if (!NetworkUtils.isEmpty(props)) {
			readProperties(crypto, props, data, level);
		}
	
		if (!NetworkUtils.isEmpty(metrics) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
	
				PersistableBundle bundle = crypto.getMetrics();
				if (bundle != null) {
	
					JSONObject mJson = data.optJSONObject("metrics");
					if (mJson == null) {
						mJson = new JSONObject();
					}
	
					readProperties(bundle, metrics, mJson, level);
					data.put("metrics", mJson);
				}
	
			} catch (Throwable ignored) {
	
			}
		}
	}
	
	/**
	 * The source is either a MediaDrm (types "str" and "bArr") or a PersistableBundle (types
	 * "long" and "lArr"). Entries with an empty name, a mismatched type or a failing
	 * PropertyRules.isValid check are skipped, as are null values. PropertyRules.applyRule, given
	 * the level, decides how each value is stored.
	 */
	private static void readProperties(final Object source, final JSONArray query, final JSONObject data, final String level) {
		for (int i = 0, length = query.length(); i < length; i++) {
			JSONObject property = query.optJSONObject(i);
			if (property != null) {
	
				String key = property.optString("name");
				String type = property.optString("type");
	
				if (TextUtils.isEmpty(key) || !isSupportedType(source, type)) {
					continue;
				}
	
				if (!PropertyRules.isValid(property)) {
					continue;
				}
	
				Object value = null;
				if (source instanceof MediaDrm) {
					value = DrmInfo.readDrmProperty((MediaDrm) source, key, type);
	
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && source instanceof PersistableBundle) {
					value = DrmInfo.readBundleValue((PersistableBundle) source, key, type);
				}
	
				if (value == null) {
					continue;
				}
	
				PropertyRules.applyRule(key, value, type, level, property, data);
			}
		}
	}
	
	// Replaces a per-level property object by its single value when all levels report the same value.
	private static void collapseUniformProps(final JSONObject data) {
	
		for (final Iterator<String> keys = data.keys(); keys.hasNext(); ) {
			String key = keys.next();
	
			if (!"metrics".equals(key)) {
				JSONObject value = data.optJSONObject(key);
				// first is reset for each key, and null means no value has been seen yet. For
				// example, {"L1":"x","L3":"x"} collapses to "x", while {"L1":"x","L3":"y"} stays
				// as is. A non-object value or an empty object leaves first null and the key
				// untouched.
				Object first = null;
	
				if (value != null) {
					last:
					{
						for (final Iterator<String> objectKeys = value.keys(); objectKeys.hasNext(); ) {
							String objectKey = objectKeys.next();
							Object objectValue = value.opt(objectKey);
	
							if (first == null) {
								first = objectValue;
								continue;
							}
	
							if (!first.equals(objectValue)) {
								first = null;
								break last;
							}
						}
					}
				}
	
				if (first != null) {
					try {
						data.put(key, first);
	
					} catch (JSONException ignored) {
					}
				}
			}
		}
	}
	
	/**
	 * Returns false when the current level cannot be read, and true without writing when the level
	 * already matches. Otherwise it tries to set the level and returns false if that throws.
	 */
	private static boolean setSecurityLevel(MediaDrm crypto, final String level) {
		final String currentLevel = getSecurityLevel(crypto);
		if (currentLevel == null) {
			return false;
		} else if (level.equals(currentLevel)) {
			return true;
		}
	
		try {
	
			crypto.setPropertyString("securityLevel", level);
			return true;
	
		} catch (Throwable t) {
			return false;
		}
	}
	
	/**
	 * Pairs each source kind with its readable types. Bundles count only on API 28 and up, and any
	 * other source gives false.
	 */
	private static boolean isSupportedType(final Object source, final String type) {
		if (source instanceof MediaDrm) {
			return "str".equals(type) || "bArr".equals(type);
	
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && source instanceof PersistableBundle) {
			return "long".equals(type) || "lArr".equals(type);
		}
	
		return false;
	}

	/**
	 * Returns the Base64 "deviceUniqueId" of the "wV" UUID scheme on API 18 and up when that
	 * scheme is supported, and null otherwise or on failure.
	 */
	public static String getDeviceUniqueId() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && MediaDrm.isCryptoSchemeSupported(WIDEVINE_UUID)) {

			MediaDrm crypto = null;
			try {
				crypto = new MediaDrm(WIDEVINE_UUID);

				return DrmInfo.readDrmProperty(crypto, "deviceUniqueId", "bArr");

			} catch (Throwable ignored) {
			} finally {
				closeDrm(crypto);
			}
		}

		return null;
	}
	
	/**
	 * A null session is ignored. Otherwise the session is closed on API 28 and up and released
	 * below that.
	 */
	private static void closeDrm(MediaDrm crypto) {
		if (crypto != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
	
				crypto.close();
	
			} else {
				crypto.release();
			}
		}
	}
}
