package com.solrovia.playfi.alexa.connectedspeaker.ui;

/**
 * A {@link Runnable} that sets or appends text on the text view of the
 * {@link AlexaConnectedSpeakerTestFragment}.
 */
class TextUpdateRunnable implements Runnable {
    final AlexaConnectedSpeakerTestFragment fragment;
    final boolean append;
    final String text;

    TextUpdateRunnable(AlexaConnectedSpeakerTestFragment fragment, boolean append, String text) {
        this.fragment = fragment;
        this.append = append;
        this.text = text;
    }

    /**
     * Changes a view, so it must run on the UI thread. When append is false, any existing text is
     * replaced.
     */
    @Override
    public void run() {
        if (append) {
            fragment.mTextView.append(text);
        } else {
            fragment.mTextView.setText(text);
        }
    }
}
