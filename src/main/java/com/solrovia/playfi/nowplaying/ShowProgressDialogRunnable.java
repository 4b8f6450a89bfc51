package com.solrovia.playfi.nowplaying;

class ShowProgressDialogRunnable implements Runnable {

    /**
     * {@link NowPlayingFragment} reference.
     */
    final NowPlayingFragment fragment;

    /**
     * Constructor.
     *
     * @param fragment {@link NowPlayingFragment} reference.
     */
    ShowProgressDialogRunnable(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // This must run on the UI thread. showProgressDialog posts it there through runOnUiThread.
        this.fragment.progressDialog.show();
    }
}
