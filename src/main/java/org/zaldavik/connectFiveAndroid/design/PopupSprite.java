/*
 * Contract for the end-of-game popup: show a win for player A or player B for a given game type,
 * and reset to hide it.
 */
package org.zaldavik.connectFiveAndroid.design;

import org.andengine.entity.IEntity;
import org.zaldavik.connectFiveAndroid.Gamelogic;

public interface PopupSprite extends IEntity {

    void showPlayerAwin(Gamelogic.GameType gameType);

    void showPlayerBwin(Gamelogic.GameType gameType);

    @Override
    void reset();
}
