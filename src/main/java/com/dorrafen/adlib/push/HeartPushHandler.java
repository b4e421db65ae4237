package com.dorrafen.adlib.push;

import android.content.SharedPreferences;

/**
 * Static helpers for the health push. State lives in GamePushReceiver's preferences file, and
 * each call does nothing (or returns a default) when no preferences are available.
 */
public class HeartPushHandler {

    public static final String RECORD_HEART_COUNT_KEY = "recordHeartCountKey";
    public static final String RECORD_FIRST_PUSH_TIME_KEY = "recordHeartFirstPushTimeKey";
    public static final String RECORD_PUSH_INDEX_TIME_KEY = "recordHeartPushIndexTimeKey";

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the time to refill the health.
     */
    private static long mHealthCountdownTime = 30 * 60 * 1000;

    static void setHeartCount(int count){
        SharedPreferences sp = GamePushReceiver.getPreferences();
        if(sp != null){
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(RECORD_HEART_COUNT_KEY, count);
            editor.commit();
        }
    }

    static int getHealthCount(){
        SharedPreferences sp = GamePushReceiver.getPreferences();
        if(sp != null){
            return sp.getInt(RECORD_HEART_COUNT_KEY, 0);
        }
        return 0;
    }

    // The count never goes below 0.
    static void consumeHealth(int amount){
        setHeartCount(Math.max(0, getHealthCount() - amount));
    }

    static void addHeartCount(int amount){
        setHeartCount(getHealthCount() + amount);
    }

    static long getHealthCountdownTime(){
        return mHealthCountdownTime;
    }

    static long getRecordTime(){
        return getLong(RECORD_FIRST_PUSH_TIME_KEY);
    }

    static void setFirstRecordPushTime(long time){
        putLong(RECORD_FIRST_PUSH_TIME_KEY, time);
    }

    static void setRecordPushIndexTime(long time){
        putLong(RECORD_PUSH_INDEX_TIME_KEY, time);
    }

    // 0 when nothing was stored or there are no preferences.
    static long getLong(String key){
        SharedPreferences sp = GamePushReceiver.getPreferences();
        if(sp != null){
            return sp.getLong(key, 0);
        }
        return 0;
    }

    static void putLong(String key, long value){
        SharedPreferences sp = GamePushReceiver.getPreferences();
        if(sp != null){
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }
}
