/*
 * Loads splash-ad and game-list configuration for the application and picks one splash ad by
 * weight. Work arrives as two message kinds on a private HandlerThread. One kind parses the JSON
 * files that are already unpacked. The other downloads and unpacks a fresh zip named by server
 * parameters, then parses it. Parsing fills the shared ad list, resolves each ad's own JSON,
 * filters and sorts the list, and loads the category-to-apps map. It then selects a splash item,
 * fetches its image synchronously when that image has an http URL, and queues the remaining
 * images, while callers on other threads read the results through the getters.
 */
package com.dorrafen.adlib;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class HtnAd {
    /**
     * Message codes handled by mCallback; each stands for a whole job, and the enqueue methods
     * keep at most one of each queued.
     */
    private static final int PARSE_CONFIG_MSG = 1;
    private static final int  INIT_SERVICE_CFG_MSG =2;
	/**
	 * Name of the main config file in the app's files directory; whether it exists after unpacking
	 * decides if a downloaded zip is accepted.
	 */
	public static final String SPLASH_CONFIG_NAME = "SplashConfig.json";
	private LauncherApplication mApp;
	private DevConfigInfo mDevInfo;
	private List<AdvItem> mAdvItemList;
	private Map<String,List<AppData>> mCategoryAppMap;
    /**
     * Result of generateRandomSplash; reset to null at the start of every pick and left null when
     * a pick fails.
     */
    private SplashItem mSelectedSplashItem = null;
    HandlerThread mWorkThread;
    Handler mWorkHandler;
    /**
     * Raised after the selected image is fetched in startParseZipDir and polled by
     * LauncherApplication.waitHandleZipDirFinish. It is left untouched when the selected item has
     * no http URL.
     */
    boolean mIsDownLoadSelectedImg=false;
    public HtnAd(LauncherApplication app) {
        this.mApp = app;
        mDevInfo = DevConfigInfo.getInstance(app);
        // The list is filled on the worker thread and read from callers on other threads; the
        // wrapper locks single calls, but iteration is not locked.
        mAdvItemList = Collections.synchronizedList(new ArrayList<AdvItem>());
        mCategoryAppMap = new LinkedHashMap<>();
        File dir = new File(UtilHelper.IMG_CACHE_PATH);
        if (!dir.exists()) {
            boolean flag = dir.mkdirs();
            if (!flag) {
                DebugUtil.Log("url IMG_CACHE_PATH of local path dir create fail!", DebugUtil.TAG_ZIP);
            }
        }
        // mCallback is a field initializer, so it is already set when the handler is built here;
        // every queued job runs one after another on this single thread.
        mWorkThread = new HandlerThread("ImportantThread");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper(), mCallback);
    }
    
    /**
     * Parses the cached files if every recorded unpacked file is still present; otherwise it
     * deletes the recorded files and schedules a fresh download instead.
     */
    public void initFromLocal(){
        DebugUtil.Log("init form local !", DebugUtil.TAG_ZIP);
        UtilHelper.initUmeng(mApp);
        boolean haveLoseFiles = mDevInfo.haveLoseRecordedFile();
        if (haveLoseFiles) {
            mDevInfo.removeAllRecordedFiles();
            StartInitService();
        } else {
            startParseCfg();
        }
    }
    
    Handler.Callback mCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            
            switch (msg.what) {
                case PARSE_CONFIG_MSG:
                    startParseZipDir(SPLASH_CONFIG_NAME);
                    break;
                case INIT_SERVICE_CFG_MSG:
                    initFromService();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler.
            return false;
        }
    };
    
    public void startParseCfg() {
        // Drops a parse that is still queued, so repeated calls collapse into one run.
        if (mWorkHandler.hasMessages(PARSE_CONFIG_MSG)) {
            mWorkHandler.removeMessages(PARSE_CONFIG_MSG);
        }
        mWorkHandler.sendEmptyMessage(PARSE_CONFIG_MSG);
    }
    
    public void StartInitService() {
        // A download supersedes any queued local parse, because initFromService ends with its own
        // parse of the new files.
        if (mWorkHandler.hasMessages(PARSE_CONFIG_MSG)) {
            mWorkHandler.removeMessages(PARSE_CONFIG_MSG);
        }
        if (mWorkHandler.hasMessages(INIT_SERVICE_CFG_MSG)) {
            mWorkHandler.removeMessages(INIT_SERVICE_CFG_MSG);
        }
        mWorkHandler.sendEmptyMessage(INIT_SERVICE_CFG_MSG);
    }
    
    public void initFromService() {
        // Reads the keys "zip" (the download URL) and "version"; when no parameters come back at
        // all, nothing happens.
        Map<String, String> zipUrlParams = UtilHelper.getServerParam(mApp);
        if (zipUrlParams == null || zipUrlParams.size() == 0) {
            DebugUtil.Log("auto down zip fail,it can't to get server params!", DebugUtil.TAG_ZIP);
            return;
        }
        DebugUtil.Log("start init from service======>START", DebugUtil.TAG_ZIP);
        String url = zipUrlParams.get("zip");
        String version = zipUrlParams.get("version");
        // With no zip URL only the Umeng init runs, and the cached files stay as they are.
        if (TextUtils.isEmpty(url)) {
            DebugUtil.Log("zip url is empty so need to init umeng params",DebugUtil.TAG_ZIP);
            UtilHelper.initUmeng(mApp);
        } else {
            try {
                String returnName = "zipdata.zip";
                // The archive is then read from the app's private files as zipdata.zip through
                // getFileStreamPath. A failed download returns before any cached file is touched.
                boolean downSuccess = DownloadHelper.getInstance(mApp).downloadResources(url,null);
                if(!downSuccess){
                    returnName = null;
                }
                
                if (TextUtils.isEmpty(returnName)) {
                    DebugUtil.Log("from zip url dowload fail,url is " + url,DebugUtil.TAG_ZIP);
                    return;
                }
                File zipFile = mApp.getFileStreamPath(returnName);
                // Old unpacked files are removed only when the archive has content, so an empty
                // download does not wipe them before decompress runs.
                if (zipFile.length() > 0) {
                    DebugUtil.Log("dowload zip file successed, now need delete before old decompress files.",DebugUtil.TAG_ZIP);
                    mDevInfo.removeAllRecordedFiles();
                }
                String zipSubName = ResourcesHelper.decompress(zipFile, mApp.getFilesDir());
                zipFile.delete();
                File mainCfgFile = new File(mApp.getFilesDir(), SPLASH_CONFIG_NAME);
                // The version and the unpacked names are recorded only if the main config came out
                // of the archive; otherwise the recorded version stays unchanged.
                if (mainCfgFile.exists()) {
                    mDevInfo.setZipVersion(version);
                    mDevInfo.recordZipSubFileName(zipSubName);
                    startParseZipDir(SPLASH_CONFIG_NAME);
                } else {
                    DebugUtil.Log("config json file not found, now need init umeng params.",DebugUtil.TAG_ZIP);
                    UtilHelper.initUmeng(mApp);
                }
            }catch (Exception e) {
                UtilHelper.initUmeng(mApp);
            }
            DebugUtil.Log("start init from service======>END", DebugUtil.TAG_ZIP);
        }
    }
    
    public SplashItem getCurrentSplashItem() {
		return mSelectedSplashItem;
	}

	/**
	 * Picks one splash item by weight from the ad list. When isExistImg is true, it picks only
	 * from ads whose image file is already cached. Without that filter the shared list is read in
	 * place; with it, a pruned copy is used and the shared list is not changed. The weights array
	 * holds running totals: weights 3, 5 and 2 give 3, 8 and 10, and the draw falls in [0, 10). A
	 * total of zero makes nextInt throw IllegalArgumentException, which leaves the field null and
	 * reaches the caller.
	 */
	public void generateRandomSplash(boolean isExistImg) throws Exception{
		mSelectedSplashItem = null;
        if (mAdvItemList == null || mAdvItemList.size()==0) {
            DebugUtil.Log("get random splash fail, adv item list invail!", DebugUtil.TAG_ZIP);
            return;
        } else {
            List<AdvItem> calculateAdvitems = mAdvItemList;
            if (isExistImg) {
                calculateAdvitems = new ArrayList<>(mAdvItemList);
                Iterator<AdvItem> advitems = calculateAdvitems.iterator();
                while (advitems.hasNext()) {
                    AdvItem advItem = advitems.next();
                    if(!UtilHelper.existFileByUrl(advItem.splashItem.imgUrl)){
                        advitems.remove();
                    }
                }
                if (calculateAdvitems.size() == 0) {
                    DebugUtil.Log("get random splash fail, adv item list download local icon file not found !", DebugUtil.TAG_ZIP);
                    return;
                }
            }
            int size = calculateAdvitems.size();
            int weights[] = new int[size];
            int weight = 0;
            for (int i = 0; i < size; i++) {
                weight += calculateAdvitems.get(i).weight;
                weights[i] = weight;
            }
            Random random = new Random();
            
            int id = random.nextInt(weight);
            // Item 0 owns [0, weights[0]) and item i+1 owns [weights[i], weights[i+1]). With
            // totals 3, 8, 10, id 4 lies in [3, 8) and picks the second item, while id 9 picks the
            // third.
            for (int i = 0; i < size; i++) {
                if (i == 0 && id < calculateAdvitems.get(i).weight) {
                    mSelectedSplashItem = calculateAdvitems.get(i).splashItem;
                    return;
                }
                if (i < (size - 1) && id >= weights[i] && id < weights[i + 1]) {
                    mSelectedSplashItem = calculateAdvitems.get(i + 1).splashItem;
                    return;
                }
            }
            // Reached only when no range matched the draw; this uniform pick is kept only if its
            // package is not "empty" and it has a tag.
            int idx = random.nextInt(size);
            SplashItem item = calculateAdvitems.get(idx).splashItem;
            if (!"empty".equals(item.pkgName) && item.tag != null) {
                mSelectedSplashItem = item;
            }
        }
    
	}
	
	/**
	 * Called from the parse message and from initFromService, both of which run on the worker
	 * thread.
	 */
	public void startParseZipDir(String fileName) {
	    DebugUtil.Log("start parse zip dir======>START", DebugUtil.TAG_ZIP);
	    String cfgData = UtilHelper.getJsonString(mApp, fileName);
	    // The parser receives the shared list, and the ad entries are read back from it below.
	    AdvItemJsonParser parse = new AdvItemJsonParser(mApp,cfgData, mAdvItemList);
		parse.parser();
		// The "launch" key of the op_ctrl online parameter overrides ConfigData.op_launch; other
		// keys are ignored here.
		String value = OnlineConfigAgent.getInstance().getConfigParams(mApp, OnLineParams.TypeToName(OnLineParams.Type.op_ctrl));
        Map<String, String> opParamMap = TextHelper.parseParams(value);
        if (opParamMap != null && opParamMap.size() > 0) {
            if(opParamMap.get("launch")!=null){
                ConfigData.op_launch = opParamMap.get("launch");
            }
        }
		for (int i = 0; i < mAdvItemList.size(); i++) {
		    // A failure for one ad only skips the splashItem assignment for that ad; the entry
		    // stays in the list for the later steps.
		    try {
	             AdvItem ad = mAdvItemList.get(i); 
	             if(ad !=null){
	                 String itemJsonData = UtilHelper.getJsonString(mApp, ad.name);
	                 SplashJsonParser sp = new SplashJsonParser(itemJsonData);
	                 sp.parser();
	                 ad.splashItem = sp.getItem();
	                 DebugUtil.Log("adv item config is " + ad.printf(),DebugUtil.TAG_SETTING);
	             }
	        } catch (Exception e) {
            }          
      	}
		// Sorting and the installed-package and country filters run before generateRandomSplash,
		// so the pick draws from the list as they leave it.
		UtilHelper.sortSplash(mAdvItemList);
		UtilHelper.filterInstalledPackages(mApp,0,mAdvItemList);
		UtilHelper.filterCountriesSplash(mAdvItemList);
        // The game-more map must be filled before startDownloadUnselectImg, which queues its icon
        // downloads.
        initGameMoreData();
        try {
            generateRandomSplash(false);
        } catch (Exception e) {
            mSelectedSplashItem = null;
            Log.e("HtnAd","generated random splash error!"+e+" !");
        }
        
        if(mSelectedSplashItem != null){
         
            Log.e("HtnAd","start check download resources selected img url ="+mSelectedSplashItem.imgUrl+" !");
            if(!TextUtils.isEmpty(mSelectedSplashItem.imgUrl) && mSelectedSplashItem.imgUrl.startsWith("http://")){
                mIsDownLoadSelectedImg = false;
                Log.e("HtnAd","download resources selected img url ="+mSelectedSplashItem.imgUrl+" start download! mIsDownLoadSelectedImg="+mIsDownLoadSelectedImg);
                UtilHelper.downloadResources(mApp, mSelectedSplashItem.imgUrl,true);
                mIsDownLoadSelectedImg = true;
                Log.e("HtnAd","download resources selected img url ="+mSelectedSplashItem.imgUrl+" completed!");
            }
       }
        Log.e("HtnAd", "start download unselected img======>END");
        // Queued after the selected image, so the splash image is fetched first.
        startDownloadUnselectImg();
		Log.e("HtnAd","start parse zip dir======>END");
        DebugUtil.Log("start parse zip dir======>END", DebugUtil.TAG_ZIP);
    }
	
	public void startDownloadUnselectImg() {
	    for (int i = 0; i < mAdvItemList.size(); i++) {
	         final AdvItem item = mAdvItemList.get(i); 
             if (item != null && (mSelectedSplashItem == null || !item.splashItem.pkgName.equals(mSelectedSplashItem.pkgName))) {
                 if( !TextUtils.isEmpty(item.splashItem.imgUrl) && item.splashItem.imgUrl.startsWith("http://")){
                     UtilHelper.submit(new Runnable() {
        
                        @Override
                        public void run() {
                            UtilHelper.downloadResources(mApp, item.splashItem.imgUrl, false);
                        }
                     });
                 }
             }
           
        }
	    
	    
	    // getAllAppDatas returns a new list, so walking it here does not iterate the map itself.
	    List<AppData> adList = getAllAppDatas();
        Iterator<AppData> it = adList.listIterator();
        while (it.hasNext()) {
            final AppData appData = it.next();
            if (!TextUtils.isEmpty(appData.iconUrl) && appData.iconUrl.startsWith("http://")) {
                UtilHelper.submit(new Runnable() {
                    
                    @Override
                    public void run() {
                        UtilHelper.downloadResources(mApp, appData.iconUrl, false);
                    }
                });
            }
        }
	}
	
	/**
	 * Counts only jobs still queued; a job already running on the worker makes this return false.
	 */
	public boolean existWorkTask(){
	    boolean ret = mWorkHandler.hasMessages(PARSE_CONFIG_MSG)||mWorkHandler.hasMessages(INIT_SERVICE_CFG_MSG);
	    Log.e("HtnAd", "existWorkTask ="+ret);
	    return ret;
	}
	
	public boolean selectedItemImgDownloaded(){
	    return this.mIsDownLoadSelectedImg;
	}
	
	/**
	 * The only synchronized member, so it only excludes concurrent calls to itself.
	 */
	public synchronized  void initGameMoreData() {
        if(TextUtils.isEmpty(ConfigData.url)){
             DebugUtil.Log("online server unset game more url param.",DebugUtil.TAG_ZIP);
        }else{
            String fileName="gameMore.json";
            // Uses the last path segment of ConfigData.url as the local file name, so
            // x/y/list.json gives list.json; with no slash the default gameMore.json is kept.
            int idx = ConfigData.url.lastIndexOf("/");
            if(idx>=0){
                fileName = ConfigData.url.substring(idx + 1);
            }
            String itemJsonData = UtilHelper.getJsonString(mApp, fileName);
            AppDataJsonParse adp = new AppDataJsonParse(mApp,itemJsonData, mCategoryAppMap);
            adp.parser();
        }
    }
	
    /**
     * Returns the first entry with this package across categories in insertion order; pkgName must
     * not be null because equals is called on it.
     */
    public AppData getAppDataByPkg(String pkgName) {
        if (mCategoryAppMap.size() == 0) {
            DebugUtil.Log("get App data fail, Category app map is empty!", DebugUtil.TAG_ZIP);
            return null;
        }
        Collection<List<AppData>> ads = mCategoryAppMap.values();
        Iterator<List<AppData>> it = ads.iterator();
        while (it.hasNext()) {
            List<AppData> appData = it.next();
            if (appData == null || appData.size() == 0) {
                continue;
            }
            Iterator<AppData> adListItr = appData.iterator();

            while (adListItr.hasNext()) {
                AppData ad = adListItr.next();
                if (pkgName.equals(ad.pkgName)) {
                    return ad;
                }
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when no categories are loaded.
     */
    public List<String> getCategoryKeys() {
        List<String> result = null;
        if (mCategoryAppMap.size() == 0) {
            DebugUtil.Log("get cagetory name fail, Category app map is empty!", DebugUtil.TAG_ZIP);
        } else {
            result = new ArrayList<>();
            Set<String> keys = mCategoryAppMap.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                result.add(it.next());
            }
        }
        return result;
    }

    /**
     * Unlike getCategoryKeys, this returns an empty list when nothing is loaded; otherwise it
     * returns a new list of every category's entries in map order.
     */
    public List<AppData> getAllAppDatas() {
        List<AppData> result = new ArrayList<>();
        if (mCategoryAppMap.size() == 0) {
            DebugUtil.Log("get App data fail, Category app map is empty!", DebugUtil.TAG_ZIP);
            return result;
        }
        Collection<List<AppData>> ads = mCategoryAppMap.values();
   
        Iterator<List<AppData>> it = ads.iterator();
        while (it.hasNext()) {
            List<AppData> appData = it.next();
            if (appData == null || appData.size() == 0) {
                continue;
            }
            result.addAll(appData);
        }
        return result;
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect this instance.
     */
    public Map<String, List<AppData>> getGameMoreDataMap(){
        return mCategoryAppMap;
    }

    /**
     * quitSafely lets messages already due finish and drops later ones; after this, no new job
     * runs.
     */
    public void onTerminate(){
        if(mWorkThread !=null){
            try {
                mWorkThread.quitSafely();
            } catch (Exception e) {
            }
        }
    }

}
