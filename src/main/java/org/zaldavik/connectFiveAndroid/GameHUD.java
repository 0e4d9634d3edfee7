/*
 * Builds the in-game overlay drawn above the board: restart and chat buttons, status text, score,
 * clock, a draggable marker, an achievement banner and the design's popup. Both static
 * onLoadResources methods must run before the constructor, which reads the static icons and
 * hudFont. Game code then updates the overlay through setScore, setStatusString, showAchievement
 * and the visibility setters, while the buttons call back into the activity's game scene and Chat.
 */
package org.zaldavik.connectFiveAndroid;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;
import org.andengine.util.modifier.IModifier;
import org.zaldavik.connectFiveAndroid.design.PopupSprite;

public class GameHUD extends HUD {
	static final float FADE_DURATION = 0.2f;
	public PopupSprite popupSprite;
    private ButtonSprite chatButton;

	public static Font hudFont;

	private static TextureRegion restartTR;
    private static TextureRegion chatTR;

	private Text statusText;
    private Text scoreText;
    public ClockSprite clock;
    private Marker marker;
    private AchievementSprite achievementSprite;
    public Chat chat;

	public static void onLoadResources(ResourceLoader resourceLoader) {
		restartTR = resourceLoader.loadSVGTexture(Settings.getInstance().getDesign().getFolder() + "restart", 50, 50);
        chatTR = resourceLoader.loadSVGTexture(Settings.getInstance().getDesign().getFolder() + "chat", 50, 50);
	}

	public static void onLoadResources(BaseGameActivity bga) {
		FontFactory.setAssetBasePath("ffx/");
		BitmapTextureAtlas smallTTA = new BitmapTextureAtlas(bga.getTextureManager(), 512, 512, BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// -1 is opaque white as packed ARGB
		hudFont = FontFactory.createFromAsset(bga.getFontManager(), smallTTA, bga.getAssets(),
				Settings.getInstance().getDesign().getFontName(), DisplayProperties.displaySizeAdjustment*35, true, -1);
		// Loading uploads the glyph atlas; the glyph size is 35 at a displaySizeAdjustment of 1
		// and scales with it.
		hudFont.load();
	}

	public GameHUD() {
		super();
		VertexBufferObjectManager vbom = Connect_Five_AndroidActivity.getInstance()
				.getVertexBufferObjectManager();

		int height = DisplayProperties.displayHeight;
		int width = DisplayProperties.displayWidth;
		// Binding keeps sending move and up events to the area that took the down event, so the
		// marker keeps following a drag after the finger leaves where it started.
		setTouchAreaBindingOnActionMoveEnabled(true);
		setTouchAreaBindingOnActionDownEnabled(true);

		popupSprite = Settings.getInstance().getDesign().createPopupSprite(width/2, height/2, vbom);
		this.attachChild(popupSprite);

        // With anchor (0,1) each button's top-left corner sits here, just below the top edge,
        // since AndEngine's y axis points up.
        float buttonY = height- 5* DisplayProperties.displaySizeAdjustment;
		ButtonSprite restartButton = new ButtonSprite(5, buttonY, restartTR, vbom, (pButtonSprite, pTouchAreaLocalX, pTouchAreaLocalY) -> {
            VibrateHelper.vibrate(VibrateHelper.TYPE_BUTTON);
            Connect_Five_AndroidActivity.getInstance().gameScene.resetButtonPressed();
        });

        restartButton.setAnchorCenter(0,1);
		this.attachChild(restartButton);
		this.registerTouchArea(restartButton);

        // setChatVisible only hides the button and leaves its touch area registered, so the
        // handler checks visibility before opening chat input.
        chatButton= new ButtonSprite(restartButton.getX() + restartButton.getWidth() + 10, buttonY, chatTR, vbom, (pButtonSprite, pTouchAreaLocalX, pTouchAreaLocalY) -> {
            if(chatButton.isVisible()) {
                VibrateHelper.vibrate(VibrateHelper.TYPE_BUTTON);
                chat.showInput();
            }
        });
        chatButton.setAnchorCenter(0,1);
        this.attachChild(chatButton);
		this.registerTouchArea(chatButton);
        this.chat = new Chat(this);


		float posY = 5*DisplayProperties.displaySizeAdjustment;
		Color color = Settings.getInstance().getDesign().getHudStuffColor();
		statusText = new Text(width*0.5f, posY, GameHUD.hudFont, "", 48, new TextOptions(), Connect_Five_AndroidActivity.getInstance().getVertexBufferObjectManager());
		// Pivoting on the bottom middle makes setStatusString's vertical squash collapse the text
		// toward its base line.
		statusText.setOffsetCenter(0.5f, 0);
		statusText.setColor(color);
		this.attachChild(statusText);

		scoreText = new Text(10, posY, GameHUD.hudFont, "", 8, new TextOptions(HorizontalAlign.CENTER), vbom);
		scoreText.setAnchorCenter(0, 0);
        scoreText.setColor(color);
        this.attachChild(scoreText);

        clock = new ClockSprite(width-10, posY, GameHUD.hudFont, vbom, Connect_Five_AndroidActivity.getInstance());
        // The clock is moved after creation because its width, needed to right-align it 10 units
        // from the edge, is known only then.
        clock.setX(width-clock.getWidth()-10);
        clock.setAnchorCenter(0,0);
        clock.setColor(color);
        this.attachChild(clock);

        this.marker = new Marker(width-10,buttonY,vbom,Connect_Five_AndroidActivity.getInstance());
        this.attachChild(marker);
        this.registerTouchArea(marker);

        this.achievementSprite = new AchievementSprite((width- AchievementSprite.textureRegion.getWidth())/2,10,vbom);
        this.attachChild(achievementSprite);
	}
	
	/**
	 * Any negative value hides the score: setScore(-1, 0) hides it, and setScore(3, 1) shows "3 :
	 * 1".
	 */
	public void setScore(int player1, int player2) {
		if(player1 < 0 || player2 < 0) {
			scoreText.setVisible(false);
		} else {
			scoreText.setText(player1 + " : " + player2);
			scoreText.setVisible(true);
		}
	}

	/**
	 * Swaps the text with a vertical squash. When idle, scaleY shrinks from 1 to 0, the finish
	 * callback sets the text and it grows back, 0.4 seconds in all. When an animation is still
	 * running, it is cleared, so an earlier call's pending swap never fires; the new text is set
	 * at once and grows from the current height over the remaining share of FADE_DURATION: from
	 * scaleY 0.25 that is 0.2 × 0.75 = 0.15 seconds.
	 */
	public void setStatusString(final String status) {
		if (statusText.getEntityModifierCount() == 0) {
			IEntityModifier mod = new ScaleModifier(FADE_DURATION, 1, 1, 1, 0, new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					statusText.setText(status);
					IEntityModifier mod2 = new ScaleModifier(FADE_DURATION, 1, 1, 0, 1);
					mod2.setAutoUnregisterWhenFinished(true);
					statusText.registerEntityModifier(mod2);
				}
			});
			// Auto-unregistering brings the modifier count back to zero when done, which is how
			// the next call detects that the text is idle.
			mod.setAutoUnregisterWhenFinished(true);
			statusText.registerEntityModifier(mod);
		} else {
			statusText.clearEntityModifiers();
			statusText.setText(status);
			IEntityModifier mod2 = new ScaleModifier(FADE_DURATION*(1-statusText.getScaleY()), 1, 1, statusText.getScaleY(), 1);
			mod2.setAutoUnregisterWhenFinished(true);
			statusText.registerEntityModifier(mod2);
		}
	}
	

    public void showAchievement(String title, String text) {
		achievementSprite.show(title,text);
    }

    public void setChatVisible(boolean visible) {
        if(chatButton.isVisible() == visible) return;
        chatButton.setVisible(visible);

    }

    public void setMarkerVisible(boolean visible) {
        if(marker.isVisible() == visible) return;
        marker.setVisible(visible);
    }

}
