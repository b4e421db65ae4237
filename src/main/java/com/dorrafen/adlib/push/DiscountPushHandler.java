/*
 * Decides when a discount promotion push may be sent, and stores the state that decision needs in
 * the push preferences supplied by GamePushReceiver. Writer methods save whether the user pays,
 * their consume level, how many discount pushes have gone out, the time of the last discount push
 * and when a discount countdown began. haveDiscountInfo reads these values back to make its
 * decision. InitDiscountPushTime must run before haveDiscountInfo can return true, because a
 * stored push time of 0 blocks every push. Each accessor falls back to a default when no
 * preferences are available.
 */
package com.dorrafen.adlib.push;

import android.content.SharedPreferences;

import java.util.Calendar;

public class DiscountPushHandler {

    //保存是否玩家
    public static final String RECORD_IS_CONSUME_PLAYER_KEY = "recordConsumePlayerKey";
    //保存消费打折活动消耗等级
    public static final String RECORD_CONSUME_LEVEL_KEY = "recordConsumeLevelKey";

    public static final String RECORD_DISCOUNT_PUSH_TIME_KEY = "recordDiscountPushTimeKey";

    public static final String RECORD_DISCOUNT_TIME_KEY = "recordDiscountTimeKey";

    //保存推送次数
    public static final String RECORD_PUSH_COUNT_KEY = "recordPushCountKey";
    public static final int MAX_DISCOUNT_LEVEL = 6;
    /**
     * 12 hours is 12 * 3,600,000 = 43,200,000 ms, and it is handed out unchanged as the discount
     * countdown length.
     */
    private static long mDiscountDurationTime = 12 * 60 * 60 * 1000;                //折扣倒计时时间
    /**
     * Lower bound of the wait in days: non-paying users wait a random 3 to 5 days, and paying
     * users wait at most 3.
     */
    public static final int MIN_PUSH_DAY = 3;

    /**
     * In-memory copy of the countdown start, where -1 means not yet loaded; getRecordTime fills it
     * once from storage and recordDiscountCountDownTime keeps it current.
     */
    private static long mCurrentRecordTime = -1;

    /**
     * Its length (3) caps how many discount pushes a non-paying user gets, and its first element
     * (7) is the base from which a paying user's consume level is subtracted.
     */
    private static int[] mNormalPlayerPushTime = {7,14,28};
    static long getDiscountDurationTime(){
        return mDiscountDurationTime;
    }
    //记录60%，38%等折扣倒计时时间
    static void recordDiscountCountDownTime(){
        // Storage and the static cache are written together, so getRecordTime returns the new
        // start right after a countdown begins.
        SharedPreferences sp = GamePushReceiver.getPreferences();
        if(sp != null){
            long currentTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(RECORD_DISCOUNT_TIME_KEY,currentTime);
            editor.commit();
            mCurrentRecordTime = currentTime;
        }
    }

    //记录推送次数
    static void recordPushTimes(){
        SharedPreferences sharedPreferences = GamePushReceiver.getPreferences();
        if(sharedPreferences != null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The count starts from 0 when the key is absent, so the first push stores 1.
            final int count = getRecordPushTimes()+1;
            editor.putInt(RECORD_PUSH_COUNT_KEY,count);
            editor.commit();
        }
    }

    //获取推送次数
    static int getRecordPushTimes(){
        SharedPreferences sharedPreferences = GamePushReceiver.getPreferences();
        if(sharedPreferences != null){
            return sharedPreferences.getInt(RECORD_PUSH_COUNT_KEY,0);
        }
        return 0;
    }

    //记录是否是玩家isMoneyPlayer
    static void recordIsConsumePlayer(boolean isPlayer){
        SharedPreferences sharedPreferences = GamePushReceiver.getPreferences();
        if(sharedPreferences != null){
            GamePushReceiver.debugPrint(GamePushReceiver.TAG,"RecordIsMoneyPlayer======>moneyPlayer ="+isPlayer);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(RECORD_IS_CONSUME_PLAYER_KEY, isPlayer);
            editor.commit();
        }
    }

    //判断是否是玩家
    static boolean isMoneyPlayer(){
        SharedPreferences sharedPreferences = GamePushReceiver.getPreferences();
        if(sharedPreferences != null){
            return sharedPreferences.getBoolean(RECORD_IS_CONSUME_PLAYER_KEY,false);
        }
        return false;
    }

    //第一次登陆需要初始化推送控制时间
    public static void InitDiscountPushTime(){
        long discountPushTime = DiscountPushHandler.getDiscountPushTime();
        // 0 is the default for a missing key, so only the first call stores a time and later calls
        // keep the last push time.
        if(discountPushTime == 0){
            DiscountPushHandler.recordDiscountPushTime();
        }
    }

    //记录折扣促销推送时间
    static void recordDiscountPushTime(){
        SharedPreferences sharedPreferences = GamePushReceiver.getPreferences();
        if(sharedPreferences != null){
            long currentTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(RECORD_DISCOUNT_PUSH_TIME_KEY, currentTime);
            editor.commit();
        }
    }

    //获取折扣促销推送时间
    static long getDiscountPushTime(){
        SharedPreferences sharedPreferences = GamePushReceiver.getPreferences();
        if(sharedPreferences != null){
            return sharedPreferences.getLong(RECORD_DISCOUNT_PUSH_TIME_KEY, 0);
        }
        return 0;
    }

    //获取折扣倍率
    static int getConsumeLevel(){
        SharedPreferences sharedPreferences = GamePushReceiver.getPreferences();
        if(sharedPreferences != null){
            // Defaults to level 1 when no level has been set.
            return sharedPreferences.getInt(RECORD_CONSUME_LEVEL_KEY,1);
        }
        return 1;
    }

    //记录折扣倍率
    static void setConsumeLevel(int consumeLevel){
        SharedPreferences sharedPreferences = GamePushReceiver.getPreferences();
        if(sharedPreferences != null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(RECORD_CONSUME_LEVEL_KEY,consumeLevel);
            editor.commit();
            GamePushReceiver.debugPrint(GamePushReceiver.TAG,"setConsumeLevel:=================> level ="+consumeLevel);
        }
    }

    //这里是获取折扣倒计时开启时间
    static long getRecordTime(){
        SharedPreferences sharedPreferences = GamePushReceiver.getPreferences();
        if(sharedPreferences != null){
            // Storage is read only on first use; after that the static copy is returned.
            if(mCurrentRecordTime == -1){
                mCurrentRecordTime = sharedPreferences.getLong(RECORD_DISCOUNT_TIME_KEY,0);
            }
            return mCurrentRecordTime;
        }
        return 0;
    }

    /**
     * For example, 3 days is 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms.
     */
    static long dayToMillisecond(int day){
        int milliseconds = 1000;
        int seconds = 60;
        int minutes = 60;
        int hours = 24;
        return milliseconds * seconds * minutes * hours * day;
    }

    //是否为休息日
    static boolean isWeekend(){
        // Uses the device's default time zone.
        Calendar today = Calendar.getInstance();
        if(today.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
            return true;
        }
        return false;
    }

    //获取指定区间内随机数
    static int randomInRange(int x,int y){
        int min = Math.min(x,y);
        int max = Math.max(x,y);
        // Both ends are inclusive. For (3,5), Math.random() in [0,1) times 3 gives [0,3), adding 3
        // gives [3,6), and truncation yields 3, 4 or 5.
        return (int)((Math.random() * (max - min + 1)) + min);
    }


    /**
     * Returns true as soon as a rule allows a push, so haveInfo itself is never set to true.
     */
    static boolean haveDiscountInfo(){
        boolean haveInfo = false;
        long currentTime = System.currentTimeMillis();
        long recordTime = DiscountPushHandler.getDiscountPushTime();

        // No push time has been recorded, because InitDiscountPushTime never ran or no preferences
        // exist, so nothing is offered.
        if(recordTime == 0){
            haveInfo = false;
        }else{
            long passedTime = currentTime - recordTime;
            final int pushCount = getRecordPushTimes();
            if(!DiscountPushHandler.isMoneyPlayer()){
                //这里是非玩家
                if(pushCount < mNormalPlayerPushTime.length){
                    int waitDay = randomInRange(MIN_PUSH_DAY,MIN_PUSH_DAY + 2);
                    if(passedTime >= DiscountPushHandler.dayToMillisecond(waitDay) || DiscountPushHandler.isWeekend()){
                        return true;
                    }
                }
            }else{
                //这里是玩家
                int consumeLevel = DiscountPushHandler.getConsumeLevel();
                //最小间隔时间为1天
                int waitDay = Math.min(mNormalPlayerPushTime[0] - consumeLevel,MIN_PUSH_DAY);
                // The wait is min(7 - level, 3) days: level 1 gives 3, level 5 gives 2 and level 6
                // gives 1. A weekend skips the wait.
                long needWaitTime = DiscountPushHandler.dayToMillisecond(waitDay);
                if(passedTime >= needWaitTime || DiscountPushHandler.isWeekend()){
                    return true;
                }
            }
            // Reached only when no rule matched, so it always logs false.
            GamePushReceiver.debugPrint(GamePushReceiver.TAG,"haveDiscountInfo:=================> ret ="+haveInfo);
        }
        return haveInfo;
    }
};
