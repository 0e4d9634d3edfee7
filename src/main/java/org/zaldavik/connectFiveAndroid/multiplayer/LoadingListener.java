/*
 * Callbacks reporting progress and errors while a game connection loads.
 */
package org.zaldavik.connectFiveAndroid.multiplayer;

public interface LoadingListener {
    void loadingStarted();
    void statusChanged(String newStatus);
    void errorOccurred(String string);
    void loadingDone();
}
