package com.dorrafen.adlib.push;

import android.content.SharedPreferences;

/**
 * Static helpers for the unlock-stage push: the countdown starts at recordTime(false), is
 * cleared by recordTime(true), and is over once its length has passed. State lives in
 * GamePushReceiver's preferences file.
 */
public class UnlockStagePushHandler {

    public static final String RECORD_STAGE_IDX_KEY = "recordStageIdxKey";
    public static final String RECORD_UNLOCK_STAGE_TIME_KEY = "recordUnlockStageTimeKey";

    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms, the twelve-hour unlock countdown.
     */
    private static long mUnlockCountdownTime = 12 * 60 * 60 * 1000;

    static void recordStageIdx(int stageIdx){
        SharedPreferences sp = GamePushReceiver.getPreferences();
        if(sp != null){
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(RECORD_STAGE_IDX_KEY, stageIdx);
            editor.commit();
        }
    }

    static void recordTime(boolean clean){
        HeartPushHandler.putLong(RECORD_UNLOCK_STAGE_TIME_KEY, clean ? 0 : System.currentTimeMillis());
    }

    static long getRecordTime(){
        return HeartPushHandler.getLong(RECORD_UNLOCK_STAGE_TIME_KEY);
    }

    static long getUnlockCountdownTime(){
        return mUnlockCountdownTime;
    }

    // False while no countdown was started.
    static boolean isOverTime(){
        long recordTime = getRecordTime();
        return recordTime > 0 && System.currentTimeMillis() - recordTime >= mUnlockCountdownTime;
    }
}
