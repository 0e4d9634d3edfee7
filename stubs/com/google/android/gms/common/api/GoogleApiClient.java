/* Stand-in for Google Play services' GoogleApiClient: connecting signs in with a Google account
 * the device's AccountManager holds; no network. */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class GoogleApiClient {

	private final Context context;
	private String accountName;

	public GoogleApiClient(final Context context) {
		this.context = context;
	}

	/** Stays disconnected when the device holds no Google account. */
	public synchronized void connect() {
		if (accountName != null)
			return;
		final Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		if (accounts.length > 0)
			accountName = accounts[0].name;
	}

	public synchronized void disconnect() {
		accountName = null;
	}

	public synchronized boolean isConnected() {
		return accountName != null;
	}

	/** The signed-in account, null while disconnected. */
	public synchronized String getAccountName() {
		return accountName;
	}
}
