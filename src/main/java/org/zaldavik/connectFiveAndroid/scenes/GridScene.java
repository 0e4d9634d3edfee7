/*
 * Base for scrollable list scenes that place entities in rows whose columns take fixed fractions
 * of a row width, starting at the top of the screen and going down. addRow positions and attaches
 * each row and records it in itemList, and the scroll listener uses the row count to limit how far
 * the whole scene can be dragged up or down. removeAll clears rows, touch areas and scroll
 * position; subclasses supply the scene type, back-key and enter behaviour.
 */
package org.zaldavik.connectFiveAndroid.scenes;

import java.util.LinkedList;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.zaldavik.connectFiveAndroid.DisplayProperties;

public abstract class GridScene extends Scene implements ManagedScene {

    /**
     * Added to rowHeight to give the distance between rows.
     */
    final float gapY = 5;
    /**
     * One fraction of rowWidth per column; the rest of the width is split evenly as left and right
     * margins.
     */
    final float[] colsWidthPercentage;
    final float rowWidth, rowHeight;
    protected final VertexBufferObjectManager vbom;

    /**
     * One array per row; its size sets the next row's y and the scroll range.
     */
    protected final LinkedList<Entity[]> itemList;

    public GridScene(IBackground pBackground, VertexBufferObjectManager vbom, float colsWidthPercentage[], float rowWidth, float rowHeight) {
        super();

        setBackground(pBackground);

        this.colsWidthPercentage = colsWidthPercentage;
        this.rowWidth = rowWidth;
        this.rowHeight = rowHeight;
        this.vbom = vbom;

        itemList = new LinkedList<Entity[]>();


        setOnAreaTouchTraversalFrontToBack();
        setOnSceneTouchListener(new ScrollListener());
        setTouchAreaBindingOnActionDownEnabled(true);
    }

    class ScrollListener implements IOnSceneTouchListener, ScrollDetector.IScrollDetectorListener {

        private SurfaceScrollDetector mScrollDetector = new SurfaceScrollDetector(this);

        final float topBound = DisplayProperties.displayHeightF - 50;
        final float bottomBound = 50;

        @Override
        public boolean onSceneTouchEvent(Scene pScene, TouchEvent pTouchEvent) {
            // Each new touch enables the detector again.
            if(pTouchEvent.isActionDown()) {
                mScrollDetector.setEnabled(true);
            }
            this.mScrollDetector.onTouchEvent(pTouchEvent);

            return true;
        }

        @Override
        public void onScrollStarted(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {

        }

        @Override
        public void onScroll(final ScrollDetector pScollDetector, final int pID, final float pDistanceX, final float pDistanceY) {

            if (itemList.isEmpty()) return;

            //check top & Bottom bound
            float newY = getY() - pDistanceY;
            // Example: 20 rows of height 95 with gap 5 take 2000 px; on a 1280 px screen the scene
            // y stays within 0..720.
            float listHeightPx = itemList.size() * (rowHeight + gapY);

            if (listHeightPx < DisplayProperties.displayHeightF) return; //dont scroll if list is shorter than screen

            float bottomBound = 0;
            float topBound = listHeightPx - DisplayProperties.displayHeightF;

            if (newY < bottomBound) {
                newY = bottomBound;
            }
            if (newY > topBound) {
                newY = topBound;
            }

            setY(newY);
        }

        @Override
        public void onScrollFinished(ScrollDetector pScrollDetector, int pID, float pDistanceX, float pDistanceY) {

        }
    }




    /**
     * add a row below the rows already added, starting at the top of the screen
     * @param sprites sprites of this row, should have the same amount as the colsWidthPercentage array
     */
    public void addRow(Entity ...sprites) {

        // Callers must pass exactly one entity per column; a mismatch is only logged.
        if (sprites.length != colsWidthPercentage.length) {
            System.err.println("GridScene.addRow:  row.length != colsWidthPercentage.length");
        }

        float xPosPercentage = 0;
        for (float p : colsWidthPercentage) {
            xPosPercentage += p;
        }
        // Centres the columns: fractions 0.3 and 0.4 sum to 0.7, so the first column starts at
        // 0.15 and the second at 0.45 of rowWidth.
        xPosPercentage = (1 - xPosPercentage) / 2;
        // Row n gets its top edge at displayHeight - 20 - n * (rowHeight + gapY).
        float yPos = DisplayProperties.displayHeightF - 20 - itemList.size() * (rowHeight + gapY); //start 20px below the top

        for (int i = 0; i < sprites.length; i++) {
            Entity s = sprites[i];

            // With this anchor the x and y set below are the entity's top-left corner.
            s.setAnchorCenter(0,1); //set anchor to left and top,
            s.setY(yPos);

            float xPos = rowWidth * xPosPercentage;

            s.setX(xPos);

            xPosPercentage += colsWidthPercentage[i];

            attachChild(s);

            registerTouchArea(s);
        }
        itemList.add(sprites);


    }

    public void removeAll() {
        detachChildren();
        clearTouchAreas();
        itemList.clear();
        // Resetting the position lets a refilled list start unscrolled.
        setPosition(0,0); //non base on center, so move absolutly
        setAnchorCenter(0f,0f);
    }


    @Override
    abstract public SceneType getSceneType();
    @Override
    abstract public void onBackKeyPressed();
    @Override
    abstract public void onEnterScene();


}
