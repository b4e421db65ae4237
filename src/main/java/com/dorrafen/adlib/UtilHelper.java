/*
 * Static helpers for an ad library. Several methods read named online config values through
 * OnlineConfigAgent, parse them with TextHelper into maps, and copy the results into static
 * ConfigData fields, which later helpers read back. initUmeng fills ConfigData.cn_b_set before it
 * calls getGameAdParams, which branches on that field, so that order matters. Other helpers
 * reorder or prune AdvItem lists in place by tag, locale and installed packages, cache downloaded
 * images on external storage under a name derived from a hash, and post dialogs or build
 * animations for an Activity.
 */
package com.dorrafen.adlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dorrafen.adlib.OnLineParams.Type;
import com.dorrafen.adlib.anim.Rotation3DAnimation;
import com.dorrafen.adlib.anim.Rotation3DAnimation.RotationDirec;
import com.dorrafen.adlib.dialog.MoreDialog;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @class Description 一些函数和常用数据的工具类
 */
public class UtilHelper {

    /**
     * Direction codes accepted by getAnimation; any other value falls back to a downward rotation.
     */
    public static final int ANIM_RIGHT = 1;
    public static final int ANIM_LEFT = 2;
    public static final int ANIM_UP = 3;
    public static final int ANIM_DOWN = 4;

    /**
     * Shared pool of six worker threads that runs every task passed to submit until onTerminate
     * shuts it down.
     */
    private static ExecutorService mDownloadImgExecutor = Executors
            .newFixedThreadPool(6);

    /**
     * Evaluated once at class load from the external storage root; every cached image path is
     * built under this directory.
     */
    public static String IMG_CACHE_PATH = Environment
            .getExternalStorageDirectory().getPath()
            + "/netimages";

    /**
     * After shutdown the pool rejects new work, so submit should not be called once this has run;
     * exceptions from shutdown are swallowed.
     */
    public static void onTerminate() {
        try {
            mDownloadImgExecutor.shutdown();
        } catch (Exception e) {
        }
    }

    /**
     * Runs the command asynchronously on the shared pool; it throws if the pool has already been
     * shut down.
     */
    public static void submit(Runnable command) {
        mDownloadImgExecutor.execute(command);
    }

    /**
     * Returns a value from 0 to max-1; Random.nextInt throws IllegalArgumentException when max is
     * zero or negative.
     */
    public static int generateRandom(int max) {
        Random rdm = new Random();
        return rdm.nextInt(max);
    }

    /**
     * @ingroup 将Bitmap转化为Drawable
     */
    public static Drawable bmp2Drawable(Context context, Bitmap btmp) {
        return new BitmapDrawable(context.getResources(), btmp);
    }

    /**
     * @ingroup 是否打开Log的调试开关
     */
    public static void updateDebugMode(Context context) {

        // The config value is a parameter string that TextHelper turns into a map, and the lookup
        // key is the same debug type name.
        String value = OnlineConfigAgent.getInstance().getConfigParams(context,
                OnLineParams.TypeToName(OnLineParams.Type.debug));

        Log.d("UtilHelper", "get uemng debug mode value is"
                + ((value == null || value.length() == 0) ? "empty"
                        : "not empty"));

        Map<String, String> params = TextHelper.parseParams(value);

        if (params != null) {

            // This can only switch debugging on: any value other than "on", compared
            // case-insensitively, leaves the current state untouched.
            if ("on".equalsIgnoreCase(params.get(OnLineParams
                    .TypeToName(OnLineParams.Type.debug)))) {
                DebugUtil.openDebug();
            }
        }
    }

    /**
     * @ingroup 用于检测本地是否已经安装了应用：packName
     */
    public static boolean isInstalledPkg(Context context, String packName) {

        boolean installed = false;
        try {
            // PackageManager throws NameNotFoundException for a package that is not installed; the
            // catch turns that into false.
            PackageInfo installedPackageInfo = context.getPackageManager()
                    .getPackageInfo(packName, 0);

            if (installedPackageInfo != null) {
                installed = true;
            }

        } catch (Exception e) {
        }
        return installed;
    }

    /**
     * @brief 功能说明：判断本地是否安装了Facebook应用
     * @param context
     * @return 无返回值
     */
    public static void checkLocalInstalledFb(Context context) {

        String value = OnlineConfigAgent.getInstance().getConfigParams(context,
                OnLineParams.TypeToName(OnLineParams.Type.facebook));

        Map<String, String> params = TextHelper.parseParams(value);
        // A "check" value of "0" skips the lookup and treats the client as present; any other
        // value, or no value, runs the real package lookup.
        if ("0".equals(params.get("check"))) {
            ConfigData.hasFacebookClient = 1;
        } else {
            ConfigData.hasFacebookClient = UtilHelper.isInstalledPkg(context,
                    "com.facebook.katana") ? 1 : 0;
        }
        DebugUtil.Log("check facebook client is "
                + (ConfigData.hasFacebookClient == 1 ? "installed" : "uninstall"),
                DebugUtil.TAG_SETTING);
    }

    /**
     * @作用：读取本地filename文件的内容作为String返回
     */
    public static String getJsonString(Context context, String filename) {
        String result = ""; // 返回值
        if (TextUtils.isEmpty(filename)) {
            return result;
        }
        // The file is resolved inside the app's private files directory, so filename is a bare
        // name and not a path.
        File file = context.getFileStreamPath(filename);
        if (file == null) {
            return result;
        }
        Scanner sc = null;
        StringBuilder sb = null;
        try {
            sc = new Scanner(file, "UTF-8");
            sb = new StringBuilder();
            // Lines are joined with no separator, so "{\n}" comes back as "{}"; a missing or
            // unreadable file falls into the catch and yields "".
            while (sc.hasNextLine()) {
                sb.append(sc.nextLine());
            }
            result = sb.toString();
            sc.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * @return 获取服务文件版本号
     */
    public static String getNewZipVersion(Context context) {

        // Returns null when the server parameters are null or empty, or when they have no
        // "version" key.
        String newVer = null;

        Map<String, String> params = UtilHelper.getServerParam(context);

        if (params != null && params.size() != 0) {
            newVer = params.get("version");

        }

        return newVer;
    }

    /**
     * @brief 获取服务器参数，中文环境且配置了use_gp时使用cn_server的参数
     * @return 返回 params
     */
    public static Map<String, String> getServerParam(Context context) {

        // The en_server parameters are the default and are returned unless the Chinese branch
        // below replaces them.
        String value = OnlineConfigAgent.getInstance().getConfigParams(context,
                OnLineParams.TypeToName(OnLineParams.Type.en_server));

        Map<String, String> params = TextHelper.parseParams(value);

        DevConfigInfo.getInstance(context);
        // For Chinese-language devices the cn_server parameters win only when their use_gp value
        // is exactly "true", "on" or "1"; the match is case-sensitive, so "ON" keeps the default.
        if (DevConfigInfo.isLanguageCN()) {
            Map<String, String> paramsCN = TextHelper.parseParams(OnlineConfigAgent
                    .getInstance().getConfigParams(context,
                            OnLineParams.TypeToName(Type.cn_server)));

            boolean use_gp = false;
            String use_value = paramsCN.get("use_gp");
            if (use_value != null) {
                if ("true".equals(use_value) || "on".equals(use_value)
                        || "1".equals(use_value)) {
                    use_gp = true;
                }
            }
            if (use_gp) {
                params = paramsCN;
            }
        }

        return params;
    }

    /**
     * Synchronized so concurrent callers do not interleave their writes to the shared ConfigData
     * fields.
     */
    public static synchronized void initUmeng(Context application) {

        String v = OnlineConfigAgent.getInstance().getConfigParams(application,
                OnLineParams.TypeToName(OnLineParams.Type.ad_ctrl));
        Map<String, String> params = TextHelper.parseParams(v);

        if (params != null && params.size() > 0) {

            if (params.get("tag") != null) {
                // The value is trimmed as a whole and then split on commas, so "a, b" gives {"a",
                // " b"}; hit trims each element later.
                ConfigData.TAG = TextUtils.split(params.get("tag").trim(), ",");
            }
        }

        v = OnlineConfigAgent.getInstance().getConfigParams(application,
                OnLineParams.TypeToName(Type.op_ctrl));
        params = TextHelper.parseParams(v);

        if (params != null && params.size() > 0) {

            // Only non-empty values overwrite the defaults, so a missing key keeps whatever
            // ConfigData already holds.
            if (!TextUtils.isEmpty(params.get("mybanner"))) {
                ConfigData.op_mybanner = params.get("mybanner");
            }

            if (!TextUtils.isEmpty(params.get("exit"))) {
                ConfigData.op_exit = params.get("exit");
            }
        }

        /**
         * @brief 获取中国渠道和全球的CNB标志位
         */
        v = OnlineConfigAgent.getInstance().getConfigParams(application,
                OnLineParams.TypeToName(Type.cn_b_ctrl));
        params = TextHelper.parseParams(v);

        if (params != null && params.size() > 0) {

            // cn_b_set must be assigned before getGameAdParams runs below, because that method
            // picks its config key from this field.
            if (!TextUtils.isEmpty(params.get("set"))) {

                ConfigData.cn_b_set = params.get("set");
            }
        }

        /**
         * @note 获取推送控制参数
         */
        params = getGameAdParams();

        // Any number other than -1 turns the self flag on, and -1 turns it off; a non-numeric
        // value makes parseInt throw out of this method.
        if (!TextUtils.isEmpty(params.get("self"))) {

            if (Integer.parseInt(params.get("self")) != -1) {
                ConfigData.isSelfNgsOpen = true;
            } else {
                ConfigData.isSelfNgsOpen = false;
            }
        }
    }

    /**
     * @brief 获取api提供的推送参数
     */
    public static Map<String, String> getGameAdParams() {

        Map<String, String> params = null;

        LauncherApplication applicationInstance = LauncherApplication
                .getApplication();

        // "0" always uses ngs_ctrl; "2" uses cn_ngs_ctrl only when the default locale equals
        // Locale.CHINA, which means zh_CN exactly and not zh_TW.
        if (ConfigData.cn_b_set.equalsIgnoreCase("0")) {
            params = TextHelper.parseParams(OnlineConfigAgent.getInstance()
                    .getConfigParams(applicationInstance,
                            OnLineParams.TypeToName(Type.ngs_ctrl)));
        } else if (ConfigData.cn_b_set.equalsIgnoreCase("2")) {
            if (Locale.CHINA.equals(Locale.getDefault())) {// 中文用户
                params = TextHelper.parseParams(OnlineConfigAgent.getInstance()
                        .getConfigParams(
                                applicationInstance,
                                OnLineParams
                                        .TypeToName(OnLineParams.Type.cn_ngs_ctrl)));
            } else {
                params = TextHelper.parseParams(OnlineConfigAgent.getInstance()
                        .getConfigParams(applicationInstance,
                                OnLineParams.TypeToName(Type.ngs_ctrl)));

            }
        } else {
            // For any other set value, the Chinese parameters need both the Locale.CHINA check and
            // a false result from DevConfigInfo.IsInstalledPkg.
            if (!DevConfigInfo.IsInstalledPkg("")
                    && Locale.CHINA.equals(Locale.getDefault())) {
                params = TextHelper.parseParams(OnlineConfigAgent.getInstance()
                        .getConfigParams(
                                applicationInstance,
                                OnLineParams
                                        .TypeToName(OnLineParams.Type.cn_ngs_ctrl)));
            } else {
                params = TextHelper.parseParams(OnlineConfigAgent.getInstance()
                        .getConfigParams(applicationInstance,
                                OnLineParams.TypeToName(Type.ngs_ctrl)));
            }
        }

        return params;
    }

    /**
     * Counts every matching pair, trimmed and ignoring case, so duplicates count more than once:
     * {"a","a"} against {" A ","b"} gives 2. A null array or element lands in the catch and gives
     * 0.
     */
    private static int hit(String[] array, String[] tags) {

        int result = 0;
        try {

            for (int i = 0; i < array.length; i++) {

                String tag = array[i].trim();

                for (int j = 0; j < tags.length; j++) {

                    if (tag.equalsIgnoreCase(tags[j].trim())) { // 相同则标签+1
                        ++result;
                    }
                }
            }

            return result;

        } catch (Exception ex) {
            result = 0;
        }

        return result;
    }

    /**
     * @param list
     *            按着标签进行排序
     */
    public static void sortSplash(List<AdvItem> list) {

        // Does nothing when no tags are configured, so the list keeps its order and weights.
        if ((ConfigData.TAG != null && ConfigData.TAG.length > 0)) {

            // Each pass of this loop computes the same values. Because oldWeight is captured only
            // on the first pass, weight ends as (hit+1)*oldWeight instead of compounding.
            for (int i = 0; i < ConfigData.TAG.length; i++) {

                for (int l = 0; l < list.size(); l++) {

                    AdvItem adv = list.get(l);
                    int hit = hit(ConfigData.TAG, adv.splashItem.tag);
                    adv.hit = hit;
                    if (i == 0) {
                        adv.oldWeight = adv.weight;
                    }
                    // With an oldWeight of 10 and 2 tag hits, weight becomes 30; with no hits it
                    // stays 10.
                    adv.weight = (hit + 1) * adv.oldWeight;
                }
            }

            // The sort uses hit, not weight, highest first; Collections.sort is stable, so items
            // with equal hits keep their order.
            Collections.sort(list, new Comparator<AdvItem>() {
                public int compare(AdvItem arg0, AdvItem arg1) {

                    return -(arg0.hit - arg1.hit); // 按hit由大到小排序
                }
            });
        }
    }

    /**
     * @return 获取app对象方法
     */
    public static LauncherApplication getApplication() {
        return LauncherApplication.getApplication();
    }

    /**
     * @param umengStr
     *            格式为 "文字比例|图片比例"
     *            Description: 获取我们自己的banner的出现的样式 默认返回1
     */
    static int getMySelfStyle(String umengStr) {
        // With "3|1", nextInt(4) gives 0 to 3, and values 0 to 2 return 0, so style 0 appears
        // about 75% of the time. A first ratio of 0 always gives 1, and a second ratio of 0 always
        // gives 0.
        int rc = 1; // 默认返回1
        if (!TextUtils.isEmpty(umengStr)) {
            try {
                String[] arrays = umengStr.split("\\|");
                if (arrays.length >= 2) {
                    int oneStyleRatio = Integer.parseInt(arrays[0]);
                    int twoStyleRatio = Integer.parseInt(arrays[1]);

                    if (oneStyleRatio != 0) {
                        if (twoStyleRatio == 0) {
                            rc = 0;
                        } else {
                            Random random = new Random();
                            // Parse errors, or a sum that is not positive (which makes nextInt
                            // throw), land in the catch and keep the default of 1.
                            int rdm = random.nextInt(oneStyleRatio
                                    + twoStyleRatio);
                            if (rdm < oneStyleRatio) {
                                rc = 0;
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return rc;
    }

    /**
     * @param arrayList
     *            Description:根据国家过滤广告
     */
    static void filterCountriesSplash(List<AdvItem> arrayList) {
        // Locks the list so another thread that also synchronizes on it cannot change it while the
        // iterator removes entries.
        synchronized (arrayList) {
            String[] array;
            Iterator<AdvItem> iterator = arrayList.iterator();
            while (iterator.hasNext()) {
                AdvItem adv = iterator.next();
                boolean has = false;
                // An rc list is a whitelist: the item is removed unless one entry equals the
                // locale string (such as "en_US"), ignoring case. dc is read only when rc is
                // empty.
                if (!TextUtils.isEmpty(adv.rc)) { // 只在指定的国家显示
                    has = true;
                    array = adv.rc.split(",");
                    String defaultLocalStr = Locale.getDefault().toString();
                    int count = array.length;
                    for (int i = 0; i < count; i++) {
                        String country = array[i];
                        if (!TextUtils.isEmpty(country)
                                && country.equalsIgnoreCase(defaultLocalStr)) {
                            has = false;
                            break;
                        }
                    }
                } else if (!TextUtils.isEmpty(adv.dc)) { // 在指定的国家不显示
                    // A dc list is a blacklist: the item is removed only when an entry matches the
                    // locale. Items with neither list are kept.
                    has = false;
                    array = adv.dc.split(",");
                    String defaultLocalStr = Locale.getDefault().toString();
                    int count = array.length;
                    for (int i = 0; i < count; i++) {
                        String country = array[i];
                        if (!TextUtils.isEmpty(country)
                                && country.equalsIgnoreCase(defaultLocalStr)) {
                            has = true;
                            break;
                        }
                    }
                }
                if (has) {
                    iterator.remove();
                }
            }
        }

    }

    static void filterInstalledPackages(Context context, int type,
            List<AdvItem> advContents) {
        // Only type 0 filters; every other type leaves the list unchanged.
        switch (type) {
        case 0: {
            synchronized (advContents) {
                Iterator<AdvItem> iterator = advContents.iterator();
                while (iterator.hasNext()) {
                    AdvItem adv = iterator.next();
                    if (adv.splashItem.filters != null) {
                        for (int i = 0; i < adv.splashItem.filters.length; i++) {
                            String filterName = adv.splashItem.filters[i];
                            if (!TextUtils.isEmpty(filterName)) {
                                boolean exist = UtilHelper.isInstalledPkg(
                                        context, filterName);
                                if (exist) {
                                    iterator.remove();
                                    // The break is needed because Iterator.remove may be called
                                    // only once for each next.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            break;
        }
        default:
            break;
        }
    }

    public static boolean existFileByUrl(String url) {

        // get cache img path by url
        final String path = getCacheImgPathByUrl(url);

        // A null or blank URL has no cache path, so it never counts as cached.
        if (path == null) {
            return false;
        }

        File file = new File(path);

        return file.exists();
    }

    public static String getCacheImgPathByUrl(String url) {

        if (url == null || url.trim().length() == 0) {
            return null;
        }
        final String path;
        path = IMG_CACHE_PATH + File.separator + "img-" + url.hashCode();
        int idx = url.lastIndexOf('/');
        if (idx <= 0) {
            return path;
        }
        String shortname = url.substring(idx + 1);
        return IMG_CACHE_PATH + File.separator + "img-" + shortname.hashCode();
    }

    /**
     * Synchronized on the class, so downloads through this method run one at a time even when
     * submitted from several pool threads.
     */
    public synchronized static void downloadResources(final Context cx, String urlAddr, boolean log)   {

        // get cache img path by url
        final String path = getCacheImgPathByUrl(urlAddr);

        // Skips the network entirely when the file is already cached or the URL is blank.
        if (path == null || existFileByUrl(urlAddr)) {
            return;
        }
        String finalPath = path;
        try {
            if (log)
                Log.e("HtnAd", "downloadResources start ---->!url=" + urlAddr
                        + " cachedPath=" + path);
            // A false result from DownloadHelper ends the call without touching the file system.
            if (!DownloadHelper.getInstance(cx).downloadResources(
                    urlAddr, path)) {
                finalPath = null;
            }
            if (log)
                Log.e("HtnAd", "downloadResources end ---->!path=" + finalPath);

            if (TextUtils.isEmpty(finalPath)) {
                return;
            }

            File file = new File(finalPath);
            // A zero-length download is deleted so that existFileByUrl reports it as missing and a
            // later call tries again.
            if (file.length() != 0) {
                file.renameTo(new File(path));
            } else if (file.exists()) {
                file.delete();
            }
        } catch (Exception ex) {

        }

        if (log)
            Log.e("HtnAd", "downloadResources call end ---->!url=" + urlAddr
                    + " call end!");
    }

    /**
     * @brief 判断网络是否连接正常
     * @param context
     */
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true as soon as any network reports CONNECTED, whatever its type.
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos != null) {
            for (NetworkInfo info : networkInfos) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void showMoreGames(final Activity activity) {
        // The dialog is built and shown on the UI thread, so callers may use this from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (MoreDialog.canShowMoreBtn()) {
                    DebugUtil.Log("show More Games", DebugUtil.TAG_ZIP);

                    MoreDialog dialog = new MoreDialog(activity);
                    dialog.show();
                }
            }
        });
    }

    static public int[] randomArray(int min, int max, int n) {
        // Picks n distinct values from min..max by partial shuffle. It returns null when the range
        // is inverted or too small for n, and an empty array when n is 0.
        int len = max - min + 1;
        int result[] = null;

        if (max < min || n > len) {
            return result;
        }

        // 初始化给定范围的待选数组
        int[] source = new int[len];
        for (int i = min; i < min + len; i++) {
            source[i - min] = i;
        }

        result = new int[n];
        Random rd = new Random();

        for (int i = 0; i < result.length; i++) {

            // The remainder lies between -len and len, so abs gives an index from 0 to len-1. len
            // is read before the post-decrement, so each pick draws from the values not yet used.
            int index = Math.abs(rd.nextInt() % len--);

            result[i] = source[index];
            // Moves the last candidate into the slot just taken. With {1,2,3,4,5} and index 3,
            // result gets 4, source becomes {1,2,3,5,...}, and the next pick draws from the first
            // four.
            source[index] = source[len];
        }

        return result;
    }

    public static Rotation3DAnimation getAnimation(int duration, int type) {

        Rotation3DAnimation effect = null;

        switch (type) {
        case ANIM_RIGHT:
            effect = new Rotation3DAnimation(duration, RotationDirec.RIGHT);
            break;
        case ANIM_LEFT:
            effect = new Rotation3DAnimation(duration, RotationDirec.LEFT);
            break;
        case ANIM_UP:
            effect = new Rotation3DAnimation(duration, RotationDirec.UP);
            break;
        case ANIM_DOWN:
            effect = new Rotation3DAnimation(duration, RotationDirec.DOWN);
            break;
        default:
            effect = new Rotation3DAnimation(duration, RotationDirec.DOWN);
            break;
        }

        return effect;
    }

    public static boolean isLocalMatchedServiceVersion(Context context) {

        // 本地版本号
        DevConfigInfo devInfo = DevConfigInfo.getInstance(context);
        String localVersion = devInfo.getZipVersion();
        // 服务器版本号
        String serviceVersion = UtilHelper.getNewZipVersion(context);
        // Matches only when the local version is not "0.0" and equals the server's; a null server
        // version gives false.
        if (!"0.0".equals(localVersion) && localVersion.equals(serviceVersion)) {// 相同，正在使用最新的zip
            return true;
        } else {
            return false;
        }
    }

    static void showNoImageAd(final Activity activity, SplashItem splash) {
        final String link = splash.triggerAction;
        // The button labelled "OK" is registered as negative; it logs the click event and opens
        // the market link. The "Cancel" button, registered as positive, only dismisses.
        Dialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(splash.title).setMessage(splash.description)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AnalysisHelper.OnEvent(activity, AnalysisHelper.EVENT_AD_FULLSCREEN_CLK);

                        IntentUtility.openMarket(activity, link);
                    }
                })
                .setPositiveButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).create();
        alertDialog.show();
    }
}
