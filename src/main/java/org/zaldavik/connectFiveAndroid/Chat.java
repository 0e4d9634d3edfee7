/*
 * Shows chat lines in the lower left of a scene and collects outgoing messages through an Android
 * dialog. Local and received text both go through onTextInput on the update thread, which wraps it
 * into lines. Each line is a pooled Text that moves older lines by its height, stays 10 s and
 * fades over 5 s. It is then detached and returned to the pool.
 */
package org.zaldavik.connectFiveAndroid;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.LinkedList;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.modifier.IModifier;

public class Chat implements ChatListener{
	/**
	 * Also the character capacity of each pooled Text.
	 */
	private final static int maxCharPerLine=32;
	private final LinkedList<Text> visibleTextList;
	private final ReusableObjectList<Text> reusableTextList;
	private final Scene scene;
	private AlertDialog dialog;
	private EditText editText;
	
	public Chat(final Scene scene) {
		// dialog and editText are assigned in this runnable, not during the constructor; showInput
		// posts to the same UI thread later, so its runnable comes after this one.
		Connect_Five_AndroidActivity.getInstance().runOnUiThread(() -> {
			final Builder alert = new Builder(Connect_Five_AndroidActivity.getInstance());
			alert.setTitle("Chat with your opponent");
			editText = new EditText(Connect_Five_AndroidActivity.getInstance());
			editText.setTextSize(20);
			editText.setGravity(Gravity.CENTER_HORIZONTAL);
			alert.setView(editText);
			// The sent text is shown locally first (its lines are added on the update thread, which
			// runs the scene), then handed to chatOutput on a background thread. chatOutput must be
			// set before the first send.
			alert.setPositiveButton("Send", (di, i) -> {
				final String s = editText.getText().toString();
				Connect_Five_AndroidActivity.getInstance().runOnUpdateThread(() -> onTextInput(s));
				new PublishChatAsyncTask().execute(s);
			});
			// Cancel has no listener, so the dialog just closes.
			alert.setNegativeButton("Cancel", null);
			dialog = alert.create();
			
			dialog.setOnShowListener((final DialogInterface di) -> {
				editText.requestFocus();
				final InputMethodManager imgr = (InputMethodManager) Connect_Five_AndroidActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
				imgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			});
		});
		
		this.scene = scene;
		visibleTextList = new LinkedList<Text>();
		reusableTextList = new ReusableObjectList<Text>() {

			// A recycled line may still hold its old fade sequence and zero alpha, so both are
			// reset before reuse.
			@Override
			protected void onReuse(final Text obj) {
				obj.clearEntityModifiers();
				obj.setAlpha(1);
				obj.setVisible(true);
			}

			@Override
			protected Text onCreate() {
				return new Text(0, 0, GameHUD.hudFont, "", maxCharPerLine, new TextOptions(HorizontalAlign.LEFT), Connect_Five_AndroidActivity.getInstance().getVertexBufferObjectManager());
			}
		};
	}

	/**
	 * Clears the previous entry before showing the dialog again.
	 */
	public void showInput(){
		Connect_Five_AndroidActivity.getInstance().runOnUiThread(() -> {
			editText.setText("");
			dialog.show();
		});
	}

	/**
	 * Text under 32 characters is one line; longer text is split at spaces and packed greedily,
	 * and only word letters, not spaces, count toward 32. Words of 20 and 15 letters: after the
	 * second word the count is 35, above 32 on a nonempty line, so the first word becomes a line
	 * and the second starts the next.
	 */
	public void onTextInput(final String text) {
		if (text.length()<maxCharPerLine){
			addLine(text);
		}else{
			final String[] s = text.split(" ");
			int length=0;
			StringBuilder sb = new StringBuilder();
			for (final String string : s) {
				length+=string.length();
				// a first word over 32 starts the first line itself, with no empty line before it
				if (length>maxCharPerLine && sb.length()>0){
					addLine(sb.toString());
					length = string.length();
					sb = new StringBuilder(string);
				}else{
					if (sb.length()>0){
						sb.append(' ');
					}
					sb.append(string);
				}
			}
			addLine(sb.toString());
		}
	}

	private void addLine(final String text) {
		// Every new line starts at the same height, 100 times the display adjustment, 20 units
		// from the left.
		final float y = DisplayProperties.displaySizeAdjustment*100;

		final Text t = reusableTextList.getReusedObject();
		// Anchoring at the text's corner keeps lines of different widths aligned at x 20.
		t.setAnchorCenter(0, 0);
		t.setText(text);
		t.setScale(0.7f);
		t.setPosition(20, y);

		final IEntityModifier a = new DelayModifier(10);
		a.setAutoUnregisterWhenFinished(true);
		final IEntityModifier b = new AlphaModifier(5, 1, 0);
		b.setAutoUnregisterWhenFinished(true);
		final IEntityModifier modifierSequence = new SequenceEntityModifier(a, b);
		modifierSequence.setAutoUnregisterWhenFinished(true);
		IModifier.IModifierListener<IEntity> l = new IModifier.IModifierListener<IEntity>() {

			@Override
			public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
			}

			@Override
			public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
				// Detaching, unlisting and pooling are posted together to the update thread, so a
				// recycled line has left the scene and the list before the pool can hand it out
				// again.
				Connect_Five_AndroidActivity.getInstance().runOnUpdateThread(() -> {
					t.detachSelf();
					synchronized (visibleTextList) {
						visibleTextList.remove(t);
					}

					reusableTextList.submitUnusedObject(t);					
				});
			}
			

		};
		modifierSequence.addModifierListener(l);

		t.registerEntityModifier(modifierSequence);

		scene.attachChild(t);

		// Measured after setText and setScale, so older lines move by exactly this line's scaled
		// height and stack beside it without overlap.
		final float heightScaled = t.getHeightScaled();
		synchronized (visibleTextList) {
			for (final Text s : visibleTextList) {
				s.setY(s.getY()+heightScaled);
			}
			visibleTextList.add(t);
		}
	}
	
	@Override
	public void onChatMessageRecieved(final String message) {
		// Received messages take the same wrapping path as local ones, on the update thread.
		Connect_Five_AndroidActivity.getInstance().runOnUpdateThread(() -> onTextInput(message));
	}

	private ChatListener chatOutput;

	public void setChatOutput(final ChatListener l) {
		chatOutput=l;
	}

	/**
	 * Runs chatOutput's handling of the sent text on a background thread instead of the UI thread.
	 */
	private class PublishChatAsyncTask extends AsyncTask<String,Void,Void> {
		@Override
		protected Void doInBackground(final String... p) {
			chatOutput.onChatMessageRecieved(p[0]);
			return null;
		}
	}


}
