/*
 * A singleton that reads device and build facts and keeps bookkeeping for the zip resources and
 * the online config in the default SharedPreferences. getInstance must run first: it sets the
 * static mContext and prefs, which the static methods IsInstalledPkg, readMetaDataFromApplication
 * and getRecordedUmengCfg depend on. The recorded zip file names tie haveLoseRecordedFile and
 * removeAllRecordedFiles to the app's files directory.
 */
package com.dorrafen.adlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

public class DevConfigInfo {

	/**
	 * Static, and set only by the constructor, so the instance methods and getRecordedUmengCfg
	 * share the same store.
	 */
	protected static SharedPreferences prefs = null;		//SharedPreferences 是Android平台上一个轻量级的存储类，主要是保存一些常用的配置比如一些认证信息，状态信息等。
	protected int firmwareVersion = 0;	//固件版本
	protected String mUdid = null;		//标识符
	boolean mIsGooglePlayInstalled = false;
	/**
	 * Static and set by the constructor; without it, IsInstalledPkg returns false and
	 * readMetaDataFromApplication returns null.
	 */
	static Context mContext = null;

	static DevConfigInfo mDevConfigInfo;

	private DevConfigInfo(){

	}

	private DevConfigInfo(Context context) {
		mContext = context;
		// mContext must be set before this call, or IsInstalledPkg would return false; the result
		// is taken once and cached in the field.
		checkGooglePlayInstalled();
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

		try {
		    firmwareVersion = Build.VERSION.SDK_INT;
		} catch (Exception e) {
		    firmwareVersion = 0;
		}		
	}

	public boolean IsGooglePlayInstalled(){
		return mIsGooglePlayInstalled;
	}

	public static boolean IsInstalledPkg(String pkgName){
		if(mContext == null){
			return false;
		}else{
			return UtilHelper.isInstalledPkg(mContext, pkgName);
		}
	}

	/**
	 * The first caller's context is kept; later contexts are ignored.
	 */
	public static DevConfigInfo getInstance(Context context){
		if(mDevConfigInfo == null){
			mDevConfigInfo = new DevConfigInfo(context);
		}
		return mDevConfigInfo;
	}
	
	
	public static String getClientModel() {
		return Build.MODEL;
	}
	
	public String getClientDevice() {
		StringBuilder info = new StringBuilder(String.valueOf(Build.MODEL))
				.append(" - ").append(Build.PRODUCT);

		return info.toString();
	}
	
	public String getClientDeviceBuild() {
		return Build.FINGERPRINT;
	}
	
	public static int getClientDeviceSystemVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	public String getClientDeviceReleaseVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public int getClientDeviceSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public String getZipVersion() {
		// Returns "0.0" when no version has been stored.
		return prefs.getString("ZipVersion", "0.0");
	}

	public void setZipVersion(String version) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("ZipVersion", version);
		edit.commit();
	}

	public void recordZipSubFileName(String fileNames){
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("ZipSubFileNames", fileNames);
		edit.commit();
	}

	public String getRecordedZipSubFileName(){
		return prefs.getString("ZipSubFileNames", "");
	}
	
	public static String getLocalCountry() {
		// Example: locale en_US gives "EN_US"; a locale without a country gives just the language,
		// such as "EN".
		return ("" + Locale.getDefault()).toUpperCase();
	}

	public static boolean isLanguageCN() {
		// Locale.CHINA prints as zh_CN, so only a default locale of exactly ZH_CN matches; ZH or
		// ZH_TW do not.
		return getLocalCountry().equalsIgnoreCase(("" + Locale.CHINA).toUpperCase());
	}


	private void checkGooglePlayInstalled() {
		mIsGooglePlayInstalled = IsInstalledPkg("com.android.vending");
	}

	public boolean haveLoseRecordedFile(){
		String values = getRecordedZipSubFileName();
		if(values != null){
			// Recorded names are joined with ',', as ResourcesHelper.decompress returns them. The
			// method returns true at the first one missing from the files directory.
			String[] fileNames = values.split(",");
			for(String filename : fileNames){
				try {
					File file = new File(mContext.getFilesDir(), filename);
					if (!file.exists()) {
						return true;
					}
				} catch (Exception e) {
				}
			}
		}else{
			return true;
		}
		return  false;
	}

	public void removeAllRecordedFiles(){
		String values = getRecordedZipSubFileName();
		// A null or empty record deletes nothing; the recorded list itself is never cleared here.
		if(values == null || values.length() == 0){
			return;
		}

		String[] fileNames = values.split(",");
		for(String filename : fileNames){
			try {
				File file = new File(mContext.getFilesDir(), filename);
				if (file.exists()) {
					// The result of delete is ignored, so a file that cannot be removed goes
					// unreported.
					file.delete();
				}

			} catch (Exception e) {
			}
		}
	}

	public static String readMetaDataFromApplication(String key){
		String ret = null;
		// Returns null without a context or meta-data, or when the package lookup fails.
		if(mContext != null){
			try {
				ApplicationInfo applicationInfo = mContext.getPackageManager()
						.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
				if (applicationInfo.metaData != null) {
					ret = applicationInfo.metaData.getString(key);
				}
			}catch (PackageManager.NameNotFoundException ex){
			}
		}


		return ret;
	}

	public void recordUmengAllConfig(String content){
		if(content == null || TextUtils.isEmpty(content)){
			return;
		}

		SharedPreferences.Editor edit = prefs.edit();
		// The config is stored trimmed; null or empty content leaves the previous value in place.
		edit.putString("AllUmengCfg", content.trim());
		edit.commit();
	}

	public static String getRecordedUmengCfg(){
		// Static, but it needs prefs, which only the constructor sets.
		return  prefs.getString("AllUmengCfg", "");
	}

	
	
	

}
