/*
 * Static helpers that show Android dialogs, toasts and a status-bar notification for the game.
 * Every dialog and toast is built inside a runnable posted with runOnUiThread on the activity from
 * Connect_Five_AndroidActivity.getInstance(). Callers may therefore use them from any thread, but
 * each returns before anything appears. Text input reports back through TextInputListener, and
 * showToast and hideShowenToast share one Toast reference.
 */
package org.zaldavik.connectFiveAndroid;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import org.nova.connectFiveAndroid.R;

public class AndroidGuiStuff {
	/**
	 *  Default notification channel id
	 */
	private static final String CHANNEL_ID_DEFAULT = "default";

	/**
	 * Callback for showTextInput and showPasswordInput; the dialog invokes its methods on the UI
	 * thread.
	 */
	public interface TextInputListener{
		void onTextInput(String text);
		void onCancel();
	}

	/**
	 * Same as showTextInput, but the field hides the typed characters.
	 */
	public static void showPasswordInput(final String title, final String message, final String text, final TextInputListener listener){
		showCharInput(title, message, text, true, listener);
	}

	public static void showTextInput(final String title, final String message, final String text, final TextInputListener listener){
		showCharInput(title, message, text, false, listener);
	}

	/**
	 * Builds the dialog around an EditText prefilled with text and centered. Password mode
	 * combines the text class with the password variation.
	 */
	private static void showCharInput(final String title, final String message, final String text, final boolean password, final TextInputListener listener){
		Connect_Five_AndroidActivity.getInstance().runOnUiThread(() -> {
			final Builder alert = new Builder(Connect_Five_AndroidActivity.getInstance());
			alert.setTitle(title);
			alert.setMessage(message);
			final EditText editText;
			editText = new EditText(Connect_Five_AndroidActivity.getInstance());
			editText.setTextSize(20);
			editText.setText(text);
			editText.setGravity(Gravity.CENTER_HORIZONTAL);
			if(password){
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			alert.setView(editText);
			alert.setPositiveButton("OK", (dialog, whichButton) -> {
				listener.onTextInput(editText.getText().toString());
			});
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					listener.onCancel();
				}
			});
			final AlertDialog dialog = alert.create();
			// AlertDialog buttons dismiss the dialog, so this listener also runs after OK and
			// after Cancel, not only on a back press. onCancel is therefore reached after
			// onTextInput, and twice on Cancel, so listeners must cope with that.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(final DialogInterface dialog) {
					listener.onCancel();
				}
			});
			// Focus and the soft keyboard are requested only once the dialog is showing;
			// SHOW_IMPLICIT asks for the keyboard without forcing it.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(final DialogInterface dialog) {
					editText.requestFocus();
					final InputMethodManager imgr = (InputMethodManager) Connect_Five_AndroidActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
					imgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			});
			dialog.show();
		});
	}

	/**
	 * Passes a null title, which makes the other overload skip setTitle.
	 */
	public static void showAlert(final String message) {
		showAlert(null, message);
	}

	public static void showAlert(final String title, final String message) {
		Connect_Five_AndroidActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Builder builder = new Builder(Connect_Five_AndroidActivity.getInstance());
				if (title != null) {
					builder.setTitle(title);
				}
				// The OK button has a null listener, so it only dismisses the dialog.
				builder.setMessage(message).setNeutralButton(android.R.string.ok, null);
				final AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * Uses fixed "OK" and "Cancel" labels; a null listener leaves that button only closing the
	 * dialog.
	 */
	public static void showDialog(final String title, final String text, final DialogInterface.OnClickListener ok, final DialogInterface.OnClickListener cancel) {
		showDialog(title, text, "OK", ok, "Cancel", cancel);
	}

	public static void showDialog(final String title, final String text, final String okText, final DialogInterface.OnClickListener ok, final String cancelText, final DialogInterface.OnClickListener cancel) {
		Connect_Five_AndroidActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Builder builder = new Builder(Connect_Five_AndroidActivity.getInstance());
				builder.setTitle(title);
				builder.setMessage(text);
				builder.setPositiveButton(okText, ok);
				builder.setNegativeButton(cancelText, cancel);

				final AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * imageID is a drawable resource id, scaled to fit inside the dialog above an OK button whose
	 * listener does nothing beyond the dialog closing.
	 */
	public static void showImageDialog(final String title, final String text, final int imageID, final DialogInterface.OnClickListener ok) {
		Connect_Five_AndroidActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Builder builder = new Builder(Connect_Five_AndroidActivity.getInstance());
				builder.setTitle(title);
				builder.setMessage(text);

				final ImageView imageView = new ImageView(Connect_Five_AndroidActivity.getInstance());
				imageView.setImageResource(imageID);
				imageView.setScaleType(ScaleType.FIT_CENTER);
				builder.setView(imageView);

				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
					}
				});
				final AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * Last toast made by showToast; written on the UI thread and read by hideShowenToast.
	 */
	private static Toast toast = null;

	public static void showToast(final CharSequence c){
		Connect_Five_AndroidActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Debug log of whether no toast has been made yet.
				Log.d("C5","run"+(toast==null));
				// Each call creates a new toast and overwrites the reference, so hideShowenToast
				// can cancel only the most recent one.
				toast = Toast.makeText(Connect_Five_AndroidActivity.getInstance(), c, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	/**
	 * Does nothing before the first toast; otherwise cancels the latest one.
	 */
	public static void hideShowenToast() {
		if (toast==null){
			return;
		}
		toast.cancel();
	}

	/**
	 * Uses the current activity's Application as the context.
	 */
	public static void showNotification(String title, String message) {
		showNotification(title, message, Connect_Five_AndroidActivity.getInstance().getApplication());
	}

	/**
	 * Posts on the "default" channel (created here, as Android 8 and later drop notifications on a
	 * missing channel) with a red light, 500 ms on and 2000 ms off. Tapping auto-cancels it and
	 * fires an immutable PendingIntent built from an empty Intent.
	 */
	public static void showNotification(String title, String message, Application app) {
		final Intent intent = new Intent();
		final int REQUEST_CODE = 0;

		
		
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(app, CHANNEL_ID_DEFAULT)
				.setContentTitle(title)
				.setContentText(message).setSmallIcon(R.mipmap.icon_simple)
				.setAutoCancel(true)
				.setLights(Color.RED, 500, 2000);
		
		mBuilder.setContentIntent(PendingIntent.getActivity(app.getApplicationContext(), REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE));

		NotificationManager mNotificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android 8 (API 26); creating one with an id that already exists
		// adds no second channel, so repeating this on every post leaves one channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID_DEFAULT, app.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		// With the fixed id 42, each new notification from here replaces the one still showing
		// instead of stacking.
		mNotificationManager.notify(42, mBuilder.build());
	}
}
