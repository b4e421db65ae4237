/*
 * Receives system broadcasts for local game notifications and acts as a static bridge, holding a
 * shared context and the push preferences file that the per-type handlers read and write. On a
 * connectivity change it posts at most one lucky-roll or unlock-stage notification, only when the
 * game is not in the foreground, the hour suits that type and the handler reports its time is up.
 * It then refreshes the online config when a connection exists. A stored cleared flag lets only
 * one notification stand at a time: posting turns the flag off, and the notification's delete
 * broadcast turns it back on. Static methods that take an int index map it to PushType by ordinal
 * and delegate to the matching handler.
 */
package com.dorrafen.adlib.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dorrafen.adlib.DebugUtil;
import com.dorrafen.adlib.R;
import com.dorrafen.adlib.UtilHelper;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class GamePushReceiver extends BroadcastReceiver
{

	/**
	 * Name of the private preferences file that holds every push handler's state.
	 */
	public static final String GAME_PUSH_FILE = "gamePushFile";
    public static final String TAG = GamePushReceiver.class.getSimpleName();


	static final boolean mDebug = true;

	/**
	 * Set by onReceive, or lazily from the Unity activity through getContext.
	 */
	public static Context mContext;

	public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

	public static final String ACTION_NETWORK_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

	public static final String ACTION_MYSELF_HALFHOUR = "com.drasavia.gamepush.halfHour";

	public static final String  ALARM_TIME_START = "AlarmTimeStarted";

	/**
	 * Minutes, used both as the first alarm delay and as the repeat interval.
	 */
	public static final int DELAY_TIME = 30;

	public static final String[] PUSH_MESSAGE = {
			"Now energy are full filled, come back to continue our excellent trip!",
			"Get free gifts right now! It`s Lucky Spin time!",
			"Flash sale!!! Pay one get double coins!",

	};

	public static SharedPreferences mSharedPreferences;

	static final String DELETE_NOTIFICATION_ACTION = "com.drasavia.gamepush.DELETE_NOTIFICATION_ACTION";
	/**
	 * True when no notification from notifyUser is showing, and false while one is up.
	 */
	static final String NOTIFICATION_CLEARED_KEY = "NotificationCleared";

	public static void cleanNotificationFlag()
	{
		// Loads mSharedPreferences; if no context can be obtained it stays null.
		getContext();
		getPreferences();

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(NOTIFICATION_CLEARED_KEY,true);
		editor.commit();
	};



	/**
	 * 推送通知
     */
	static void notifyUser(Context c,int _text,PushType _type)
	{
		SharedPreferences flagPreferences = mSharedPreferences;
		// A missing key counts as cleared, so the very first notification is allowed.
		boolean notificationCleared = flagPreferences.getBoolean(NOTIFICATION_CLEARED_KEY,true);
		debugPrint(TAG, "pushNotify::notificationCleared =  "+notificationCleared);
		if(notificationCleared)
		{
			NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

			Class<?> cls;
			try
			{
				// The launcher activity is looked up by name at run time. If it is absent, nothing
				// is posted and the flag stays unchanged.
				cls = Class.forName("com.drasavia.ad.launcher.MainActivity");
			}catch (ClassNotFoundException e)
			{
				Log.e(TAG,"com.drasavia.ad.launcher.MainActivity cls not found!");
				return;
			}
			Intent intent = new Intent(c, cls);
			// The type's ordinal lets the opened activity tell which push launched it, so
			// reordering PushType changes these values.
			intent.putExtra("PushType",_type.ordinal());

			PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Fires DELETE_NOTIFICATION_ACTION when the user dismisses the notification, and
			// onReceive turns that back into a cleared flag.
			PendingIntent deleteIntent = PendingIntent.getBroadcast(c, 0, new Intent(DELETE_NOTIFICATION_ACTION), 0);

			Notification.Builder builder = new Notification.Builder(c);
			builder.setSmallIcon(R.drawable.app_icon);
			builder.setContentTitle("Bubble Panda Rescue");
			builder.setContentText(c.getString(_text));
			builder.setContentIntent(pendingIntent);
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
			builder.setAutoCancel(true);
			builder.setDeleteIntent(deleteIntent);
			builder.setNumber(1);

			// The fixed id 1 means each post replaces any earlier one from this code.
			notificationManager.notify(1, builder.build());

			// Cleared only after a successful post, so an early return above does not block later
			// pushes.
			final SharedPreferences.Editor editor = flagPreferences.edit();
			editor.putBoolean(NOTIFICATION_CLEARED_KEY, false);
			editor.commit();

			// For DISCOUNT, the bookkeeping bumps the push count and restarts the wait window that
			// haveDiscountInfo measures from.
			if (_type == PushType.HEALTH) {
				HeartPushHandler.setFirstRecordPushTime(System.currentTimeMillis());
			} else if (_type == PushType.DISCOUNT) {
				DiscountPushHandler.recordPushTimes();
				DiscountPushHandler.recordDiscountPushTime();
			}
			debugPrint(TAG, "pushNotify::notifyUser===>to send");
		}
	};

	public static void  CleanHealthPushRecordTime(){
		HeartPushHandler.setFirstRecordPushTime(0);
		HeartPushHandler.setRecordPushIndexTime(0);
	}

	public static void CleanPushRecordTime(int index){
		// The index is a PushType ordinal, and a value outside 0..3 throws
		// ArrayIndexOutOfBoundsException. Only UNLOCK_STAGE has anything to reset.
		PushType type = PushType.values()[index];
		if(type == PushType.UNLOCK_STAGE){
			UnlockStagePushHandler.recordTime(true);
		}

	}


	public boolean haveDiscountInfo(){
		return DiscountPushHandler.haveDiscountInfo();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{

		// Stored statically so static helpers can reach it. getPreferences must run before
		// notifyUser, which reads mSharedPreferences directly.
		mContext = context;
		String action = intent.getAction();
		getPreferences();
		if (ACTION_NETWORK_CHANGE.equals(action))
		{
			//if time is over
			if(!GameIsRunning())
			{
				// Lucky roll is checked first, and unlock stage only when lucky roll does not
				// qualify, so one broadcast yields at most one notification.
				if (isUserFreeTime(PushType.LUCKY_ROLL) && LuckRollPushHandler.isOverTime()) {
					notifyUser(getContext(), R.string.push_lucky_roll_txt, PushType.LUCKY_ROLL);
				}else if (isUserFreeTime(PushType.UNLOCK_STAGE) && UnlockStagePushHandler.isOverTime()) {
					notifyUser(getContext(), R.string.push_unlock_stage_txt, PushType.UNLOCK_STAGE);
				}
			}
			// The config refresh runs whether or not the game is in the foreground.
			if(UtilHelper.isConnectedToInternet(context)){
				DebugUtil.Log("game push receiver onReceive call from android", DebugUtil.TAG_SETTING);
				OnlineConfigAgent.getInstance().updateOnlineConfig(context);
			}
		}else if(DELETE_NOTIFICATION_ACTION.equals(action)){
			// Marks the notification as gone so that notifyUser may post again.
			boolean notificationCleared = mSharedPreferences.getBoolean(NOTIFICATION_CLEARED_KEY,false);
			if(!notificationCleared){
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean(NOTIFICATION_CLEARED_KEY,true);
				editor.commit();
			}
			debugPrint(TAG, "pushNotify:: notify is cleared===>");
		}
	}

	/**
	 * 每天 12:00～14:00, 18:00～22:00推一次
     */
	boolean isUserFreeTime(PushType _type)
	{
		// Only the hour is compared. HEALTH and UNLOCK_STAGE allow hours 8 to 23. LUCKY_ROLL
		// allows hours 12–14 and 18–22, which means 12:00–14:59 and 18:00–22:59. DISCOUNT allows
		// the same hours, or any time on Saturday or Sunday.
		boolean freeTime = false;
		Calendar calendar= Calendar.getInstance();
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);

		switch(_type)
		{
			case HEALTH :
				// HOUR_OF_DAY runs from 0 to 23, so hour < 24 always holds and only the lower
				// bound matters.
				if(hour > 7 && hour < 24)
				{
					freeTime = true;
				}
				break;
			case UNLOCK_STAGE:
				if(hour > 7 && hour < 24)
				{
					freeTime = true;
				}
				break;
			case LUCKY_ROLL :
				if(hour >= 12 && hour <= 14 ||
						hour >= 18 && hour <= 22)
				{
					freeTime = true;
				}
				break;
			case DISCOUNT :
				if(hour >= 12 && hour <= 14 ||
						hour >= 18 && hour <= 22 ||
						calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY||
						calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)
				{
					freeTime = true;
				}
				break;
			default:
				break;
		}
		return freeTime;
	}

	static boolean GameIsKilled()
	{
		// A null current Unity activity is taken to mean the game has been killed.
		return UnityPlayer.currentActivity == null;
	}

	static boolean GameIsRunning()
	{
		// True only when some foreground process has the same name as the Unity activity's
		// package. This needs mContext to be set.
		boolean isAppRunning = false;

		if(!GameIsKilled())
		{
			ActivityManager am = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			if(0 != list.size())
			{
				for(ActivityManager.RunningAppProcessInfo info : list)
				{
					if(info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					{
						if(info.processName.equals(UnityPlayer.currentActivity.getPackageName()))
						{
							isAppRunning = true;
							break;
						}
					}
				}
			}
		}

		return isAppRunning;
	}

	static Context getContext()
	{
		// Falls back to the Unity activity, and can still return null if neither is available.
		if(mContext == null)
		{
			mContext = UnityPlayer.currentActivity;
		}
		return mContext;
	}

	/**
	 * 本地配置文件
     */
	static SharedPreferences getPreferences()
	{
		getContext();

		// Created once and cached, and stays null while no context is available, which the
		// handlers check for.
		if((mSharedPreferences == null) && (mContext != null))
		{
			mSharedPreferences = mContext.getSharedPreferences(GAME_PUSH_FILE, Context.MODE_PRIVATE);
		}

		return mSharedPreferences;
	}

	public static void debugPrint(String tag, String msg)
	{
		// mDebug is a constant true, so every message goes to the log at error level.
		if(mDebug)
		{
			Log.e(tag, msg);
		}
	}

	public static void SetStageIdx(int unlockStageIdx){
		UnlockStagePushHandler.recordStageIdx(unlockStageIdx);
	}

	public static void SetHealthCount(int count){
		HeartPushHandler.setHeartCount(count);
	}

	public static int GetHealthCount(){
		return HeartPushHandler.getHealthCount();
	}

	public static void ConsumeHealth(int amount) {
		HeartPushHandler.consumeHealth(amount);
	};

	public static void AddHealth(int amount){
		HeartPushHandler.addHeartCount(amount);
	}

	public static long GetCountdownTime(int eventTypeIdx){
		// For DISCOUNT this returns the fixed 43,200,000 ms duration.
		PushType pt = PushType.values()[eventTypeIdx];
		if(pt == PushType.HEALTH){
			return HeartPushHandler.getHealthCountdownTime();
		}else if(pt == PushType.LUCKY_ROLL){
			return LuckRollPushHandler.getLuckyRollCountdownTime();
		}else if(pt == PushType.DISCOUNT){
			return DiscountPushHandler.getDiscountDurationTime();
		}else if(pt == PushType.UNLOCK_STAGE){
			return UnlockStagePushHandler.getUnlockCountdownTime();
		}
		return System.currentTimeMillis();
	}


	public static void RecordIsMoneyPlayer(boolean isMoneyPlayer){
		DiscountPushHandler.recordIsConsumePlayer(isMoneyPlayer);
	}

	public static void SetConsumeLevel(int consumeLevel){
		DiscountPushHandler.setConsumeLevel(consumeLevel);
	}

	public static int GetConsumeLevel(){
		return DiscountPushHandler.getConsumeLevel();
	}

	public static boolean IsConnectToNet(){
		getContext();
		// Any exception, such as one from a null context, is printed and reported as not
		// connected.
		boolean netState = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				netState = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netState;
	}

	public static boolean HaveDiscountInfo(){
		return DiscountPushHandler.haveDiscountInfo();
	}

	public static long GetRecordTime(int eventTypeIdx){
		// For DISCOUNT this returns the cached countdown start, or 0 when none is stored.
		PushType pt = PushType.values()[eventTypeIdx];
		if(pt == PushType.HEALTH){
			return HeartPushHandler.getRecordTime();
		}else if(pt == PushType.LUCKY_ROLL){
			return LuckRollPushHandler.getRecordTime();
		}else if(pt == PushType.DISCOUNT){
			return DiscountPushHandler.getRecordTime();
		}else if(pt == PushType.UNLOCK_STAGE){
			return UnlockStagePushHandler.getRecordTime();
		}
		return System.currentTimeMillis();
	}

	public static void StartCountdown(int eventTypeIdx){
		// HEALTH has no branch here, so starting its countdown does nothing.
		PushType pt = PushType.values()[eventTypeIdx];
		if(pt == PushType.DISCOUNT){
			DiscountPushHandler.recordDiscountCountDownTime();
		}else if(pt == PushType.LUCKY_ROLL){
			LuckRollPushHandler.recordTime();
		}else if(pt == PushType.UNLOCK_STAGE){
			UnlockStagePushHandler.recordTime(false);
		}
	}

	/**
	 * Ordinals 0–3 are the int indexes used by the bridge methods and by the notification extra,
	 * so the order of the constants matters.
	 */
	public enum PushType
	{
		HEALTH,		// 生命
		LUCKY_ROLL,	// 幸运转盘 12:00~14:00,  18:00~22:00
		DISCOUNT, 	// 折扣
		UNLOCK_STAGE
	}

	void repeatTask(){
		Context context = mContext;
		// Scheduling is skipped when the ALARM_TIME_START flag is set. The method reads
		// mSharedPreferences and mContext directly, so both must already be initialised.
		boolean alarmTimeStarted = mSharedPreferences.getBoolean(ALARM_TIME_START,false);
		if(!alarmTimeStarted){
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MINUTE, DELAY_TIME);
			Intent intentBR = new Intent(ACTION_MYSELF_HALFHOUR);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so a repeat
			// call replaces the existing alarm instead of adding another.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intentBR,  PendingIntent.FLAG_UPDATE_CURRENT);
			// First fires DELAY_TIME minutes from now, then every 30 * 60 * 1000 = 1,800,000 ms,
			// waking the device.
			am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),  DELAY_TIME * 60 * 1000L,sender);
		}
	}
}
