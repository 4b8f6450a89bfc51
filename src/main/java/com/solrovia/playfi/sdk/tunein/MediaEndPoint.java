package com.solrovia.playfi.sdk.tunein;

import java.io.Serializable;

/**
 * One way to play a TuneIn entry: its guide id and the play action with the stream or playlist URL.
 */
public class MediaEndPoint implements Serializable {

    private String guideId;
    private Actions actions;

    public String getGuideId() {
        return guideId;
    }

    public void setGuideId(String guideId) {
        this.guideId = guideId;
    }

    public Actions getActions() {
        return actions;
    }

    public void setActions(Actions actions) {
        this.actions = actions;
    }
}
