package com.solrovia.playfi.sdk.tunein;

import java.io.Serializable;

/**
 * What selecting a TuneIn entry does: its default action.
 */
public class Behaviors implements Serializable {

    private DefaultBehavior defaultBehavior;

    public DefaultBehavior getDefaultBehavior() {
        return defaultBehavior;
    }

    public void setDefaultBehavior(DefaultBehavior defaultBehavior) {
        this.defaultBehavior = defaultBehavior;
    }

    /**
     * The default action's name ("Browse", "Profile", "Play"), or "" when there is none.
     */
    public String getDefaultBehaviourActionString() {
        return (defaultBehavior != null && defaultBehavior.getActionName() != null) ? defaultBehavior.getActionName() : "";
    }

    public static class DefaultBehavior implements Serializable {

        private String actionName;

        public String getActionName() {
            return actionName;
        }

        public void setActionName(String actionName) {
            this.actionName = actionName;
        }
    }

}
