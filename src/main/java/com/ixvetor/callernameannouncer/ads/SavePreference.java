package com.ixvetor.callernameannouncer.ads;

import android.content.Context;
import android.content.SharedPreferences;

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
	int PRIVATE_MODE = 0;
	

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
		String savedUrl = pref.getString(KEY_NAME_URL, "");
		return savedUrl;
	}
	public void saveReceiverPath(String path) {
		editor.putString(KEY_NAME_RECEIVERPATH, path);
		editor.commit();
	}
	public String GetReceiverPath() {
		String receiver_path = pref.getString(KEY_NAME_RECEIVERPATH, "");
		return receiver_path;
	}


	public long GetSavedId() {

		
		long referrerval = pref.getLong(KEY_NAME_ID, -2);

		return referrerval;
	}
	public void saveAppName(String appname) {
		editor.putString(KEY_NAME_APPNAME, appname);
		editor.commit();

	}
	public String GetSavedAppName() {
		String getappname = pref.getString(KEY_NAME_APPNAME, "");
		return getappname;
	}
	public void savePkgName(String packagaName) {
		editor.putString(KEY_NAME_APPPKG, packagaName);
		editor.commit();

	}
	public String GetPkgName() {
		String getpkgname = pref.getString(KEY_NAME_APPPKG, "");
		return getpkgname;
	}
	

	public boolean getRatingRequest() {
		boolean saveReq = pref.getBoolean(KEY_NAME_REQUEST, true);
		return saveReq;

	}
	public void SaveRatingRequest(boolean rating_req) {
		editor.putBoolean(KEY_NAME_REQUEST, rating_req);
		editor.commit();
	
	}

}
