/* Stand-in for Google Play Games' Games entry point: achievements of each signed-in account are
 * kept in memory; no network. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

public final class Games {

	// Steps per achievement id, per account. An unlocked achievement holds UNLOCKED.
	private static final HashMap<String, HashMap<String, Integer>> progress = new HashMap<>();
	private static final int UNLOCKED = Integer.MAX_VALUE;

	private Games() {}

	private static String accountOf(final GoogleApiClient client) {
		final String account = client.getAccountName();
		if (account == null)
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		return account;
	}

	private static HashMap<String, Integer> progressOf(final GoogleApiClient client) {
		return progress.computeIfAbsent(accountOf(client), a -> new HashMap<>());
	}

	public static final class Achievements {

		private Achievements() {}

		public static void unlock(final GoogleApiClient client, final String id) {
			synchronized (progress) {
				progressOf(client).put(id, UNLOCKED);
			}
		}

		public static void increment(final GoogleApiClient client, final String id, final int numSteps) {
			synchronized (progress) {
				progressOf(client).merge(id, numSteps, (old, steps) -> old == UNLOCKED ? old : old + steps);
			}
		}

		/** The viewer's intent; its extra "achievements" carries the account's steps by id. */
		public static Intent getAchievementsIntent(final GoogleApiClient client) {
			synchronized (progress) {
				return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
						.putExtra("achievements", new HashMap<>(progressOf(client)));
			}
		}
	}

	public static final class Players {

		private Players() {}

		/** A stable id derived from the signed-in account. */
		public static String getCurrentPlayerId(final GoogleApiClient client) {
			return UUID.nameUUIDFromBytes(accountOf(client).getBytes(StandardCharsets.UTF_8)).toString();
		}
	}
}
