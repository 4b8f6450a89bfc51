/*
 * Gives callers a single entry point to the stored widget rows, taking the DAO from the shared
 * AppWidgetRoomDatabase instance. Each public method wraps one DAO access in a PriorityTask. Saves
 * and status updates start their task and return at once. The three reads take the result through
 * get(), and return "", "NO_STATUS" or 0 when that call throws InterruptedException or
 * ExecutionException.
 */
package com.solrovia.playfi.appwidget.data;

import android.content.Context;

import com.solrovia.playfi.widget.PriorityTask;

import java.util.concurrent.ExecutionException;

/**
 * This repository uses the {@link AppWidgetDao} to modify or retrieve the stored
 * app widget data, running each database access as a background task.
 */
public class AppWidgetRepository {

    private final AppWidgetDao dao;

    public AppWidgetRepository(Context context) {
        dao = AppWidgetRoomDatabase.getInstance(context.getApplicationContext())
                .getAppWidgetDao();
    }

    public void saveAppWidget(AppWidget appWidget){
        new SaveAppWidgetTask(dao).execute(appWidget);
    }

    public String getPresetName(int appWidgetId){
        try {
            // A missing row comes back from the DAO as null, not as the "" returned on failure.
            return new GetPresetNameTask(dao).execute(appWidgetId).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getPresetStatus(int appWidgetId){
        try {
            return new GetPresetStatusTask(dao).execute(appWidgetId).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return "NO_STATUS";
    }

    public long getPresetId(int appWidgetId){
        try {
            return new GetPresetIdTask(dao).execute(appWidgetId).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // The DAO also returns 0 for a missing row, so the caller cannot tell a failure from an
        // absent widget.
        return 0;
    }

    public void setPresetStatus(int appWidgetId, String presetStatus){
        // No get() is called, so the caller is not told when or whether the update ran.
        new SetPresetStatusTask(dao, appWidgetId, presetStatus).execute();
    }



    private class GetPresetNameTask extends PriorityTask<Integer, Void, String> {

        private final AppWidgetDao dao;

        GetPresetNameTask(AppWidgetDao dao) {
            this.dao = dao;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // Only the first argument passed to execute is used.
            int appWidgetId = integers[0];
            return dao.getPresetName(appWidgetId);
        }
    }

    private class GetPresetStatusTask extends PriorityTask<Integer, Void, String> {

        private final AppWidgetDao dao;

        GetPresetStatusTask(AppWidgetDao dao) {
            this.dao = dao;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            int appWidgetId = integers[0];
            return dao.getPresetStatus(appWidgetId);
        }
    }

    private class GetPresetIdTask extends PriorityTask<Integer, Void, Long> {

        private final AppWidgetDao dao;

        GetPresetIdTask(AppWidgetDao dao) {
            this.dao = dao;
        }

        @Override
        protected Long doInBackground(Integer... integers) {
            int appWidgetId = integers[0];
            return dao.getPresetId(appWidgetId);
        }
    }


    /**
     * Takes the DAO through its constructor, so it needs no enclosing repository instance.
     */
    private static class SaveAppWidgetTask extends PriorityTask<AppWidget, Void, Void> {

        private final AppWidgetDao dao;

        SaveAppWidgetTask(AppWidgetDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(AppWidget... appWidgets) {
            AppWidget appWidget = appWidgets[0];
            // Replace any row already stored for this widget id
            dao.deleteById(appWidget.getAppWidgetId());
            // The delete and the insert run as two separate transactions, so a read that runs
            // between them finds no row.
            dao.insert(appWidget);
            return null;
        }
    }

    private static class SetPresetStatusTask extends PriorityTask<Void, Void, Void> {

        private final AppWidgetDao dao;
        private final int appWidgetId;
        private final String presetStatus;

        SetPresetStatusTask(AppWidgetDao dao, int appWidgetId, String presetStatus) {
            this.dao = dao;
            this.appWidgetId = appWidgetId;
            this.presetStatus = presetStatus;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.updatePresetStatus(appWidgetId, presetStatus);
            return null;
        }
    }

}
