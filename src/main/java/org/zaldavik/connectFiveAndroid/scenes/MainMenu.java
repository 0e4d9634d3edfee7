/*
 * Builds the main menu: a title image, five menu items made by the current Design, and three
 * corner buttons for the info scene, the privacy page and Play Games sign-in. The textures are
 * static and filled by onLoadResources, which must run before the constructor. The Play Games
 * button has two tiles that show the sign-in state; a touch on it either starts a sign-in or signs
 * out, on the Android UI thread. The menu animator moves the items below the title, and the back
 * key needs two presses within two seconds to close the activity.
 */
package org.zaldavik.connectFiveAndroid.scenes;

import android.util.Log;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.scene.menu.animator.IMenuSceneAnimator;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.VerticalAlign;
import org.zaldavik.connectFiveAndroid.AndroidGuiStuff;
import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;
import org.zaldavik.connectFiveAndroid.DisplayProperties;
import org.zaldavik.connectFiveAndroid.ResourceLoader;
import org.zaldavik.connectFiveAndroid.Settings;
import org.zaldavik.connectFiveAndroid.VibrateHelper;
import org.zaldavik.connectFiveAndroid.design.Design;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem;
import org.zaldavik.connectFiveAndroid.googlePlayServices.GameHelper;

public class MainMenu extends MenuScene implements ManagedScene {

	private static TextureRegion titleTR;
	public static TextureRegion infoTR;
	public static TextureRegion privacyTR;
	public static TiledTextureRegion playGamesTR;

	private TiledSprite playGamesButton;


	/**
	 * Time of the previous back press in milliseconds, compared in onBackKeyPressed.
	 */
	long timeOfLastButtonPress = 0;

	public static void onLoadResources(ResourceLoader resourceLoader) {
		// The file name joins the design's folder, "title", an HD or SD suffix chosen by the
		// display, and ".png".
		titleTR = resourceLoader.loadAlphaTexture(Settings.getInstance().getDesign().getFolder() + "title"+(DisplayProperties.displayIsHD?"HD":"SD")+".png");

		infoTR = resourceLoader.loadSVGTexture("InfoButton", 60, 60);
		privacyTR = resourceLoader.loadSVGTexture("PrivacyButton", 60, 60);
		
		// Two columns in one row: setLogedinIconOn shows tile 1 when signed in and tile 0 when
		// signed out.
		playGamesTR = resourceLoader.loadTiledSVGTexture("PlayGamesButton", 60, 60, 2, 1);
	}

	public MainMenu(Camera cam, IBackground bg, VertexBufferObjectManager vbom) {
		super(cam);

		setBackground(bg);
		
		setBackgroundEnabled(true);

		final float width = DisplayProperties.displayWidthF;
		final float height = DisplayProperties.displayHeightF;
		
		// The title's top-centre point sits 10 scaled units below the top of the display.
		final Sprite title = new Sprite(width*0.5f, height-10 * DisplayProperties.displaySizeAdjustment, titleTR, vbom);
		title.setAnchorCenter(0.5f, 1f);
		// Example: a display 1280 wide and a texture 800 wide give a scale of 1.28, so the title
		// is drawn 1024 wide.
		title.setScale((width/titleTR.getWidth())*0.8f); // 80% of the display width
		attachChild(title);
		
		ExtendedMenuItem menuItem = null;
		Design design = Settings.getInstance().getDesign();

		menuItem = design.createMenuItem(ExtendedMenuItem.MenuType.Singleplayer, vbom);
		addMenuItem(menuItem);
		menuItem = design.createMenuItem(ExtendedMenuItem.MenuType.Partygame, vbom);
		addMenuItem(menuItem);
		menuItem = design.createMenuItem(ExtendedMenuItem.MenuType.Multiplayer, vbom);
		addMenuItem(menuItem);
		menuItem = design.createMenuItem(ExtendedMenuItem.MenuType.Options, vbom);
		addMenuItem(menuItem);
		menuItem = design.createMenuItem(ExtendedMenuItem.MenuType.Achievements, vbom);
		addMenuItem(menuItem);
		
				
		// Anchored at its bottom-left corner, 5 units in from the lower-left corner.
		ButtonSprite infoButton = new ButtonSprite(5, 5, infoTR, vbom, new ButtonSprite.OnClickListener() {
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				VibrateHelper.vibrate(VibrateHelper.TYPE_BUTTON);
				Connect_Five_AndroidActivity.getInstance().switchScene(ManagedScene.SceneType.SCENE_INFO);
			}
		});
		infoButton.setAnchorCenter(0,0);
		attachChild(infoButton);
		registerTouchArea(infoButton);
		
		// Placed 5 units to the right of the info button, using the info texture's unscaled width.
		ButtonSprite privacyButton = new ButtonSprite(5+infoTR.getWidth()+5, 5, privacyTR, vbom, new ButtonSprite.OnClickListener() {
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				VibrateHelper.vibrate(VibrateHelper.TYPE_BUTTON);
				Connect_Five_AndroidActivity.getInstance().openPrivacyPage();
			}
		});
		privacyButton.setAnchorCenter(0,0);
		attachChild(privacyButton);
		registerTouchArea(privacyButton);
		
		
		// Anchored at its bottom-right corner, 5 units in from the lower-right corner.
		playGamesButton = new TiledSprite(width-5, 5, playGamesTR, vbom) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {				
				// Acts only on ACTION_UP but returns true for every action, so the down and move
				// events of the same touch are consumed too.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					VibrateHelper.vibrate(VibrateHelper.TYPE_BUTTON);
					
					// The GameHelper calls are posted to the Android UI thread rather than run on
					// the engine's touch thread.
					Connect_Five_AndroidActivity.getInstance().runOnUiThread(() -> {
						GameHelper helper = Connect_Five_AndroidActivity.getInstance().getGameHelper();
						if (!helper.isSignedIn()) {
							helper.beginUserInitiatedSignIn();
						} else {
							helper.signOut();
							// Only the sign-out branch changes the icon here; after a sign-in the
							// tile stays as it was until setLogedinIconOn is called again.
							setLogedinIconOn(false);
						}
					});

				}
				return true;
			};
		};	
		
		playGamesButton.setAnchorCenter(1f,0);
		attachChild(playGamesButton);
		registerTouchArea(playGamesButton);
		
		// The first tile shown matches the sign-in state at the time the menu is built.
		setLogedinIconOn(Connect_Five_AndroidActivity.getInstance().getGameHelper().isSignedIn());
		
		IMenuSceneAnimator animator = design.createMenuSceneAnimator();
		animator.setVerticalAlign(VerticalAlign.TOP);
		// distance is the title's gap from the top (10 scaled units). With an adjustment of 1 and
		// a scaled title height of 200, the offset is -(10 + 220) = -230, which puts the
		// top-aligned items below the title with a 10% gap.
		float distance = height- title.getY();
		animator.setOffsetY(-1*(distance + 1.1f*title.getHeightScaled()));
		setMenuSceneAnimator(animator);
		
		buildAnimations();
	}
	
	public void setLogedinIconOn(boolean on) {
		
		Log.d("C5", "setIconOnLogedin: "+on);
		playGamesButton.setCurrentTileIndex(on?1:0);
	}
	
	@Override
	public void onEnterScene() {
	}
	
	@Override
	public void onBackKeyPressed() {
		long now = System.currentTimeMillis();
		// Example: a press at 10000 ms shows the toast, and a second press at 11500 ms is 1500 ms
		// later, so the activity finishes. A second press at 12500 ms would show the toast again.
		if (now-timeOfLastButtonPress <= 2000) {
			Log.d("C5", "END");
			Connect_Five_AndroidActivity.getInstance().finish();
		} else {
			Log.d("C5", "Press again to close");
			AndroidGuiStuff.showToast("Press again to close");
		}
		// Updated on every press, so any two presses no more than 2000 ms apart close the
		// activity.
		timeOfLastButtonPress = now;
		
	}

	@Override
	public SceneType getSceneType() {
		return SceneType.SCENE_MENU_MAIN;
	}

}
