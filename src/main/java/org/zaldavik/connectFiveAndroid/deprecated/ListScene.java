/*
 * An abstract base for a scene showing a vertically scrollable list of touchable items. Subclasses
 * supply the scene type and entry behaviour and fill the list through addListItem, which stacks
 * each item below the last; clearList removes them all. Each item shows its content's text and
 * hands the content to its ListItemTouchedListener on a quick tap. ScrollListener moves all items
 * together within fixed bounds. Back returns to the parent scene given to the constructor.
 */
package org.zaldavik.connectFiveAndroid.deprecated;

import java.util.LinkedList;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;
import org.zaldavik.connectFiveAndroid.DisplayProperties;
import org.zaldavik.connectFiveAndroid.GameHUD;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene;

/**
 * 
 * Provides a scrollable list of items.
 *
 */
@Deprecated
public abstract class ListScene extends Scene implements ManagedScene{
	private final SceneType parentScene;
	protected final VertexBufferObjectManager vbom;
	protected final LinkedList<ListItem> itemList;

	public ListScene(IBackground iBackground, VertexBufferObjectManager vbom, SceneType parentScene) {
		setBackground(iBackground);
		this.parentScene = parentScene;
		this.vbom = vbom;
		this.itemList = new LinkedList<ListItem>();
		setOnAreaTouchTraversalFrontToBack();
		ScrollListener listener = new ScrollListener();
		setOnSceneTouchListener(listener);
		setTouchAreaBindingOnActionDownEnabled(true);
	}

	public void clearList() {
		for (ListItem item : itemList) {
			detachChild(item);
			// Unregistering keeps removed items from still receiving touches.
			unregisterTouchArea(item);
		}
		itemList.clear();
	}

	public void addListItem(ListItem item) {
		// The first item's top edge goes at displayHeight − 20; each later one goes 5 below the
		// previous bottom. With 80-high items on a 1280 display: 1260, 1175, 1090.
		float currentY=0;
		if (itemList.isEmpty())
			currentY=DisplayProperties.displayHeightF - 20f;
		else
			currentY=itemList.getLast().getY()-itemList.getLast().getHeightScaled()-5;

		// Only y is set here; x stays at the screen centre given by the item's constructor.
		item.setY(currentY);
		itemList.add(item);
		attachChild(item);
		registerTouchArea(item);

	}


	@Override
	public void onBackKeyPressed() {
		Connect_Five_AndroidActivity.getInstance().switchScene(
				parentScene);
	}

	@Override
	public abstract SceneType getSceneType();

	@Override
	public abstract void onEnterScene();

	class ListItem<T> extends Rectangle {

		private static final float ITEM_HEIGHT = 80f;
		private static final float ITEM_WIDTH = 800f;
		private final Text text;
		private T content;
		private ListItemTouchedListener<T> onTouchListener;

		public ListItem(
				T content, ListItemTouchedListener<T> onTouchListener) {
			// y starts at 0 as a placeholder; addListItem sets the real position.
			super(DisplayProperties.displayWidthF / 2, 0, ITEM_WIDTH,
					ITEM_HEIGHT, vbom);
			this.content = content;
			this.onTouchListener=onTouchListener;
			setAnchorCenter(0.5f, 1);
			setColor(1, 1, 1, 0.5f);
			// content must be non-null; its text is read once, so later changes to content are not
			// shown.
			text = new Text(0, 0, GameHUD.hudFont, content.toString(), new TextOptions(),
					getVertexBufferObjectManager());
			text.setAnchorCenter(0.5f, 0.5f);
			text.setPosition(getWidth() / 2, getHeight() / 2);
			text.setColor(Color.BLACK);
			attachChild(text);
		}

		/**
		 * −1 means no press is pending.
		 */
		long timeOfLastDown = -1;
		
		@Override
		public boolean onAreaTouched(TouchEvent touchEvent,
				float pTouchAreaLocalX, float pTouchAreaLocalY) {
			if (touchEvent.isActionDown()) {
				timeOfLastDown = System.currentTimeMillis();
			} else if (touchEvent.isActionUp()) {
				// A press released within 400 ms is a click: an up 250 ms after the down fires the
				// listener, while 500 ms does not. An up with no recorded down gives a huge
				// difference, so it is never a click.
				long timeDiff = System.currentTimeMillis() - timeOfLastDown;
				if (timeDiff < 400) { // 400ms = click
					if (onTouchListener!=null) {
						timeOfLastDown = -1;
						return onTouchListener.onTouch(content);
					}
				}
				timeOfLastDown = -1;
			}
			// Presses and non-click releases return false, leaving the event unconsumed.
			return false;
		}

	}

	class ScrollListener implements IOnSceneTouchListener,
	ScrollDetector.IScrollDetectorListener {

		/* Fields. */
		private SurfaceScrollDetector mScrollDetector;
		final float topBound;  //upper bounding Y for the list items
		final float bottomBound; //lower bounding Y for the list items
		/* Constructor. */
		ScrollListener() {
			bottomBound = 50;
			topBound = DisplayProperties.displayHeightF - bottomBound;
			mScrollDetector = new SurfaceScrollDetector(this);
		}

		/* Methods. */
		@Override
		public boolean onSceneTouchEvent(final Scene pScene,
				final TouchEvent pTouchEvent) {
			if (pTouchEvent.isActionDown()) {
				mScrollDetector.setEnabled(true);
			}
			mScrollDetector.onTouchEvent(pTouchEvent);
			return true;
		}

		@Override
		public void onScrollStarted(final ScrollDetector pScrollDetector,
				final int pPointerID, final float pDistanceX,
				final float pDistanceY) {
		}

		@Override
		public void onScroll(final ScrollDetector pScollDetector,
				final int pPointerID, final float pDistanceX,
				float pDistanceY) {
			if (itemList.isEmpty())
				return;
			// The same clamping as in the deferred games scene: the list scrolls only if it is
			// taller than topBound − bottomBound, and it stops where its bottom or top edge meets
			// the bound.
			final float lastItemY = itemList.getLast().getY()-itemList.getLast().getHeightScaled();
			final float firstItemY = itemList.getFirst().getY();
			if (firstItemY - lastItemY<=topBound-bottomBound) return;
			if (lastItemY-pDistanceY>bottomBound) {
				pDistanceY=-(bottomBound-lastItemY);
			} else if (firstItemY-pDistanceY<topBound) {
				pDistanceY=-(topBound-firstItemY);
			}
			for (ListItem button : itemList) {
				button.setY(button.getY() - pDistanceY);		
			}
		}

		@Override
		public void onScrollFinished(final ScrollDetector pScollDetector,
				final int pPointerID, final float pDistanceX,
				final float pDistanceY) {

		}

	}
	
	/**
	 * Implementations return true to mark the tap as consumed; that value becomes the item's
	 * onAreaTouched result.
	 */
	public interface ListItemTouchedListener<T> {
		/**
		 * @param content
		 * @return true if event has been consumed
		 */
		public boolean onTouch(T content);
	}

}
