package com.solrovia.playfi.widget;

/**
 * Single-method callback, so it can be implemented with a lambda.
 */
public interface TitleListener {

    /**
     * This method will be caliled when the title of a view needs to be updated.
     * @param titleText Title to be set.
     */
    void onTitleChanged(String titleText);
}
