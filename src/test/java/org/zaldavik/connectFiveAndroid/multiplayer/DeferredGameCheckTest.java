/*
 * Tests the background check for deferred games. The app must have scheduled
 * DeferredGamePullJobService under id 1337 at the configured interval and asked for notification
 * permission. After the server gives the app's account a turn, running the job must post a
 * notification saying how many games await the app. check starts the service directly and polls
 * the first notification. newTurnForApp runs twice, so the second check expects two games.
 */
package org.zaldavik.connectFiveAndroid.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zaldavik.connectFiveAndroid.AppDriver;
import org.zaldavik.connectFiveAndroid.ServerAppTest;
import org.zaldavik.connectFiveAndroid.Settings;
import org.zaldavik.connectFiveAndroid.multiplayer.OnlineTestSupport.Player;
import org.zaldavik.connectFiveAndroid.webInteraction.WebInteraction;

@RunWith(RobolectricTestRunner.class)
public class DeferredGameCheckTest extends ServerAppTest {
	/** Runs the scheduled job as the scheduler would and waits for the notification's text. */
	private void check(final String text) {
		Robolectric.setupService(DeferredGamePullJobService.class).onStartJob(null);
		final NotificationManager notifications = app.activity.getSystemService(NotificationManager.class);
		AppDriver.waitUntil(text, () -> {
			final List<Notification> all = shadowOf(notifications).getAllNotifications();
			// Only the first notification's text is compared. The wait keeps polling while the
			// work started by onStartJob is still going.
			return !all.isEmpty() && text.equals(String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
		});
		// what Android 8 and 12 require of a notification that is shown and tapped
		final Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		// The channel named by the notification must exist, and its tap intent must be immutable.
		assertNotNull(notifications.getNotificationChannel(shown.getChannelId()));
		assertTrue(shadowOf(shown.contentIntent).isImmutable());
	}

	@Test
	public void scheduledCheckTellsWhoseTurnItIs() throws Exception {
		final JobInfo job = app.activity.getSystemService(JobScheduler.class).getPendingJob(1337);
		assertEquals(DeferredGamePullJobService.class.getName(), job.getService().getClassName());
		// The interval setting is multiplied by 60000, so it counts minutes. A setting of 15 would
		// give 900000 ms.
		assertEquals(Settings.getInstance().getPullInterval() * 60000L, job.getIntervalMillis());
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);

		// This player logs in with the app's own account key and password, so the games it starts
		// belong to the app.
		final Player me = new Player(server, new String[] {WebInteraction.getAccountKey(), Settings.getInstance().getAccountPassword()}, "");
		final Player bob = new Player(server, "Bob");
		OnlineTestSupport.newTurnForApp(me, bob);
		// One game is written out as "one". The second turn for the same account gives the digit
		// form "2 deferred games".
		check("It's your turn on one deferred game");
		OnlineTestSupport.newTurnForApp(me, bob);
		check("It's your turn on 2 deferred games");
	}
}
