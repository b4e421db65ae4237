package com.dorrafen.adlib.push;

/**
 * Static helpers for the lucky-roll push: the countdown starts at recordTime and is over once
 * its length has passed. State lives in GamePushReceiver's preferences file.
 */
public class LuckRollPushHandler {

    public static final String RECORD_LUCKY_ROLL_TIME_KEY = "recordLuckyRollTimeKey";

    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms, the six-hour lucky-roll countdown.
     */
    private static long mLuckyRollCountdownTime = 6 * 60 * 60 * 1000;

    static void recordTime(){
        HeartPushHandler.putLong(RECORD_LUCKY_ROLL_TIME_KEY, System.currentTimeMillis());
    }

    static long getRecordTime(){
        return HeartPushHandler.getLong(RECORD_LUCKY_ROLL_TIME_KEY);
    }

    static long getLuckyRollCountdownTime(){
        return mLuckyRollCountdownTime;
    }

    // False while no countdown was started.
    static boolean isOverTime(){
        long recordTime = getRecordTime();
        return recordTime > 0 && System.currentTimeMillis() - recordTime >= mLuckyRollCountdownTime;
    }
}
