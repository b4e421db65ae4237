/*
 * Drives the game push receiver end to end with Robolectric shadows, faking each condition it
 * checks. The local hour is faked by moving the JVM's default time zone, the game's foreground
 * state through the shadowed ActivityManager's process list, and elapsed time by writing older
 * start times into the push preferences file. Each push test then sends a broadcast and reads what
 * the shadowed NotificationManager has posted. The last tests call the receiver's static health
 * and discount helpers directly.
 */
package com.dorrafen.adlib.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorrafen.adlib.AppTest;
import com.dorrafen.adlib.ContentServer;
import com.dorrafen.adlib.R;
import com.drasavia.ad.launcher.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class GamePushTest extends AppTest {
    /**
     * Int push types as the receiver's static methods take them; the lucky-roll test checks that
     * the posted intent's PushType extra carries the same number.
     */
    static final int HEALTH = 0, LUCKY_ROLL = 1, DISCOUNT = 2, UNLOCK_STAGE = 3;
    TimeZone zone;
    NotificationManager notifications;

    @Before
    public void startGame() {
        // Saved before any localHour call so restoreZone can undo the shift; otherwise the moved
        // zone would leak into later tests in the same JVM.
        zone = TimeZone.getDefault();
        startMain();
        notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reports the app's process as cached, so the foreground check does not hold a push back
        // unless a test calls gameInFront(true).
        gameInFront(false);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Picks the time zone in which it is now the given hour. */
    static void localHour(int hour) {
        // The double modulo keeps the difference in 0..23 even when it is negative, and values
        // above 12 fold to a westward offset: at 20 UTC, hour 13 gives (-7 % 24 + 24) % 24 = 17,
        // which becomes UTC-7.
        int offset = ((hour - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 12 ? offset - 24 : offset)));
    }

    static void gameInFront(boolean front) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app().getPackageName();
        info.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
    }

    /** Moves a recorded start back, as if it had been made that long ago. */
    static void startedAgo(String key, Duration ago) {
        // Stores now minus the duration, so 7 hours back is 25,200,000 ms earlier; commit writes
        // synchronously, so the next broadcast already reads the new value.
        app().getSharedPreferences(GamePushReceiver.GAME_PUSH_FILE, 0).edit()
                .putLong(key, System.currentTimeMillis() - ago.toMillis()).commit();
    }

    static void broadcast(String action) {
        app().sendBroadcast(new Intent(action));
        idle();
    }

    List<Notification> posted() {
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void aNetworkChangePostsTheLuckyRollPushOnceUntilItIsDismissed() throws Exception {
        ContentServer server = new ContentServer();
        try {
            localHour(13);
            GamePushReceiver.StartCountdown(LUCKY_ROLL);
            // Backdated past the countdown; without this step no push comes, as the next test
            // shows.
            startedAgo(LuckRollPushHandler.RECORD_LUCKY_ROLL_TIME_KEY, Duration.ofHours(7));
            broadcast(GamePushReceiver.ACTION_NETWORK_CHANGE);
            Notification push = posted().get(0);
            assertEquals(app().getString(R.string.push_lucky_roll_txt), push.extras.getString(Notification.EXTRA_TEXT));
            Intent open = shadowOf(push.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(LUCKY_ROLL, open.getIntExtra("PushType", -1));
            await(() -> server.count("/params") == 1);

            // cancelAll alone does not allow a second push; only the delete broadcast does, after
            // which the next network change posts again.
            notifications.cancelAll();
            broadcast(GamePushReceiver.ACTION_NETWORK_CHANGE);
            assertTrue(posted().isEmpty());
            broadcast(GamePushReceiver.DELETE_NOTIFICATION_ACTION);
            broadcast(GamePushReceiver.ACTION_NETWORK_CHANGE);
            assertEquals(1, posted().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void noPushWithTheGameInFrontOutOfHoursOrWhileTheCountdownRuns() {
        // Each block below lifts the previous hold, so only one reason can stop the push: first
        // the running countdown, then the game in front, then hour 3.
        localHour(13);
        GamePushReceiver.StartCountdown(LUCKY_ROLL);
        broadcast(GamePushReceiver.ACTION_NETWORK_CHANGE);
        assertTrue(posted().isEmpty());

        startedAgo(LuckRollPushHandler.RECORD_LUCKY_ROLL_TIME_KEY, Duration.ofHours(7));
        gameInFront(true);
        broadcast(GamePushReceiver.ACTION_NETWORK_CHANGE);
        assertTrue(posted().isEmpty());

        gameInFront(false);
        localHour(3);
        broadcast(GamePushReceiver.ACTION_NETWORK_CHANGE);
        assertTrue(posted().isEmpty());
    }

    @Test
    public void theUnlockStagePushComesAfterItsCountdownAndCleaningStopsIt() {
        localHour(9);
        GamePushReceiver.SetStageIdx(4);
        long before = System.currentTimeMillis();
        GamePushReceiver.StartCountdown(UNLOCK_STAGE);
        assertTrue(GamePushReceiver.GetRecordTime(UNLOCK_STAGE) >= before);
        broadcast(GamePushReceiver.ACTION_NETWORK_CHANGE);
        assertTrue(posted().isEmpty());
        // Backdated by exactly GetCountdownTime, so the countdown has just run out.
        startedAgo(UnlockStagePushHandler.RECORD_UNLOCK_STAGE_TIME_KEY,
                Duration.ofMillis(GamePushReceiver.GetCountdownTime(UNLOCK_STAGE)));
        broadcast(GamePushReceiver.ACTION_NETWORK_CHANGE);
        assertEquals(app().getString(R.string.push_unlock_stage_txt), posted().get(0).extras.getString(Notification.EXTRA_TEXT));

        notifications.cancelAll();
        // After both resets the record time reads 0 and a network change posts nothing, so a
        // cleared record does not restart the push.
        GamePushReceiver.cleanNotificationFlag();
        GamePushReceiver.CleanPushRecordTime(UNLOCK_STAGE);
        assertEquals(0, GamePushReceiver.GetRecordTime(UNLOCK_STAGE));
        broadcast(GamePushReceiver.ACTION_NETWORK_CHANGE);
        assertTrue(posted().isEmpty());
    }

    @Test
    public void freeHoursDependOnThePushType() {
        GamePushReceiver receiver = new GamePushReceiver();
        // At 13 lucky roll and health are free; at 16 lucky roll is not but unlock stage is; at 5
        // neither unlock stage nor health is, so the windows differ per type.
        localHour(13);
        assertTrue(receiver.isUserFreeTime(GamePushReceiver.PushType.LUCKY_ROLL));
        assertTrue(receiver.isUserFreeTime(GamePushReceiver.PushType.HEALTH));
        localHour(16);
        assertFalse(receiver.isUserFreeTime(GamePushReceiver.PushType.LUCKY_ROLL));
        assertTrue(receiver.isUserFreeTime(GamePushReceiver.PushType.UNLOCK_STAGE));
        localHour(5);
        assertFalse(receiver.isUserFreeTime(GamePushReceiver.PushType.UNLOCK_STAGE));
        assertFalse(receiver.isUserFreeTime(GamePushReceiver.PushType.HEALTH));
    }

    @Test
    public void healthIsKeptAndNeverGoesBelowZero() {
        GamePushReceiver.SetHealthCount(5);
        GamePushReceiver.AddHealth(2);
        assertEquals(7, GamePushReceiver.GetHealthCount());
        // Consuming 10 from 7 clamps at 0 instead of -3, and that 0 is written to preferences; the
        // -1 default would show a missing key.
        GamePushReceiver.ConsumeHealth(10);
        assertEquals(0, GamePushReceiver.GetHealthCount());
        assertEquals(0, app().getSharedPreferences(GamePushReceiver.GAME_PUSH_FILE, 0)
                .getInt(HeartPushHandler.RECORD_HEART_COUNT_KEY, -1));
    }

    @Test
    public void theDiscountWaitIsShorterForPayingPlayers() {
        // On Saturday or Sunday the asserts expect discount info right after InitDiscountPushTime;
        // on other days it appears only once the wait has passed.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        assertFalse(GamePushReceiver.HaveDiscountInfo());
        DiscountPushHandler.InitDiscountPushTime();
        GamePushReceiver.RecordIsMoneyPlayer(true);
        GamePushReceiver.SetConsumeLevel(5);
        assertEquals(5, GamePushReceiver.GetConsumeLevel());
        assertEquals(weekend, GamePushReceiver.HaveDiscountInfo());
        startedAgo(DiscountPushHandler.RECORD_DISCOUNT_PUSH_TIME_KEY, Duration.ofDays(2));
        assertTrue(GamePushReceiver.HaveDiscountInfo());

        // On a weekday the same 2-day-old start is enough for a paying player but not for a
        // non-paying one, for whom 5 days suffices.
        GamePushReceiver.RecordIsMoneyPlayer(false);
        assertEquals(weekend, GamePushReceiver.HaveDiscountInfo());
        startedAgo(DiscountPushHandler.RECORD_DISCOUNT_PUSH_TIME_KEY, Duration.ofDays(5));
        assertTrue(GamePushReceiver.HaveDiscountInfo());
        assertTrue(GamePushReceiver.IsConnectToNet());
    }
}
