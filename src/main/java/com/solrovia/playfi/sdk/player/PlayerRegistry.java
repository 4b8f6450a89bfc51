/*
 * Holds one shared, publicly reassignable instance each of five player-related classes, created
 * when this class is initialized.
 */
package com.solrovia.playfi.sdk.player;

public class PlayerRegistry {
    public static DefaultPlayer playerInstance = new DefaultPlayer();
    public static StandardPlayer listenerInstance = new StandardPlayer();
    public static SimplePlayer eventInstance = new SimplePlayer();
    public static DefaultPlayer2 sessionInstance = new DefaultPlayer2();
    public static PlayerLibraryHolder managerInstance = new PlayerLibraryHolder();
}
