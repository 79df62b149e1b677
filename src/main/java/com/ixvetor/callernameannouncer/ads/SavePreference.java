package com.ixvetor.callernameannouncer.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private "SaveId" preferences file. It holds the last download request and the rating
 * flag, and every save commits synchronously.
 */
public class SavePreference {

	Context _context;
	private static final String PREF_NAME = "SaveId";// shared preferences file
														// name
	public  static final String KEY_NAME_ID = "id1";
	
	public  static final String KEY_NAME_URL = "url";
	public  static final String KEY_NAME_RECEIVERPATH = "receiver_path";
	public  static final String KEY_NAME_APPNAME = "appname";
	public  static final String KEY_NAME_APPPKG = "apppkg";
	public  static final String KEY_NAME_REQUEST = "rating_request";
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	int PRIVATE_MODE = Context.MODE_PRIVATE;
	

	public SavePreference(Context context) {
		
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();

	}

	public void saveId(long id) {
		editor.putLong(KEY_NAME_ID, id);
		editor.commit();

	}
	public void saveUrl(String url) {
		editor.putString(KEY_NAME_URL, url);
		editor.commit();

	}
	public String GetSavedUrl() {
		// Missing strings come back as "" rather than null, so callers can call equals on the
		// result.
		return pref.getString(KEY_NAME_URL, "");
	}
	public void saveReceiverPath(String path) {
		editor.putString(KEY_NAME_RECEIVERPATH, path);
		editor.commit();
	}
	public String GetReceiverPath() {
		return pref.getString(KEY_NAME_RECEIVERPATH, "");
	}


	public long GetSavedId() {

		
		// -2 is returned when no id has been saved yet.
		return pref.getLong(KEY_NAME_ID, -2);
	}
	public void saveAppName(String appname) {
		editor.putString(KEY_NAME_APPNAME, appname);
		editor.commit();

	}
	public String GetSavedAppName() {
		return pref.getString(KEY_NAME_APPNAME, "");
	}
	public void savePkgName(String packagaName) {
		editor.putString(KEY_NAME_APPPKG, packagaName);
		editor.commit();

	}
	public String GetPkgName() {
		return pref.getString(KEY_NAME_APPPKG, "");
	}
	

	public boolean getRatingRequest() {
		// Returns true until SaveRatingRequest stores a value.
		return pref.getBoolean(KEY_NAME_REQUEST, true);

	}
	public void SaveRatingRequest(boolean rating_req) {
		editor.putBoolean(KEY_NAME_REQUEST, rating_req);
		editor.commit();
	
	}

}
