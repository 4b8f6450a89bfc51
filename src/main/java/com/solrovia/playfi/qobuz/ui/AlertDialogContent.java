/*
 * Holds the texts for an alert dialog, set once in the constructor. The title, message and
 * positive-text getters return an empty string in place of null. getNegativeText returns the
 * stored value, which may be null.
 */
package com.solrovia.playfi.qobuz.ui;

public class AlertDialogContent {
    private String message;
    private String title;
    private String positiveText;
    private String negativeText;

    public AlertDialogContent(String title, String message, String positiveText, String negativeText) {
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getPositiveText() {
        return positiveText == null ? "" : positiveText;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public String getNegativeText() {
        return negativeText;
    }

}
