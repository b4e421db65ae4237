package com.dorrafen.adlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

public class IntentUtility {
    public final static String marketProtocol = "market://";
    public final static String marketDetailPrefix = "market://details?id=";
    public final static String googlePlayWeb = "https://play.google.com/store/apps/details?id=";
    
   /**
    * A null URI, a null launch intent or a missing activity throws inside the try and is
    * swallowed, so nothing opens.
    */
   public static void openMarket(Context context, String url) {
        if (url != null) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Setting the Play Store component keeps other market handlers from answering the
                // link.
                if(isGooglePlayEnable(context) &&url.startsWith(marketProtocol)){
                    intent.setComponent(context.getPackageManager().getLaunchIntentForPackage("com.android.vending").getComponent());
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
   
   public static void openMarket(Context context, String marketUrl, String pkgName) {
        try {
            // A null or empty URL does nothing; pkgName is used only by the autoinstall branch.
            if (marketUrl == null || "".equals(marketUrl)) {
                return;
            }

            if (marketUrl.trim().startsWith(marketProtocol)) {
                if (isGooglePlayEnable(context)) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                    i.setComponent(context.getPackageManager().getLaunchIntentForPackage("com.android.vending").getComponent());
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else {
                    String packageName = "";
                    if (marketUrl.startsWith(marketDetailPrefix)) {
                        packageName = marketUrl.substring(marketDetailPrefix.length());
                    }
        
                    AppData appItem = null;
                    if (context.getApplicationContext() instanceof LauncherApplication) {
                        LauncherApplication app = (LauncherApplication) context.getApplicationContext();
                        appItem = app.getAppData(packageName);
                    }
                    // Locale.CHINA is zh_CN, and only an exact match uses the app's own action URI
                    // from the game-more data; nothing opens if the package is not listed there.
                    if((Locale.CHINA).equals(Locale.getDefault())) {
        
                        if (appItem != null) {
                            try {
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appItem.action));
                                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(viewIntent);
                            } catch (Exception e) {
                            }
        
                        }
                    }else {
                        if(!TextUtils.isEmpty(packageName)){
                            try {
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayWeb+packageName));
                                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(viewIntent);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } else if ("autoinstall".equals(marketUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.parse("file://"+new File(UtilHelper.IMG_CACHE_PATH +
                        File.separator + pkgName+".apk")); 
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
  /**
   * Checks only that the Play Store package is installed, not that it has a launch intent.
   */
  public static boolean isGooglePlayEnable(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (packageInfo != null);
    }
}
