/*
 * Builds and runs the options menu, where the player toggles sound, music and vibration, switches
 * design, sets an online alias and password, and picks how often deferred games are checked. The
 * constructor creates one menu item per MenuType from the current Design and sets each label from
 * Settings through the same setters the click handler uses, so the labels and the audio and
 * vibration state start in sync. Clicks go to onMenuItemClicked, which flips the label, stores the
 * choice in Settings and applies it. Alias and password changes open input dialogs and run their
 * server calls on background threads, using volatile flags to stop duplicate dialogs.
 */
package org.zaldavik.connectFiveAndroid.scenes;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.scene.menu.item.IMenuItem;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.zaldavik.connectFiveAndroid.AndroidGuiStuff;
import org.zaldavik.connectFiveAndroid.AndroidGuiStuff.TextInputListener;
import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;
import org.zaldavik.connectFiveAndroid.ModMusicManager;
import org.zaldavik.connectFiveAndroid.Settings;
import org.zaldavik.connectFiveAndroid.VibrateHelper;
import org.zaldavik.connectFiveAndroid.design.Design;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem.MenuType;
import org.zaldavik.connectFiveAndroid.design.MoireDesign;
import org.zaldavik.connectFiveAndroid.design.NovaDesign;
import org.zaldavik.connectFiveAndroid.multiplayer.DeferredGamePullService;
import org.zaldavik.connectFiveAndroid.webInteraction.WebInteraction;
import org.zaldavik.connectFiveAndroid.webInteraction.WebInteractionException;
import org.zaldavik.util.Util;

public class OptionsScene extends MenuScene implements MenuScene.IOnMenuItemClickListener, ManagedScene{

	/**
	 * Minutes between deferred-game checks, with -1 meaning off; intervalStrings holds the
	 * matching label at each index, so both arrays must keep the same length and order.
	 */
	private static final int[] intervalTimes = new int[] { -1, 1, 5, 15, 60, 180, 720, 2880 };
	private static final String[] intervalStrings = new String[] { "Off", "1 min", "5 min", "15 min", " 1 hour", "3 hours", "12 hours", "2 days" };

	/**
	 * Set while a dialog is open and cleared from dialog callbacks or worker threads, hence
	 * volatile so the UI thread sees the change.
	 */
	volatile private boolean aliasInputVisible = false;
	volatile private boolean passwordChangeInputVisible = false;

	private final ExtendedMenuItem soundOnOff;
	private final ExtendedMenuItem musicOnOff;
	private final ExtendedMenuItem vibrationOnOff;
	private final ExtendedMenuItem designSwitch;
	private final ExtendedMenuItem aliasSet;
	private final ExtendedMenuItem pwdSet;
	private final ExtendedMenuItem pullIntervalSet;

	public OptionsScene(final Camera myCamera, final IBackground iBackground, final VertexBufferObjectManager vbom) {
		/* Calls super to implement MenuScene and sets up camera */
		super(myCamera);

		// adding background
		setBackground(iBackground);
		setBackgroundEnabled(true);

		// Every item is built by the design active now; a design switch made later in this scene
		// only affects items created after a restart.
		final Design design = Settings.getInstance().getDesign();

		// adding items:

		// Sound on/off
		this.soundOnOff = design.createMenuItem(MenuType.Sound, vbom);
		// Sets the label and also applies the stored state to the sound manager, music manager and
		// vibration helper before the scene is shown.
		setSound(Settings.getInstance().isSoundOn());
		this.addMenuItem(this.soundOnOff);

		// music on/off
		this.musicOnOff = design.createMenuItem(MenuType.Music, vbom);
		setMusic(Settings.getInstance().isMusicOn());
		this.addMenuItem(this.musicOnOff);

		// vibration on/off
		this.vibrationOnOff = design.createMenuItem(MenuType.Vibration, vbom);
		setVibration(Settings.getInstance().isVibrating());
		this.addMenuItem(this.vibrationOnOff);

		// Design Switch
		this.designSwitch = design.createMenuItem(MenuType.Design, vbom);
		this.designSwitch.setText("Design: " + Settings.getInstance().getDesign().getName());
		this.addMenuItem(this.designSwitch);

		// Alias name
		this.aliasSet = design.createMenuItem(MenuType.Alias, vbom);
		this.aliasSet.setText("Alias: " + Settings.getInstance().getAlias());
		this.addMenuItem(this.aliasSet);

		// Alias pwd
		this.pwdSet = design.createMenuItem(MenuType.Password, vbom);
		this.pwdSet.setText("Password (optional)");
		this.addMenuItem(this.pwdSet);

		// Pull intervall
		this.pullIntervalSet = design.createMenuItem(MenuType.Interval, vbom);
		this.pullIntervalSet.setText(getIntervalString(Settings.getInstance().getPullInterval()));
		this.addMenuItem(this.pullIntervalSet);


		// The animator must be set and all items added before buildAnimations, which lays out the
		// items that exist at that point.
		this.setMenuSceneAnimator(design.createMenuSceneAnimator());
		buildAnimations();
		this.setOnMenuItemClickListener(this);
	}


	/** Button handler */
	@Override
	public boolean onMenuItemClicked(final MenuScene pMenuScene, final IMenuItem pMenuItem, final float pMenuItemLocalX, final float pMenuItemLocalY) {
		// Each branch matches the item ID against a MenuType ordinal; returning true marks the
		// click as handled and false leaves it unhandled.
		int id = pMenuItem.getID();

		// sound on/off
		if (id == MenuType.Sound.ordinal()) {
			VibrateHelper.vibrate(VibrateHelper.TYPE_BUTTON);
			// The new state is the inverse of what the label shows, so the label doubles as the
			// current toggle state.
			final boolean soundOn = !(this.soundOnOff.getText() == "Sound: On");
			setSound(soundOn);
			Settings.getInstance().setSoundOn(soundOn);
			return true;
		}

		// music on/off
		if (id == MenuType.Music.ordinal()) {
			VibrateHelper.vibrate(VibrateHelper.TYPE_BUTTON);
			final boolean musicOn = !(this.musicOnOff.getText() == "Music: On");
			setMusic(musicOn);
			Settings.getInstance().setMusicOn(musicOn);
			return true;
		}

		// vibration on/off
		if (id == MenuType.Vibration.ordinal()) {
			// The new setting is applied before the click vibration, so the feedback already
			// follows the toggled state.
			final boolean vibrationOn = !(this.vibrationOnOff.getText() == "Vibration: On");
			setVibration(vibrationOn);
			Settings.getInstance().setVibrating(vibrationOn);
			VibrateHelper.vibrate(VibrateHelper.TYPE_BUTTON);
			return true;
		}

		// switch design
		if (id == MenuType.Design.ordinal()) {
			VibrateHelper.vibrate(VibrateHelper.TYPE_BUTTON);

			// Only an exact "Design: Default" label switches to Moiré; any other label, including
			// one from another design name, switches to NovaDesign.
			if (this.designSwitch.getText().equals("Design: Default")) {
				designSwitch.setText("Design: Moir\u00e9");
				Settings.getInstance().setDesign(new MoireDesign());
			} else {
				designSwitch.setText("Design: Default");
				Settings.getInstance().setDesign(new NovaDesign());
			}

			AndroidGuiStuff.showToast("Design will be changed at next game launch.");
			return true;
		}

		// alias set
		if (id == MenuType.Alias.ordinal()) {
			VibrateHelper.vibrate(VibrateHelper.TYPE_BUTTON);
			showAliasInput();
			return true;
		}

		// pwd set
		if (id == MenuType.Password.ordinal()) {
			VibrateHelper.vibrate(VibrateHelper.TYPE_BUTTON);
			showPasswordChangeInput();
			return true;
		}

		// pull interval set
		if (id == MenuType.Interval.ordinal()) {
			VibrateHelper.vibrate(VibrateHelper.TYPE_BUTTON);

			int time = Settings.getInstance().getPullInterval();
			// Advances to the next entry, wrapping at the end; e.g. 15 is at index 3 so it becomes
			// 60, 2880 wraps to -1 (off), and a stored value not in the table leaves index 0,
			// which also gives off.
			int index = 0;
			for (int i = 0; i < intervalTimes.length; i++)
				if (time == intervalTimes[i])
					index = (i + 1) % intervalTimes.length;

			time = intervalTimes[index];
			Settings.getInstance().setPullInterval(time);
			pullIntervalSet.setText(getIntervalString(time));

			// Any positive interval gets the periodic-check notice; -1 falls to the never-check
			// notice.
			if (time > 0) {
				final String timeAsString = getIntervallTimeAsString(Settings.getInstance().getPullInterval());
				AndroidGuiStuff.showToast("This app will try to connect to the Connect 5 Servers every " + timeAsString
						+ " to check if there are any changes in the deferred games you take part.");
			} else {
				AndroidGuiStuff.showToast("This app will never automatically check for changes in the deferred games you participate. You have to do this on your own.");
			}

			// Called after the new interval is saved, whether checks were turned on or off.
			DeferredGamePullService.startDeferredGamePullService(Connect_Five_AndroidActivity.getInstance());
			return true;
		}

		// default
		return false;
	}

	private void setSound(final boolean on) {
		if (on == false) {
			this.soundOnOff.setText("Sound: Off");
			Connect_Five_AndroidActivity.getInstance().getSoundManager().setMasterVolume(0);
		} else {
			this.soundOnOff.setText("Sound: On");
			Connect_Five_AndroidActivity.getInstance().getSoundManager().setMasterVolume(1);
		}
	}

	private void setMusic(final boolean on) {
		if (on == false) {
			this.musicOnOff.setText("Music: Off");
		} else {
			this.musicOnOff.setText("Music: On");
		}
		ModMusicManager.getInstance().setMusicOn(on);
	}

	private void setVibration(final boolean on) {
		VibrateHelper.setEnabled(on);
		if (on == false) {
			this.vibrationOnOff.setText("Vibration: Off");
		} else {
			this.vibrationOnOff.setText("Vibration: On");
		}

	}

	public void showAliasInput() {
		// Ignores repeat clicks while an alias dialog or its server call is still pending.
		if (this.aliasInputVisible)
			return;

		this.aliasInputVisible = true;

		AndroidGuiStuff.showTextInput("Alias",
				"An Alias is required for the multiplayer",
				this.aliasSet.getText().toString().replace("Alias: ", ""), new TextInputListener() {
					@Override
					public void onTextInput(final String inText) {

						String currentText = inText;

						// Control characters are removed and newlines and '~' become spaces before
						// trimming and length checks.
						currentText = Util.removeControllChars(currentText).replace('\n', ' ').replace('~', ' ');

						// check for leading white spaces
						while (currentText.length() > 0 && currentText.charAt(0) == ' ')
							currentText = currentText.substring(1);

						// check for trailing white spaces
						while (currentText.length() > 1 && currentText.charAt(currentText.length() - 1) == ' ')
							currentText = currentText.substring(0, currentText.length() - 1);


						// Too short or too long text reopens the dialog with the same listener and
						// the cleaned text, so the visible flag stays set until an alias is
						// accepted or the dialog is cancelled.
						if (currentText.length() < Settings.ALIAS_LENGTH_MIN)
							AndroidGuiStuff.showTextInput("Alias",
									"An Alias is required for the multiplayer\n(minimum 3 charakters)", currentText, this);
						else if (currentText.length() > Settings.ALIAS_LENGTH_MAX)
							AndroidGuiStuff.showTextInput("Alias",
									"An Alias is required for the multiplayer\n(maximum 12 charakters)", currentText, this);
						else {
							final TextInputListener thisListener = this;
							final String alias = currentText;
							// The server call runs off the UI thread; only a confirmed alias is
							// written to the label and Settings.
							new Thread() {
								@Override
								public void run() {
									try {
										if (WebInteraction.setRankAlias(alias)) {
											aliasSet.setText("Alias: " + alias);
											Settings.getInstance().setAlias(alias);
											aliasInputVisible = false;
										} else {
											// A rejected alias reopens the dialog with the
											// captured listener, keeping the flag set so the user
											// can retry.
											AndroidGuiStuff.showTextInput("Alias",
													"An Alias is requiered for the multiplayer\n( alias already in use)", alias, thisListener);
										}
									} catch (WebInteractionException e) {
										e.printStackTrace();
										// On a network error the flag is cleared and the old alias
										// stays in place.
										aliasInputVisible = false;
										AndroidGuiStuff.showToast("Unable to change alias: " + e.getLocalizedMessage());
									}
								}
							}.start();
						}
					}

					@Override
					public void onCancel() {
						aliasInputVisible = false;
						// Cancelling the alias dialog also resets the Google link choice to not
						// initialized.
						Settings.getInstance().setLinkToGoogleAllowed(Settings.GOOGLE_LINK_NOT_INITIALIZED);
					}
				});

	}

	public void showPasswordChangeInput() {
		// Blocks a second password flow while one is in progress, up to the end of its server
		// call.
		if (this.passwordChangeInputVisible)
			return;

		this.passwordChangeInputVisible = true;

		AndroidGuiStuff.showPasswordInput("Password",
				"Please enter current Password, or klick 'OK' if no password is set",
				"",
				new TextInputListener() {
					@Override
					public void onTextInput(final String oldPassword) {
						// Second step: only reached after the current password is confirmed; it
						// asks for the new one, and both values are sent together.
						AndroidGuiStuff.showPasswordInput("Password",
								"You can set a Password, to avoid account stealing",
								"",
								new TextInputListener() {
									@Override
									public void onTextInput(final String newPassword) {
										new Thread() {
											@Override
											public void run() {
												AndroidGuiStuff.showToast("Changing password...");
												try {
													// A null result means the server refused; otherwise
													// the returned value replaces the stored account
													// password.
													final String newChallangePwd = WebInteraction.changePassword(oldPassword, newPassword);
													if (newChallangePwd == null)
														AndroidGuiStuff.showToast("Changing password did NOT worked");
													else {
														AndroidGuiStuff.showToast("Password changed");
														Settings.getInstance().setAccountPassword(newChallangePwd);
													}
												} catch (WebInteractionException e) {
													AndroidGuiStuff.showToast(e.getMessage() != null ? e.getMessage() : "Changing password did NOT worked");
													e.printStackTrace();
												}
												finally {
													// Cleared in finally so the flow can be started
													// again after success, refusal or an exception.
													passwordChangeInputVisible = false;
												}
											}
										}.start();
									}

									@Override
									public void onCancel() {
										// Cancelling either step ends the flow and clears the
										// flag, so no server call is made.
										passwordChangeInputVisible = false;
									}
								});
					}

					@Override
					public void onCancel() {
						passwordChangeInputVisible = false;
					}
				});
	}

	public void showLinkToGoogleQuestions() {
		AndroidGuiStuff.showDialog("Link with Google Account",
				"Do you want to link your online Account to your Google ID?\n\n"
						+ "We will use your Google ID to generate a unique id. "
						+ "This id allows use to provide you all of your deffered games, stats, etc. even when you change to a new phone/tablet (with the same Google ID). "
						+ "We will only store the generated unique id and the chosen nickname.",
				"Yes", (dialog, which) -> {
					// Yes stores the consent before asking the activity for account access; No
					// stores the refusal and requests nothing.
					Settings.getInstance().setLinkToGoogleAllowed(Settings.GOOGLE_LINK_ALLOWED);
					Connect_Five_AndroidActivity.getInstance().requestAccessToGoogleAccount();
				},
				"No", (dialog, which) -> Settings.getInstance().setLinkToGoogleAllowed(Settings.GOOGLE_LINK_FORBIDDEN));
	}

	/* ################################## INTERVALS THINGS ########################################### */

	private String getIntervallTimeAsString(final int time) {
		// Values in the table use their fixed label, e.g. 60 gives " 1 hour"; other values fall
		// back to minutes, e.g. 30 gives "30 min".
		for (int i = 0; i < intervalTimes.length; i++)
			if (intervalTimes[i] == time)
				return intervalStrings[i];
		return String.valueOf(time) + " min";
	}

	private String getIntervalString(final int time) {
		// Any negative value, including -1, is shown as no checks rather than as an interval.
		if (time < 0)
			return "No game checks";
		return "Check Interval: " + getIntervallTimeAsString(time);
	}

	@Override
	public void onBackKeyPressed() {
		// Back always returns to the main menu scene.
		Connect_Five_AndroidActivity.getInstance().switchScene(SceneType.SCENE_MENU_MAIN);
	}

	@Override
	public SceneType getSceneType() {
		return SceneType.SCENE_OPTIONS;
	}

	@Override
	public void onEnterScene() {		
		// Re-reads the alias each time the scene is entered, so the label shows the stored value
		// even if it changed while this scene was not shown.
		this.aliasSet.setText("Alias: " + Settings.getInstance().getAlias());
	}
}
