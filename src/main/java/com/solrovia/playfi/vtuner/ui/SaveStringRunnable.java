/*
 * Adds one search string to the search history store held by the VtunerManager singleton. It runs
 * on the thread that VtunerManager.saveAsync starts.
 */
package com.solrovia.playfi.vtuner.ui;

class SaveStringRunnable implements Runnable
{

    final VtunerManager manager;
    final String content;

    SaveStringRunnable( VtunerManager manager, String content )
    {
        this.manager = manager;
        this.content = content;
    }

    @Override
    public void run()
    {
        VtunerManager.getInstance().cache.addSearch( content, 0, "" );
    }
}
