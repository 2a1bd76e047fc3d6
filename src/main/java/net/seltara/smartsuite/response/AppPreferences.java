/*
 * Keeps per-user settings in a SharedPreferences file named after the username, while the username
 * itself lives in the default preferences along with the domain, password and free-user and
 * save-password flags. Every per-user read or write goes through getPrefs or getEditor, which fail
 * with PreferenceException while no username is stored, so setUsername has to run first. Mode,
 * token, additional token and password pass through AesCipher with the username and the device
 * ANDROID_ID, and they are read back with whatever pair is current at read time. clearSession
 * drops only the session keys, while clearAll also wipes the database and forgets the username and
 * domain name.
 */
package net.seltara.smartsuite.response;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.Date;

import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.crypto.AesCipher;
import net.seltara.smartsuite.exceptions.PreferenceException;
import net.seltara.smartsuite.input.HazardFlags;
import net.seltara.smartsuite.rating.AppMode;

public class AppPreferences {
	/**
	 * The file name comes from the stored username; with none stored this throws before any file
	 * is opened, and unlike getPrefs the exception is declared.
	 */
	private static Editor getEditor(Context context) throws PreferenceException {
		String username = getUsername(context);
		if (username == null)
			throw new PreferenceException("Preferences cleaned");
		return context.getSharedPreferences(username, Context.MODE_PRIVATE).edit();
	}
	
	// Throws PreferenceException undeclared when no user is stored
	public static SharedPreferences getPrefs(Context context) {
		// The catch exists only to rethrow through sneakyThrow, so getBooleanPref, getToken and
		// the other readers need no throws clause yet still fail when no username is stored.
		try { 
			String username = getUsername(context);
			if (username == null)
				throw new PreferenceException("Preferences cleaned");
			return context.getSharedPreferences(username, Context.MODE_PRIVATE); 
		} catch (final PreferenceException e) { throw AppPreferences.<RuntimeException>sneakyThrow(e); }
	}
	
	/**
	 * An absent key reads as false; a missing username still ends in PreferenceException from
	 * getPrefs.
	 */
	public static boolean getBooleanPref(Context context, String name) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean(name, false);
	}

	/**
	 * commit writes synchronously, so a get that follows in the same process sees the new value.
	 */
	public static void setBooleanPref(Context context, String name, boolean value) throws PreferenceException {
		Editor ed = getEditor(context);
		ed.putBoolean(name, value);
		ed.commit();
	}
	
	/**
	 * An absent key reads as 0, which getLocalVersion and getLastSyncDate then box into a non-null
	 * Long.
	 */
	public static long getLongPref(Context context, String name) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getLong(name, 0);
	}

	public static void setLongPref(Context context, String name, long value) throws PreferenceException {
		Editor ed = getEditor(context);
		ed.putLong(name, value);
		ed.commit();
	}
	
	public static void setStringPref(Context context, String name, String value) throws PreferenceException {
		Editor ed = getEditor(context);
		ed.putString(name, value);
		ed.commit();
	}

	/**
	 * A null mode removes the key, so getMode returns null afterwards; otherwise the constant name
	 * is encrypted with the username and ANDROID_ID.
	 */
	public static void setMode(Context context, AppMode mode) throws PreferenceException {
		if (mode == null) {
			getEditor(context).remove("MODE").commit();
		} else {
			Editor editor = getEditor(context);
			String uniqueKey = AppPreferences.getAndroidId(context);
			String storeText = AesCipher.encrypt(mode.toString(), AppPreferences.getUsername(context), uniqueKey);
			editor.putString("MODE", storeText);
			editor.commit();
		}
	}
	
	public static AppMode getMode(Context context) {
		try {
			SharedPreferences prefs = getPrefs(context);
			String storeText = prefs.getString("MODE", null);
			if (storeText != null) {
				String uniqueKey = AppPreferences.getAndroidId(context);
				String text = AesCipher.decrypt(storeText, AppPreferences.getUsername(context), uniqueKey);
				// valueOf needs the exact constant name, such as "Cobra"; text naming no constant
				// throws IllegalArgumentException, which the catch below rethrows.
				return AppMode.valueOf(text);
				
			}
		} catch (Exception ex) {
			// Only a missing username is turned into a null result; decrypt failures and valueOf
			// rejections propagate unchecked.
			if (!(ex instanceof PreferenceException))
				throw AppPreferences.<RuntimeException>sneakyThrow(ex);
		}
		return null;
	}

	/**
	 * Token and expiry go into one commit, so getToken sees both or neither; a null expireDate
	 * throws at getTime before anything is written.
	 */
	public static void setToken(Context context, String token, Date expireDate) throws PreferenceException {
		String uniqueKey2 = AppPreferences.getAndroidId(context);
		String storeText = AesCipher.encrypt(token, AppPreferences.getUsername(context), uniqueKey2);
		Editor editor = getEditor(context);
		editor.putString("TOKEN", storeText);
		long time = expireDate.getTime();
		editor.putLong("EXPIRE_DATE", time);
		editor.commit();
	}
	
	public static String getToken(Context context) {
		SharedPreferences prefs = getPrefs(context);
		// An EXPIRE_DATE of 0 means no session, so null is returned without reading TOKEN.
		long expireLong = prefs.getLong("EXPIRE_DATE", 0);
		if (expireLong != 0) {
			Date expireDate = new Date(expireLong);
			Date now = new Date();
			// The check is strict: with an expiry of 1000 ms and a current time of 1000 ms the
			// token counts as expired, both keys are removed and null is returned.
			if (now.before(expireDate)) {
				String storeText = prefs.getString("TOKEN", null);
				String uniqueKey2 = AppPreferences.getAndroidId(context);
				return AesCipher.decrypt(storeText, AppPreferences.getUsername(context), uniqueKey2);
			} else {
				prefs.edit().remove("TOKEN").remove("EXPIRE_DATE").commit();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * The long is stored as its decimal text, encrypted, and getAdditionalToken turns it back with
	 * Long.parseLong.
	 */
	public static void setAdditionalToken(Context context, long token) throws PreferenceException {
		String username = AppPreferences.getUsername(context);
		String androidId = AppPreferences.getAndroidId(context);
		String text = AesCipher.encrypt(String.valueOf(token), username, androidId);
		setStringPref(context, "TOKEN_ADDITIONAL", text);
	}

	/**
	 * Returns null when nothing is stored or when decrypt gives null; otherwise the parsed long is
	 * wrapped in HazardFlags.
	 */
	public static HazardFlags getAdditionalToken(Context context) {
		SharedPreferences prefs = getPrefs(context);
		String storeText = prefs.getString("TOKEN_ADDITIONAL", null);
		if (storeText != null) {
			String username = AppPreferences.getUsername(context);
			String androidId = AppPreferences.getAndroidId(context);
			String text = AesCipher.decrypt(storeText, username, androidId);
			if (text != null) {
				return new HazardFlags(Long.parseLong(text));
			}
		}
		return null;
	}

	public static void clearLocalVersion(Context context) throws PreferenceException {
		getEditor(context).remove("LOCAL_VERSION").commit();
	}
	
	/**
	 * Removes the session keys and MODE from the user's file, then MODE from the default file too,
	 * leaving the username, password and LOCAL_VERSION in place.
	 */
	public static void clearSession(Context context) throws PreferenceException {
		Editor ed = getEditor(context);
		ed.remove("EXPIRE_DATE");
		ed.remove("TOKEN");
		ed.remove("TOKEN_ADDITIONAL");
		ed.remove("MODE");
		ed.commit();
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove("MODE").commit();
	}
	
	/**
	 * Never null, since a missing key reads as 0 and is boxed.
	 */
	public static Long getLocalVersion(Context context) {
		return getLongPref(context, "LOCAL_VERSION");
	}

	/**
	 * The Long is unboxed, so passing null throws NullPointerException.
	 */
	public static void setLocalVersion(Context context, Long localVersion) throws PreferenceException {
		setLongPref(context, "LOCAL_VERSION", localVersion);
	}
	
	public static boolean getOwnFlag(Context context) {
		return getBooleanPref(context, "OwnFlag");
	}

	public static void setOwnFlag(Context context, boolean flag) throws PreferenceException {
		setBooleanPref(context, "OwnFlag", flag);
	}

	/**
	 * The per-user file is cleared while USERNAME still names it, since removing USERNAME first
	 * would make getEditor throw; with no username stored, the database is still cleared but the
	 * default keys are left as they are.
	 */
	public static void clearAll(Context context) {
		ChemDatabase database = ChemDatabase.getInstance(context);
		try {
			database.clearAll();
			getEditor(context).clear().commit();
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove("USERNAME").commit();
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove("PREFERENCE_DOMAIN_NAME").commit();
		} catch (PreferenceException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * This flag and the save-password, password, domain and username entries live in the default
	 * file, so they survive clearSession and can be read without a username.
	 */
	public static void setFreeUser(Context context, boolean isFreeUser) {
		Editor freeUserFlagEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		freeUserFlagEditor.putBoolean("isFreeUser", isFreeUser);
		freeUserFlagEditor.commit();
	}
	
	public static boolean isFreeUser(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isFreeUser", false);
	}
	
	public static void setSavePass(Context context, boolean save) {
		Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.putBoolean("SAVE_PASS", save);
		ed.commit();
	}
	
	/**
	 * Defaults to true when it was never set.
	 */
	public static boolean getSavePass(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SAVE_PASS", true);
	}
	
	public static void setPassword(Context context, String password) {
		Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Stored encrypted, as the token is.
		ed.putString("PASSWORD", AesCipher.encrypt(password, getUsername(context), getAndroidId(context)));
		ed.commit();
	}
	
	/**
	 * Decrypts with the username and ANDROID_ID current at read time, so it depends on the
	 * username that was stored when setPassword ran.
	 */
	public static String getPassword(Context context) {
		String storeText = PreferenceManager.getDefaultSharedPreferences(context).getString("PASSWORD", null);
		return AesCipher.decrypt(storeText, getUsername(context), getAndroidId(context));
	}
	
	public static String getDomainName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCE_DOMAIN_NAME", null);
	}
	
	public static void setDomainName(Context context, String domain) {
		Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.putString("PREFERENCE_DOMAIN_NAME", domain);
		ed.commit();
	}
	
	/**
	 * Defaults to 0 until setUsername has stored a domain id.
	 */
	public static int getDomainId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("PREFERENCE_DOMAIN_ID", 0);
	}
	
	/**
	 * Storing the same username again leaves the domain id and LOCAL_VERSION untouched; a null
	 * username throws NullPointerException at equals.
	 */
	public static void setUsername(Context context, String username, int domainId) {
		if (!username.equals(getUsername(context))) {
			// Runs before USERNAME changes, so it removes LOCAL_VERSION from the previous user's
			// file; when there is no previous user, the PreferenceException is ignored.
			try { clearLocalVersion(context); } 
			catch (PreferenceException ex) { }
			Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
			ed.putString("USERNAME", username);
			ed.putInt("PREFERENCE_DOMAIN_ID", domainId);
			ed.commit();
		}
	}
	
	public static String getUsername(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("USERNAME", null);
	}
	
	/**
	 * Read fresh on each call, it is the second key argument to every AesCipher call in this
	 * class.
	 */
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Like getLocalVersion, it returns 0 boxed when the key was never set.
	 */
	public static Long getLastSyncDate(Context context) {
		return AppPreferences.getLongPref(context, "LAST_SYNC_DATE");
	}

	public static void setLastSyncDate(Context context, Long lastSyncDate) throws PreferenceException {
		setLongPref(context, "LAST_SYNC_DATE", lastSyncDate);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so the compiler accepts the throw
		// without a throws clause, while the erased cast lets the original checked exception
		// propagate unchanged; the return type only lets callers write throw.
		throw (T) thrown;
	}
}
