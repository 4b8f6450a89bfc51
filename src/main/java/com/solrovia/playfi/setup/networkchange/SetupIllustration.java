/*
 * Describes one instruction page with three resource ids and three flags fixed at construction.
 * Only the radio button id can change afterwards, through its setter.
 */
package com.solrovia.playfi.setup.networkchange;

/**
 * One page of the setup instructions: its two images, its text and how the page behaves. The
 * radio button id links the page to its indicator.
 */
public class SetupIllustration {
    private final int backgroundDrawableId;
    private final int foregroundDrawableId;
    private final int textResId;
    /**
     * The three flags are independent: the constructor accepts any combination and checks none
     * against the others.
     */
    private final boolean hasNextPage;
    private final boolean animated;
    private final boolean lastPage;
    /**
     * Zero until setRadioButtonId runs, since it is not a constructor argument. A page must be
     * given an id before the id can link it to an indicator.
     */
    private int radioButtonId;

    public SetupIllustration(int backgroundDrawableId, int foregroundDrawableId, int textResId,
                             boolean hasNextPage, boolean animated, boolean lastPage) {
        this.backgroundDrawableId = backgroundDrawableId;
        this.foregroundDrawableId = foregroundDrawableId;
        this.textResId = textResId;
        this.hasNextPage = hasNextPage;
        this.animated = animated;
        this.lastPage = lastPage;
    }

    public int getBackgroundDrawableId() {
        return backgroundDrawableId;
    }

    public int getForegroundDrawableId() {
        return foregroundDrawableId;
    }

    public int getTextResId() {
        return textResId;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public int getRadioButtonId() {
        return radioButtonId;
    }

    public void setRadioButtonId(int radioButtonId) {
        this.radioButtonId = radioButtonId;
    }
}
