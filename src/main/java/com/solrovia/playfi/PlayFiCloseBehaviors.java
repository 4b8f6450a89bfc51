package com.solrovia.playfi;

/**
 * Provides the various behaviors with respect to closing different screens in the Application.
 */
public class PlayFiCloseBehaviors {


    // -- Close Behaviors -- //

    public static final CloseBehavior closeBehavior = CloseBehavior.CLOSE_ALL;

    /**
     * The available close behaviors.
     */
    public enum CloseBehavior {

        // -- Various behaviors with respect to how screens close -- //

        CLOSE_ON_MAIN_MENU,
        /**
         * closeBehavior is a compile-time constant fixed to CLOSE_ALL, so choosing another
         * behaviour needs a rebuild.
         */
        CLOSE_ALL,
        CLOSE_NONE
    }
}
