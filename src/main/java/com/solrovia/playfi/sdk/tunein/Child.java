/*
 * Describes one list entry as mutable properties; nothing keeps them consistent with one another.
 * For example, playable is a separate flag from whether actions holds a play action. getActionUrl
 * is the only logic. It picks one of the entry's actions by name and returns that action's URL.
 */
package com.solrovia.playfi.sdk.tunein;

import java.io.Serializable;

/**
 * One entry of a TuneIn list (a station, show, episode, topic or link), as the service describes it.
 */
public class Child implements Serializable {

    private String guideId;
    private String type;
    private String title;
    private String subtitle;
    private String description;
    private String image;
    private String imageKey;
    private boolean playable;
    private Behaviors behaviors;
    private Actions actions;

    public String getGuideId() {
        return guideId;
    }

    public void setGuideId(String guideId) {
        this.guideId = guideId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public boolean isPlayable() {
        return playable;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public Behaviors getBehaviors() {
        return behaviors;
    }

    public void setBehaviors(Behaviors behaviors) {
        this.behaviors = behaviors;
    }

    public Actions getActions() {
        return actions;
    }

    public void setActions(Actions actions) {
        this.actions = actions;
    }

    /**
     * The URL of the named action ("Browse", "Profile" or "Play"), or null when the entry has none.
     */
    public String getActionUrl(String actionName) {
        // Without an actions object no name can match, so the result is null.
        if (actions == null) {
            return null;
        }
        // Exactly "Play" or "Profile" selects those actions. Any other name, including null or
        // "browse" in another case, falls through to the browse action. So "Search" returns the
        // browse URL.
        Actions.Action action = "Play".equals(actionName) ? actions.getPlay()
                : "Profile".equals(actionName) ? actions.getProfile() : actions.getBrowse();
        // Null comes back both when the chosen action is absent and when it has no URL.
        return action != null ? action.getUrl() : null;
    }

}
