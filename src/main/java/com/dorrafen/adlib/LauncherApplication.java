/*
 * Application class that owns the HtnAd instance and exposes its ad and app data to the rest of
 * the library through a static reference. At start it parses the cached files only when the local
 * version matches the server's. Whenever online parameters arrive with a mismatched version, it
 * schedules a fresh download.
 */
package com.dorrafen.adlib;

import android.app.Application;
import android.util.Log;

import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LauncherApplication extends Application{

    private HtnAd mHtnAd;
	/**
	 * Set in onCreate and null before that; getApplication only logs the null case.
	 */
	static LauncherApplication mApplication;
    public static Map<String, Boolean> mQueueImgCacheMap = new HashMap<>();
	
	/**
	 * Resets the shared static flags to false and the image cache map to empty each time the
	 * application object is built.
	 */
	public LauncherApplication() {
	    mQueueImgCacheMap = new HashMap<>();
        ConfigData.isLoadComplete = false;	
        ConfigData.isInitComplete = false;	
        ConfigData.isShowing_banner = false;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		
		mApplication = this;
		
		mHtnAd = new HtnAd(this);
        UtilHelper.updateDebugMode(this);
		
        UtilHelper.checkLocalInstalledFb(this);
        
        //解析本地json
        if(UtilHelper.isLocalMatchedServiceVersion(this)){
            mHtnAd.initFromLocal();
        }
	

        //在线参数监听器
        OnlineConfigAgent.getInstance().setOnlineConfigListener(new UmengOnlineConfigureListener() {
            @Override
            public void onDataReceived(JSONObject data) {
                if (data == null) {
                    Log.e("LauncherApp", "online config listener callback json obj is null!");
                    return;
                }
                UtilHelper.updateDebugMode(mApplication);
                UtilHelper.initUmeng(mApplication);
                // A mismatch replaces any queued local parse with a download job.
                boolean ret = UtilHelper.isLocalMatchedServiceVersion(LauncherApplication.this);
                Log.d("LauncherApp", "online config listener callback matched="+ret);
                if(!ret){
                    mHtnAd.StartInitService();
                }
            }
        });
	}
	

	
	@Override
	public void onTerminate() {
		super.onTerminate();
		mHtnAd.onTerminate();
		UtilHelper.onTerminate();
	}
	
	public Map<String, List<AppData>> getAppData() {
		return mHtnAd.getGameMoreDataMap();
	}
	
    public List<String> getAppCategoryNameList(){
        return mHtnAd.getCategoryKeys();
    }
    
    public List<AppData> getAllAppDataList(){
        return mHtnAd.getAllAppDatas();
    }
    
    
    public void startDownloadPrepareImg(){

        mHtnAd.startDownloadUnselectImg();
    }
	
	public static LauncherApplication getApplication() {
		if (mApplication == null) {
		    DebugUtil.Log(" application uninit !", "SDK");
		}
		return mApplication;
	}

	public AppData getAppData(String pkgName) {
		return mHtnAd.getAppDataByPkg(pkgName);
	}

	public SplashItem getSelectedSplashItem() {
		return mHtnAd.getCurrentSplashItem();
	}
	
	public void randomSplashItem(boolean isExistImg){
	    try {
	        mHtnAd.generateRandomSplash(isExistImg);
        } catch (Exception e) {
            Log.e("LauncherApp", "random splash item error!" + e);
        }
	}
	
	/**
	 * Spins without sleeping until the selected image is downloaded or maxWaitTime milliseconds
	 * pass, blocking the calling thread. When no http image was selected, the flag may never rise,
	 * so the loop runs until the timeout.
	 */
	public void waitHandleZipDirFinish(int maxWaitTime){
	    long start = System.currentTimeMillis();
        while (!mHtnAd.selectedItemImgDownloaded()) {
            if (System.currentTimeMillis() - start > maxWaitTime) {
                DebugUtil.Log("wait handle zip dir finish timeout!",DebugUtil.TAG_ZIP);
                break;
            }
        }
	}
}
