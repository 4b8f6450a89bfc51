/*
 * Replaces the owning controller's authTask with a new TokenSyncTask and executes it with the
 * previous task's arguments.
 */
package com.solrovia.playfi.pandora2;

class TaskStarter implements Runnable {
    final PandoraSingleton.TokenSyncTask task;

    TaskStarter(PandoraSingleton.TokenSyncTask task) {
        this.task = task;
    }

    public void run() {
        task.owner.authTask = task.owner.new TokenSyncTask();
        task.owner.authTask.execute(task.args);
    }
}
