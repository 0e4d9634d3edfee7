/*
 * Shows a connect-five board as a growing grid of Block entities attached to this scene, passes
 * clicks and marks on to the registered GameListener objects, and applies the status changes those
 * listeners send back. Blocks are kept in an ArrayList2d keyed by grid coordinates, and placing a
 * player stone adds free neighbours, so the board grows outward from the block at 0/0. reset swaps
 * in a new block list, fades out the old blocks and later detaches them, and moves the ZoomCamera
 * to a new center and zoom through an update handler. A nested touch listener pans and pinch-zooms
 * the same camera, and the camera state is saved on leaving the scene and restored in
 * onEnterScene.
 */
package org.zaldavik.connectFiveAndroid.scenes;

import android.content.DialogInterface;
import android.util.Pair;

import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.ZoomCamera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.PinchZoomDetector;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.zaldavik.connectFiveAndroid.AndroidGuiStuff;
import org.zaldavik.connectFiveAndroid.ArrayList2d;
import org.zaldavik.connectFiveAndroid.Block;
import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;
import org.zaldavik.connectFiveAndroid.DisplayProperties;
import org.zaldavik.connectFiveAndroid.GameListener;
import org.zaldavik.connectFiveAndroid.Gamelogic;
import org.zaldavik.connectFiveAndroid.InteractionabelGame;
import org.zaldavik.connectFiveAndroid.LastAddedBlockModHelper;
import org.zaldavik.connectFiveAndroid.ModMusicManager;
import org.zaldavik.connectFiveAndroid.RepeatingSprite;
import org.zaldavik.connectFiveAndroid.Settings;
import org.zaldavik.connectFiveAndroid.Vector2i;
import org.zaldavik.connectFiveAndroid.VibrateHelper;
import org.zaldavik.connectFiveAndroid.VibrateModifier;
import org.zaldavik.connectFiveAndroid.design.MoireDesign;

public class GameScene extends Scene implements InteractionabelGame, ManagedScene {

    /**
     * Played by gameWon with repeat index -1.
     */
    static final long[] WIN_VIBRATE_PATTERN = {200, 30, 200, 30, 200, 30};
    /**
     * Played by markBlock with repeat index -1.
     */
    static final long[] MARK_VIBRATE_PATTERN = {100, 20, 100, 20, 100, 20, 100, 20, 100, 20, 100, 20, 100, 20, 100, 20,
            100, 20, 100, 20, 100, 20, 100, 20};
    private final Connect_Five_AndroidActivity activity;
    private final int displayWidth;
    private final int displayHeight;
    private final ZoomCamera myCamera;
    /**
     * Replaced by a new instance in every reset, so anything holding the old reference, such as
     * the reset update handler, still sees the previous board.
     */
    private ArrayList2d<Block> blockList;
    /**
     * False until the first reset; gameWon clears it again, so blockClicked ignores clicks until
     * the next reset.
     */
    private boolean gameIsRunning;
    /**
     * Half of this is the default zoom in reset() and the upper limit of the fitted zoom in
     * reset(List).
     */
    private final float displaySizeAdjustment;

    /**
     * camera state saved when leaving the scene and restored when entering it again
     */
    private float camCenterX;
    private float camCenterY;
    private float camZoom;


    /**
     * min pasted time between two accepted clicks
     */
    static final long MIN_PASTED_TIME_FOR_ACCEPT = 400;

    /**
     * Long.MIN_VALUE + 400 is still far below any real time, so the first click after construction
     * always passes the throttle in blockClicked.
     */
    long lastAcceptedClick = Long.MIN_VALUE; //time of the last accepted click in milliseconds (System.currentTimeMillis)
    /**
     * Told about each block whose status changes; cleared on every reset.
     */
    private LastAddedBlockModHelper lastAddedBlockModHelper;

    /**
     * Notified in insertion order; onBackKeyPressed reads only the first listener's game type.
     */
    public ArrayList<GameListener> gameListenerList;


    /**
     * Display sizes come from DisplayProperties and the camera and textures from the activity
     * singleton, so both must be set up before this runs.
     */
    public GameScene(Camera myCamera, IBackground myBackground, VertexBufferObjectManager vertexBufferObjectManager) {
        super();

        /** Setup all final attributes **/
        activity = Connect_Five_AndroidActivity.getInstance();
        displayWidth = DisplayProperties.displayWidth;
        displayHeight = DisplayProperties.displayHeight;
        this.myCamera = activity.myCamera;
        displaySizeAdjustment = DisplayProperties.displaySizeAdjustment;

        /** Init attributes **/
        blockList = new ArrayList2d<Block>();
        gameIsRunning = false;
        lastAcceptedClick = Long.MIN_VALUE; //time of the last accepted click
        lastAddedBlockModHelper = new LastAddedBlockModHelper();

        gameListenerList = new ArrayList<GameListener>();

        // Puts the scene origin at the screen centre; reset(List) relies on this when it adds the
        // screen centre to the computed block centre.
        setPosition(DisplayProperties.displayWidthF * 0.5f, DisplayProperties.displayHeight * 0.5f);

        if (Settings.getInstance().getDesign().getName().equals(MoireDesign.NAME)) {
            // Sizes are rounded down to a multiple of 256, e.g. width 1080 gives 8640 - 192 =
            // 8448.
            Sprite bg = RepeatingSprite.createRepeatingSprite(displayWidth * 8 - (displayWidth * 8 % 256),
                    displayHeight * 8 - (displayHeight * 8 % 256), activity.getTextureManager(),
                    AssetBitmapTextureAtlasSource.create(activity.getAssets(), "gfx/" + Settings.getInstance().getDesign().getFolder() + "blockbg.png"),
                    activity.getVertexBufferObjectManager());
            bg.setAnchorCenter(0.5f, 0.5f);
            bg.setPosition(64, 64);
            attachChild(bg);
        }

        // With a repeating game background the scene's own background is not drawn.
        if (!Settings.getInstance().getDesign().isRepeatingGameBackground()) {
            setBackground(myBackground);
        } else {
            setBackgroundEnabled(false);
        }

        /** Add all touch listener **/
        this.setOnAreaTouchTraversalFrontToBack();
        // Touches that no block consumes go to this listener for panning and zooming.
        this.setOnSceneTouchListener(new GeneralTouchListener());
        this.setTouchAreaBindingOnActionDownEnabled(true);
    }

    public boolean isGameRunning() {
        return gameIsRunning;
    }

    @Override
    public void addGameListener(GameListener gameListener) {
        gameListenerList.add(gameListener);
    }

    @Override
    public void removeGameListener(GameListener gameListener) {
        gameListenerList.remove(gameListener);
    }

    public void clearGameListener() {
        gameListenerList.clear();
    }


    @Override
    public ArrayList2d<Block> getBlockList() {
        return blockList;
    }

    /**
     * reset game with blocks
     * @param blocks all Blocks (with status) which should be present
     */
    @Override
    public void reset(List <Pair <Vector2i,Block.Status> > blocks) {



        //compute real center (spawn block is always 0/0, so this isnt a good center)
        int xMax, xMin, yMax, yMin;
        // The bounds start at 0 so the spawn cell 0/0 always lies in the box; an empty list gives
        // -1..1 after padding, i.e. a width of 2.
        xMax = 0;
        xMin = 0;
        yMax = 0;
        yMin = 0;

        // Example: x values from -2 to 3 give xMin -3 and xMax 4 after padding, so roomWidth is 7.
        for (Pair <Vector2i, Block.Status> b : blocks) {
            if (b.first.x < xMin) xMin = b.first.x;
            if (b.first.x > xMax) xMax = b.first.x;
            if (b.first.y < yMin) yMin = b.first.y;
            if (b.first.y > yMax) yMax = b.first.y;
        }

        //add one free row on every border
        xMin--;
        xMax++;
        yMin--;
        yMax++;

        //size of the cluster
        float roomWidth = xMax - xMin;
        float roomHeight = yMax - yMin;

        //compute absolute center (real pixelwise point in the middle)
        float absCenterX = (0 + xMin + roomWidth * 0.5f) * (Block.blockWidth + Block.gapSize);
        float absCenterY = (0 + yMin + roomHeight * 0.5f) * (Block.blockHeight + Block.gapSize);

        //compute screen center
        float camScreenCenterX = DisplayProperties.displayWidthF * 0.5f;
        float camScreenCenterY = DisplayProperties.displayHeightF * 0.5f;


        // The smallest of half the size adjustment and the two ratios that fit the padded box to
        // the screen width and height; the padding keeps both room sizes at least 2, so neither
        // division is by zero.
        float targetZoom = Math.min(displaySizeAdjustment * 0.5f, Math.min(DisplayProperties.displayWidthF / ((Block.blockWidth + Block.gapSize) * roomWidth), DisplayProperties.displayHeightF / ((Block.blockHeight + Block.gapSize) * roomHeight)));

        // Must run before the loop below, because the private reset replaces blockList with a list
        // that holds only a new 0/0 block.
        reset(camScreenCenterX + absCenterX, // zero point should be center
                camScreenCenterY + absCenterY,
                targetZoom);


        //add all blocks & they status
        for (Pair <Vector2i, Block.Status> b : blocks) {
            Block block;
            // The 0/0 block made by the reset is reused here; a location listed twice reuses its
            // block and the last status wins.
            if (blockList.containsTupel(b.first)) {
                block = blockList.get(b.first);
            } else {
                block = createBlock(b.first.x, b.first.y);
            }
            block.setStatus(b.second);
        }

    }


    @Override
    public void reset() {
        // Camera goes back to the screen centre at half the size adjustment.
        reset(DisplayProperties.displayWidthF * 0.5f, DisplayProperties.displayHeightF * 0.5f, displaySizeAdjustment * 0.5f);

    }

    /**
     * resets the game scene
     */
    private void reset(final float finalCamCenterX, final float finalCamCenterY, final float finalCamZoomFactor) {

        // Hides the popup and forgets the last-added block before the board is replaced.
        activity.gameHud.popupSprite.reset();
        lastAddedBlockModHelper.reset();

        //clear blocks
        synchronized(blockList) {
            // Old blocks lose their touch areas at once so they can't be clicked while fading,
            // which takes a delay of up to 1 s plus 0.2 to 1 s; this fits inside the handler's 2
            // s, after which they are detached.
            for (Block b : blockList) {
                unregisterTouchArea(b);
                SequenceEntityModifier anim = new SequenceEntityModifier(new DelayModifier(1f * (float) Math.random()),
                        new FadeOutModifier(0.2f + 0.8f * (float) Math.random()));
                anim.setAutoUnregisterWhenFinished(true); //unregister modifier after animation ends
                b.registerEntityModifier(anim);
            }
        }

        //create new clear blocks & animate camera
        this.registerUpdateHandler(new IUpdateHandler() {
            final float overAllTime = 2f;
            final float zoomAndMoveTime = 1f;
            float timePast = 0f;
            final float xStart = myCamera.getCenterX();
            final float yStart = myCamera.getCenterY();
            // Per-second step, subtracted from the start below; after one second the centre
            // reaches finalCamCenterX exactly.
            final float xMov =  (xStart - finalCamCenterX) / zoomAndMoveTime;
            final float yMov =  (yStart - finalCamCenterY) / zoomAndMoveTime;

            final float zoomEnd = finalCamZoomFactor;
            final float zoomMov = (finalCamZoomFactor - myCamera.getZoomFactor()) / zoomAndMoveTime;
            final float zoomStart = myCamera.getZoomFactor();

            // Captured before blockList is replaced below, so it still points at the blocks that
            // must be detached.
            final ArrayList2d<Block> oldBlockList = blockList;

            @Override
            public void onUpdate(float pSecondsElapsed) {
                timePast += pSecondsElapsed;
                // The last frame under one second can leave the camera slightly short of the
                // target; the assignments after 2 s set the exact values.
                if (timePast < zoomAndMoveTime) {
                    myCamera.setCenter(xStart - xMov * timePast, yStart - yMov * timePast);
                    myCamera.setZoomFactor(zoomStart + zoomMov * timePast);
                } else if (timePast > overAllTime) {

                    unregisterUpdateHandler(this);

                    synchronized(oldBlockList) {
                        for (Block b : oldBlockList) {
                            b.clearEntityModifiers(); //end animation & unregister modifier
                            detachChild(b);
                        }
                    }

                    // activity.myCamera is the same object the constructor stored in myCamera.
                    activity.myCamera.setCenter(finalCamCenterX, finalCamCenterY);
                    activity.myCamera.setZoomFactor(zoomEnd);
                }
            }

            @Override
            public void reset() {
            }
        });

        // The new 0/0 block is added while the old blocks are still fading out.
        blockList = new ArrayList2d<Block>();
        createBlock(0, 0);

        activity.gameHud.clock.resetTime();

        // Set straight away, so clicks are accepted during the camera animation.
        gameIsRunning = true;
    }

    /**
     * Called from a block when it is touched. Rejected clicks do not update the timestamp: with
     * the last accepted click at 10000, a click at 10300 is ignored (10400 > 10300) and one at
     * 10400 is accepted. The scene does not change any status here; listeners decide and call back
     * through changeStatus.
     */
    public void blockClicked(Block block) {
        if (!gameIsRunning) return; //no active game
        long currentTime = System.currentTimeMillis();
        if (lastAcceptedClick + MIN_PASTED_TIME_FOR_ACCEPT > currentTime) {
            return; // time between last and current click to short
        } else {
            lastAcceptedClick = currentTime; //save time
        }


        VibrateHelper.vibrate(VibrateHelper.TYPE_BUTTON);

        for (GameListener gameListener : gameListenerList) {
            gameListener.blockClicked(block.getLocation().x, block.getLocation().y);
        }

    }

    @Override
    public boolean changeStatus(Vector2i location, Block.Status status) {
        return changeStatus(location, status, true);
    }



    /**
     * change status and create four free blocks around the block
     *
     * @param status
     * @param location
     * @param createBlockAround should on free block around block create?
     */
    @Override
    public boolean changeStatus(Vector2i location, Block.Status status, boolean createBlockAround) {

        // Returns false without side effects when no block exists at the location.
        Block block = blockList.get(location);

        if (block == null) return false; //!!no block at xy

        lastAddedBlockModHelper.changeLastAddedBlock(block);

        block.setStatus(status); // set block status
        Block.playClickSound();


        // Only PlayerA or PlayerB stones grow the board. Example: a stone at 2/0 adds 3/0, 2/1,
        // 1/0 and 2/-1, each only if missing, so no location gets two blocks.
        if (createBlockAround && (status.equals(Block.Status.PlayerA) || status.equals(Block.Status.PlayerB))) {


            //right
            int x = location.getX();
            int y = location.getY();
            if (!blockList.containsTupel(x + 1, y)) {
                createBlock(x + 1, y);
            }

            //top
            x = location.getX();
            y = location.getY();
            if (!blockList.containsTupel(x, y + 1)) {
                createBlock(x, y + 1);
            }

            //left
            x = location.getX();
            y = location.getY();
            if (!blockList.containsTupel(x - 1, y)) {
                createBlock(x - 1, y);
            }

            //bottom
            x = location.getX();
            y = location.getY();
            if (!blockList.containsTupel(x, y - 1)) {
                createBlock(x, y - 1);
            }
        }

        return true;

    }

    @Override
    public void changeLastAddedBlock(Vector2i location) {
        // Looks the block up by location and hands it to the same helper as the Block overload.
        changeLastAddedBlock(blockList.get(location));
    }

    @Override
    public void changeLastAddedBlock(Block block) {

        lastAddedBlockModHelper.changeLastAddedBlock(block);

    }

    @Override
    public Block createBlock(Vector2i loc) {
        return createBlock(loc.x, loc.y);
    }

    /**
     * Create block at x/y
     *
     * @param x x coordinate
     * @param y y coordinate
     */
    @Override
    public Block createBlock(int x, int y) {

        // Attaches the block, makes it touchable and indexes it by location, without checking for
        // an existing block, so callers check containsTupel first, as changeStatus and reset(List)
        // do.
        Block block = new Block(x, y);

        attachChild(block);
        registerTouchArea(block);

        blockList.add(block.getLocation(), block);

        return block;
    }

    @Override
    public void gameWon(Block.Status winner, ArrayList<Vector2i> winRowLocationList, Gamelogic.GameType type) {
        // Stops click handling. Both the plain and the win status count for each player, so the
        // popup appears whether or not the row was marked first; any other winner shows no popup.
        gameIsRunning = false;

        //check Player A or B won to show correct message
        if (winner == Block.Status.PlayerA || winner == Block.Status.PlayerAwin) {
            activity.gameHud.popupSprite.showPlayerAwin(type);
        } else if (winner == Block.Status.PlayerB || winner == Block.Status.PlayerBwin) {
            activity.gameHud.popupSprite.showPlayerBwin(type);
        }

        // The achievement is counted only in single-player games with a signed-in Games client.
        if (type == Gamelogic.GameType.SinglePlayer && Connect_Five_AndroidActivity.getInstance().getGameHelper().isSignedIn()) {
            Games.Achievements.increment(
                    Connect_Five_AndroidActivity.getInstance().getApiClient(),
                    "ACHIEVEMENT_ID_PLACEHOLDER",
                    1);
        }

        //vibrate 3x short
        VibrateHelper.vibrate(WIN_VIBRATE_PATTERN, -1);
    }

    @Override
    public void markRow(Block.Status winner, ArrayList<Vector2i> row) {
        Block.Status markType;
        // Any winner other than the two PlayerA statuses is treated as player B.
        if (winner == Block.Status.PlayerA || winner == Block.Status.PlayerAwin) {
            markType = Block.Status.PlayerAwin;
        } else {
            markType = Block.Status.PlayerBwin;
        }
        for (Vector2i loc : row) {
            blockList.get(loc).setStatus(markType);
        }
    }

    @Override
    public void markRow(Block.Status winner, ArrayList<Vector2i> row, boolean predictedAlreadyUpdated) {
        // The flag has no effect here.
        markRow(winner, row);
    }

    @Override
    public void setScore(int scoreA, int scoreB) {
        activity.gameHud.setScore(scoreA, scoreB);
    }

    @Override
    public void setStatusString(String str) {
        activity.gameHud.setStatusString(str);
    }

    @Override
    public void showAchievement(String title, String text) {
        activity.gameHud.showAchievement(title, text);
    }

    @Override
    public void markBlock(Vector2i loc) {

        Block block = blockList.get(loc);

        // An unknown location is ignored without feedback.
        if (block == null) return;

        IEntityModifier vibrate = new VibrateModifier(1.5f, 7, 8);
        // Auto-unregistering removes the shake once it ends, so repeated marks do not pile up
        // modifiers.
        vibrate.setAutoUnregisterWhenFinished(true);

        block.registerEntityModifier(vibrate);

        VibrateHelper.vibrate(MARK_VIBRATE_PATTERN, -1);

    }

    /**
     * has to call from a block itsef by clicking
     *
     */
    public void blockMarked(Block block) {
        // Only forwards the location; no status is changed here.
        for (GameListener gameListener : gameListenerList) {
            gameListener.blockMarked(block.getLocation().x, block.getLocation().y);
        }
    }

    /**
     * has to called by reset button to start a new game,
     * informs all gameListeners about the restart
     */
    public void resetButtonPressed() {
        // Only notifies listeners; the scene is not reset here.
        for (GameListener gameListener : gameListenerList) {
            gameListener.gameRestarted();
        }
    }


    /**
     * Pans and pinch-zooms the game camera. Pinch zoom takes priority: while zooming the scroll
     * detector is off, and only a new action down turns it back on, so lifting one finger after a
     * pinch does not start a pan.
     */
    class GeneralTouchListener implements IOnSceneTouchListener, ScrollDetector.IScrollDetectorListener, PinchZoomDetector.IPinchZoomDetectorListener {

        /**
         * Limits applied by computeAndLimitZoom.
         */
        static final float ZOOM_FACTOR_MAX = 1.5f;
        private static final float ZOOM_FACTOR_MIN = 0.25f;


        /** scroll **/
        private SurfaceScrollDetector mScrollDetector = new SurfaceScrollDetector(this);

        @Override
        public boolean onSceneTouchEvent(Scene pScene, TouchEvent pTouchEvent) {
            /** zoom **/
            this.mPinchZoomDetector.onTouchEvent(pTouchEvent);
            if(this.mPinchZoomDetector.isZooming()) {
                this.mScrollDetector.setEnabled(false);
            } else {
                if(pTouchEvent.isActionDown()) {
                    this.mScrollDetector.setEnabled(true);
                }
                this.mScrollDetector.onTouchEvent(pTouchEvent);
            }

            // Returning true consumes every touch that reaches the scene listener.
            return true;
        }





        /** zoom **/

        private PinchZoomDetector mPinchZoomDetector = new PinchZoomDetector(this);
        private float mPinchZoomStartedCameraZoomFactor;

        @Override
        public void onScrollStarted(final ScrollDetector pScollDetector, final int pID, final float pDistanceX, final float pDistanceY) {

            // Dividing by the zoom makes the board follow the finger at every zoom level; the
            // signs match those in onScroll, but this step is not clamped.
            final float zoomFactor = myCamera.getZoomFactor();
            myCamera.offsetCenter(-pDistanceX / zoomFactor, pDistanceY / zoomFactor);

        }

        @Override
        public void onScroll(final ScrollDetector pScollDetector, final int pID, final float pDistanceX, final float pDistanceY) {
            float zoomFactor = myCamera.getZoomFactor();
            float targetX = myCamera.getCenterX() - pDistanceX / zoomFactor; //camera center coordinates after scroll
            float targetY = myCamera.getCenterY() - -pDistanceY / zoomFactor;


            // As used below, borders[0] and [1] limit x, and borders[3] and [2] limit y.
            int[] borders = blockList.getBorders();

            //limit the camera center to the area covered by the blocks
            float scaleX, scaleY;
            // Screen pixels per grid cell at the current zoom and scene scale; e.g. a pitch of
            // 100, scale 1 and zoom 0.5 give 200.
            scaleX = (Block.blockWidth + Block.gapSize) * GameScene.this.getScaleX() / zoomFactor;
            scaleY = (Block.blockHeight + Block.gapSize) * GameScene.this.getScaleY() / zoomFactor;


            float maxX = displayWidth + borders[1] * scaleX;
            float minX = borders[0] * scaleX;
            float maxY = displayHeight + borders[2] * scaleY;
            float minY = borders[3] * scaleY;


            // The minimum checks run after the maximum checks, so if a minimum exceeds its maximum
            // the minimum wins.
            if (targetX > maxX) {
                targetX = maxX;
            }

            if (targetX < minX) {
                targetX = minX;
            }
            if (targetY > maxY) {
                targetY = maxY;
            }
            if (targetY < minY) {
                targetY = minY;
            }

            myCamera.setCenter(targetX, targetY);

        }

        @Override
        public void onScrollFinished(final ScrollDetector pScollDetector, final int pID, final float pDistanceX, final float pDistanceY) {

            final float zoomFactor = myCamera.getZoomFactor();
            // Like onScrollStarted, the last step is applied without clamping.
            myCamera.offsetCenter(-pDistanceX / zoomFactor, pDistanceY / zoomFactor);
        }

        /** zoom stuff **/

        @Override
        public void onPinchZoomStarted(final PinchZoomDetector pPinchZoomDetector, final TouchEvent pTouchEvent) {
            // Stored before onPinchZoom runs, because the detector's factor is relative to the
            // zoom at the start of the pinch.
            this.mPinchZoomStartedCameraZoomFactor = myCamera.getZoomFactor();
        }

        @Override
        public void onPinchZoom(final PinchZoomDetector pPinchZoomDetector, final TouchEvent pTouchEvent, final float pZoomFactor) {
            final float newZoomFactor = this.computeAndLimitZoom(pZoomFactor);
            myCamera.setZoomFactor(newZoomFactor);
        }

        @Override
        public void onPinchZoomFinished(final PinchZoomDetector pPinchZoomDetector, final TouchEvent pTouchEvent, final float pZoomFactor) {
            final float newZoomFactor = this.computeAndLimitZoom(pZoomFactor);
            myCamera.setZoomFactor(newZoomFactor);
        }

        private float computeAndLimitZoom(float pZoomFactor) {
            // Example: a start zoom of 0.8 and a pinch factor of 2 give 1.6, which is clamped to
            // 1.5; a factor of 0.25 gives 0.2, which is raised to 0.25.
            float newZoomFactor = this.mPinchZoomStartedCameraZoomFactor * pZoomFactor;
            if (newZoomFactor> ZOOM_FACTOR_MAX) {
                newZoomFactor= ZOOM_FACTOR_MAX;
            } else if (newZoomFactor< ZOOM_FACTOR_MIN) {
                newZoomFactor= ZOOM_FACTOR_MIN;
            }
            return newZoomFactor;
        }


    }

    ;




    private void leaveGameScene() {

        Thread.dumpStack();

        //save camera coordinates
        camCenterX = myCamera.getCenterX();
        camCenterY = myCamera.getCenterY();
        camZoom = myCamera.getZoomFactor();

        System.out.println("camCenter: " + camCenterX + "/" + camCenterY);
        System.out.println("camZoom: " + camZoom);


        ModMusicManager.getInstance().playBgMusic(false);

        ManagedScene scene = Connect_Five_AndroidActivity.getInstance().getPreviousScene();


        // With no previous scene, falls back to the main menu.
        if (scene != null) {
            Connect_Five_AndroidActivity.getInstance().switchScene(scene.getSceneType());
        } else {
            Connect_Five_AndroidActivity.getInstance().switchScene(SceneType.SCENE_MENU_MAIN);
        }

        // Listeners hear of the close only after the scene switch.
        for (GameListener l : gameListenerList) {
            l.gameClosed();
        }
    }

    @Override
    public void onEnterScene() {

        //restore camera coordinates
        myCamera.setCenter(camCenterX, camCenterY);
        myCamera.setZoomFactor(camZoom);

        ModMusicManager.getInstance().playBgMusic(true);
    }

    @Override
    public void onBackKeyPressed() {
        // Only the first listener's type decides; a multiplayer game asks for confirmation first,
        // and no action is passed for the dialog's other button.
        if (!gameListenerList.isEmpty() && gameListenerList.get(0).getGameType() == Gamelogic.GameType.MultiPlayer) { //we are in MP mode!! and have at least one listener
            AndroidGuiStuff.showDialog("Leave Game", "Do you really want to leave an online game? This will decrease your score!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    leaveGameScene();
                }
            }, null);
        } else {
            leaveGameScene();
        }
    }

    @Override
    public SceneType getSceneType() {
        return SceneType.SCENE_GAME;
    }
}
