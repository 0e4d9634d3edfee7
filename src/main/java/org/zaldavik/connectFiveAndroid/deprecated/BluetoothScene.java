/*
 * A deprecated menu scene for picking a Bluetooth device to play against. startSearch creates an
 * anonymous BluetoothManager whose callbacks drive the scene changes. When a connection is
 * reported, the game scene is shown and reset, the socket is wrapped in a Bluetooth object, and a
 * multiplayer Gamelogic is built on it before loading starts. A cancel returns to the multiplayer
 * menu. addRow draws one tappable stripe per device, and a tap asks the manager to connect, so
 * startSearch must have run before any row is touched.
 */
package org.zaldavik.connectFiveAndroid.deprecated;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.scene.menu.item.IMenuItem;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;
import org.zaldavik.connectFiveAndroid.DisplayProperties;
import org.zaldavik.connectFiveAndroid.GameHUD;
import org.zaldavik.connectFiveAndroid.Gamelogic;
import org.zaldavik.connectFiveAndroid.multiplayer.Bluetooth;
import org.zaldavik.connectFiveAndroid.multiplayer.BluetoothManager;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene;

@Deprecated
public class BluetoothScene extends MenuScene implements MenuScene.IOnMenuItemClickListener, ManagedScene {

	/**
	 * Row height scales with the display: an adjustment of 1.0 gives 110-pixel rows, and 0.5 gives
	 * 55 (the cast truncates).
	 */
	private final int rowHeight = (int) (110 * DisplayProperties.displaySizeAdjustment);
	/**
	 * Counts the rows added so far; it sets both the vertical offset of the next row and its
	 * alternating colour.
	 */
	private int rowNumber = 0;
	static int displayHeight;
	static int displayWidth;
	static float displaySizeAdjustment;
	/**
	 * The shared left edge for every row's text, taken from the first row; 0 means it has not been
	 * computed yet.
	 */
	private float x = 0;

	public BluetoothManager bluetoothManager;

	VertexBufferObjectManager vbom;

	/**
	 * the bluetooth device selection scene
	 * 
	 * @param myCamera
	 * @param iBackground
	 * @param vbom
	 */
	public BluetoothScene(Camera myCamera, IBackground iBackground,
			VertexBufferObjectManager vbom) {

		super(myCamera);
		setBackground(iBackground);

		this.vbom = vbom;

		// These are static, so each new instance overwrites the values for all instances.
		displayHeight = DisplayProperties.displayHeight;

		displayWidth = DisplayProperties.displayWidth;

		displaySizeAdjustment = DisplayProperties.displaySizeAdjustment;

	}

	public void startSearch() {
		bluetoothManager = new BluetoothManager() {
			@Override
			protected void onConnectionEstablished(BluetoothSocket bSocket,
					boolean master) {
				Connect_Five_AndroidActivity.getInstance().switchScene(
						SceneType.SCENE_GAME);
				// The game scene is cleared and reset before the new Gamelogic is built on it, and
				// loading starts only after that.
				Connect_Five_AndroidActivity.getInstance().gameScene
						.clearGameListener();
				Connect_Five_AndroidActivity.getInstance().gameScene.reset();
				Bluetooth bluetooth = new Bluetooth(bSocket,master);
				new Gamelogic(
						Connect_Five_AndroidActivity.getInstance().gameScene,
						Gamelogic.GameType.MultiPlayer, bluetooth, false);
				bluetooth.startLoading();

			}

			@Override
			protected void onCancel() {
				Log.d("C5", "Hui");
				Connect_Five_AndroidActivity.getInstance().switchScene(
						SceneType.SCENE_MENU_MULTIPLAYER);
			}

			@Override
			public void onFoundDevice(BluetoothDevice device) {
			}
		};
	}

	private void addRow(String name, final BluetoothDevice device) {

		// add the background for the current entry in the list
		float y = rowNumber * rowHeight;
		Rectangle entryBackground = new Rectangle(0, y, displayWidth,
				rowHeight, vbom) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				Log.d("C5", "BTD selected!");
				// bluetoothManager is null until startSearch has run.
				bluetoothManager.connect(device);
				return true;
			}

		};
		if (rowNumber % 2 == 0) {
			// background is even lines
			entryBackground.setColor(0f, 0f, 0f, 0.3f);
		} else {
			// background on uneven lines
			entryBackground.setColor(0.7f, 0, 0, 0.3f);
		}
		attachChild(entryBackground);

		// Without registering, onAreaTouched would never receive touches for this stripe.
		registerTouchArea(entryBackground);

		// add the entry title to the scene
		Text t = new Text(0, 0, GameHUD.hudFont, name, new TextOptions(), vbom);
		t.setScale(0.7f);
		// Computed only once: on a 720-wide display, a first text 300 wide scaled gives x = 210,
		// and every later row starts at 210 whatever its own width.
		if (x == 0) {
			x = (displayWidth - t.getWidthScaled()) * 0.5f;
		}

		t.setPosition(x, y);
		t.setColor(1, 1, 1);
		attachChild(t);

		rowNumber++;

	}

	@Override
	public boolean onMenuItemClicked(final MenuScene pMenuScene,
			final IMenuItem pMenuItem, final float pMenuItemLocalX,
			final float pMenuItemLocalY) {
		// Menu item clicks are not handled here.
		return false;
	}

	@Override
	public void onBackKeyPressed() {
		Connect_Five_AndroidActivity.getInstance().switchScene(
				SceneType.SCENE_MENU_MULTIPLAYER);
	}

	@Override
	public SceneType getSceneType() {
		return SceneType.SCENE_BLUETOOTH;
	}

	@Override
	public void onEnterScene() {
	}

}
