/*
 * A draggable HUD icon the player drops onto a board cell to mark it. A touch down enlarges it and
 * moves make it follow the finger. Lifting maps the drop point to grid coordinates and passes the
 * block there to the game scene's blockMarked, and then the icon snaps back to its start. iconTR
 * must be loaded through onLoadResources before any Marker is built.
 */
package org.zaldavik.connectFiveAndroid;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.Constants;

public class Marker extends Sprite {
    private final Connect_Five_AndroidActivity game;
    private final float startPositionX;
    private final float startPositionY;
    private final float normal;
    private final float big;
    static TextureRegion iconTR;
    public static void onLoadResources(ResourceLoader resourceLoader) {
        iconTR = resourceLoader.loadSVGTexture(Settings.getInstance().getDesign().getFolder() + "marker", 72, 72);
    }

    public Marker(float pX, float pY,  VertexBufferObjectManager vbom, Connect_Five_AndroidActivity game) {
        super(pX, pY, iconTR, vbom);
        this.startPositionX = pX;
        this.startPositionY = pY;
        this.game = game;
        normal = 0.7f;
        big = 1f;
        this.setAnchorCenter(1,1);
        this.setScale(normal);
    }

    @Override
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        // Returning false while hidden lets the touch pass to other touch areas.
        if(!isVisible()) return false;

        if (pSceneTouchEvent.isActionDown()) {
            setScale(big);
            VibrateHelper.vibrate(VibrateHelper.TYPE_BUTTON);
            return true;
        }
        int touchX = (int)pSceneTouchEvent.getX();
        int touchY = (int)pSceneTouchEvent.getY();
        if (pSceneTouchEvent.isActionMove()) {
            setPosition(touchX, touchY);
            setAnchorCenter(0.5f,0.5f);
            return true;
        }
        if (pSceneTouchEvent.isActionUp()) {
            // The drop point is in HUD camera coordinates; after converting to scene coordinates,
            // the offset from the display centre is divided by one cell pitch and rounded. With a
            // 1080-wide display, scene x 700 and a pitch of 100, (700 − 540) / 100 = 1.6 rounds to
            // column 2.
            float[] coordinates = game.myCamera.getSceneCoordinatesFromCameraSceneCoordinates(touchX,touchY);

            int x = Math.round((coordinates[Constants.VERTEX_INDEX_X] - DisplayProperties.displayWidthF * 0.5f) /(Block.gapSize + Block.blockWidth));
            int y = Math.round((coordinates[Constants.VERTEX_INDEX_Y] - DisplayProperties.displayHeightF * 0.5f) /(Block.gapSize + Block.blockHeight));

            Block block = game.gameScene.getBlockList().get(x,y);
            if(block != null) {
                game.gameScene.blockMarked(block);
            }
            setPosition(startPositionX,startPositionY);
            setAnchorCenter(1,1);
            setScale(normal);
            return true;
        }
        return false;
    }
}
