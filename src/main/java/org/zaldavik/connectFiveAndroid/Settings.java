/*
 * Keeps user preferences in one private SharedPreferences file and hands out a lazily created
 * shared instance. Each setter writes through the single editor made at construction and commits
 * before returning, while each getter reads straight from the preferences with its own default.
 * The design object is cached on first read, so a later setDesign changes only the stored name
 * until onDestroy clears the instance.
 */
package org.zaldavik.connectFiveAndroid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.zaldavik.connectFiveAndroid.design.Design;
import org.zaldavik.connectFiveAndroid.design.MoireDesign;
import org.zaldavik.connectFiveAndroid.design.NovaDesign;

public class Settings {

	public static final int ALIAS_LENGTH_MIN = 3;
	public static final int ALIAS_LENGTH_MAX = 12;
	private static final String DEFAULT_PWD = "a";

	private static final String PREFERENCE_NAME = "org.zaldavik.connectFiveAndroid.Settings";
	/**
	 * setSoundOn stores the enabled flag under this key, so true means sound is on, matching the
	 * default of true in isSoundOn.
	 */
	private static final String PREF_SOUND = "muted";
	private static final String PREF_FPS_TARGET = "fpsTarget";
	private static final String PREF_MUSIC = "music";
	private static final String PREF_DESIGN = "design";
	private static final String PREF_VIBRATING = "vibrating";
	private static final String PREF_ALIAS = "alias";
	private static final String PREF_ACCKEY = "acckey";
	private static final String PREF_PWD_HASH = "pwd";
	private static final String PREF_EMAIL_ADRESS = "email";
	private static final String PREF_FRIEND_TYPE = "friendType";
	private static final String PREF_PULL_SERVICE_INTERVAL = "pullInterval";
	private static final String PREF_SHOW_TUTORIAL = "showTutorial";
	private static final String PREF_LINK_TO_GOOGLE = "linkToGoogle";

	/**
	 * Three values for setLinkToGoogleAllowed; the not-initialized value is what
	 * getLinkToGoogleAllowed returns before anything was stored.
	 */
	public static final int GOOGLE_LINK_FORBIDDEN = 0;
	public static final int GOOGLE_LINK_ALLOWED = 1;
	public static final int GOOGLE_LINK_NOT_INITIALIZED = -1;
	
	private static Settings instance;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	private Design design = null;
	
	/**
	 * With no instance yet, falls back to the application of the running
	 * Connect_Five_AndroidActivity instance.
	 */
	public static Settings getInstance() {
		if (instance == null) {
			return getInstance(Connect_Five_AndroidActivity.getInstance().getApplication());
		} else {
			return instance;
		}
	}
	
	public static Settings getInstance(final Application app) {
		if (instance == null) {
			instance = new Settings(app);
		}
		return instance;
	}
	
	public static Settings getInstance(final Context context) {
		if (instance == null) {
			instance = new Settings(context);
		}
		return instance;
	}

	private Settings(final Application app) {
		this.preferences = app.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		this.editor = preferences.edit();
	}
	
	/**
	 * Unlike the getInstance overloads, calling this constructor directly does not register the
	 * result as the shared instance.
	 */
	public Settings(final Context context) {
		this.preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		this.editor = preferences.edit();
	}

	public void setSoundOn(boolean enabled) {
		editor.putBoolean(PREF_SOUND, enabled);
		editor.commit();
	}

	public boolean isSoundOn() {
		return this.preferences.getBoolean(PREF_SOUND, true);
	}

	public void setMusicOn(boolean enabled) {
		editor.putBoolean(PREF_MUSIC, enabled);
		editor.commit();
	}

	public boolean isMusicOn() {
		return this.preferences.getBoolean(PREF_MUSIC, true);
	}

	public void setVibrating(boolean enabled) {
		editor.putBoolean(PREF_VIBRATING, enabled);
		editor.commit();
	}
	
	public boolean isVibrating() {
		return this.preferences.getBoolean(PREF_VIBRATING, true);
	}

	/**
	 * Clamps to 20..120 before storing: 10 becomes 20, 200 becomes 120, 75 stays 75.
	 */
	public void setFpsTarget(int target) {
		final int fps = Math.min(120, Math.max(target, 20));
		editor.putInt(PREF_FPS_TARGET, fps);
		editor.commit();
	}

	/**
	 * Returns 60 if nothing was stored; the value is not clamped here, only on write.
	 */
	public int getFpsTarget() {
		return this.preferences.getInt(PREF_FPS_TARGET, 60);
	}
	
	public void setAlias(String alias) {
		editor.putString(PREF_ALIAS, alias);
		editor.commit();
	}
	
	public String getAlias() {
		return this.preferences.getString(PREF_ALIAS, "");
	}

	public void setDesign(Design design) {
		// Only the simple class name is stored, which getDesign matches case-insensitively.
		editor.putString(PREF_DESIGN, design.getClass().getSimpleName());
		editor.commit();
	}
	
	public Design getDesign() {
		// Reads the preference once; any unknown or empty name falls back to NovaDesign, the same
		// as an explicit Nova choice.
		if(this.design == null) {
			String designName = this.preferences.getString(PREF_DESIGN, "");
			if (designName.equalsIgnoreCase(MoireDesign.class.getSimpleName())) {
				this.design = new MoireDesign();
			} else if (designName.equalsIgnoreCase(NovaDesign.class.getSimpleName())) {
				this.design = new NovaDesign();
			} else {
				this.design = new NovaDesign();
			}
		}
		return this.design;
	}

	public void setAccountKey(String hash) {
		editor.putString(PREF_ACCKEY, hash);
		editor.commit();
	}

	public String getAccountKey() {
		return this.preferences.getString(PREF_ACCKEY, null);
	}

	public void setAccountPassword(String hash) {
		editor.putString(PREF_PWD_HASH, hash);
		editor.commit();
	}

	public String getAccountPassword() {
		// DEFAULT_PWD is returned until a password hash has been stored.
		return this.preferences.getString(PREF_PWD_HASH, DEFAULT_PWD);
	}

	public String getEmailAdress() {
		return this.preferences.getString(PREF_EMAIL_ADRESS, null);
	}
	
	public void setEmailAdress(String adress) {
		editor.putString(PREF_EMAIL_ADRESS, adress);
		editor.commit();
	}

	public int getPullInterval() {
		// Defaults to 180 when unset; setPullInterval takes the value in minutes.
		return this.preferences.getInt(PREF_PULL_SERVICE_INTERVAL, 180);
	}
	
	public void setPullInterval(int minutes) {
		editor.putInt(PREF_PULL_SERVICE_INTERVAL, minutes);
		editor.commit();
	}

	public void setShowTutorial(boolean show) {
		editor.putBoolean(PREF_SHOW_TUTORIAL, show);
		editor.commit();
	}

	public boolean isShowTutorial() {
		return this.preferences.getBoolean(PREF_SHOW_TUTORIAL, true);
	}

	public void setLinkToGoogleAllowed(int allowed) {
		editor.putInt(PREF_LINK_TO_GOOGLE, allowed);
		editor.commit();
	}
	
	public int getLinkToGoogleAllowed() {
		return this.preferences.getInt(PREF_LINK_TO_GOOGLE, GOOGLE_LINK_NOT_INITIALIZED);
	}
	
	static void onDestroy() {
		// The next getInstance call builds a fresh Settings, which also drops the cached design.
		instance = null;
	}
}
