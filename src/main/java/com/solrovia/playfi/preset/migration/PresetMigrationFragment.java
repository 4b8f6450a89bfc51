/*
 * Shows a migration screen and, on the fragment's first creation, runs PresetMigrator on a
 * background thread through an AsyncTask. When the work finishes, the task sends a local broadcast
 * with a fixed action string, so a receiver registered for that action can react. The remaining
 * overrides configure the custom action bar of the base fragment.
 */
package com.solrovia.playfi.preset.migration;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.widget.BaseActionBarFragment;

public class PresetMigrationFragment extends BaseActionBarFragment {

    private static final String TAG = "PresetMigrationFragment";

    public PresetMigrationFragment() {
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "createContentView called...");

        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the view is returned unattached and the container only
        // supplies layout parameters.
        View view = mLayoutInflater.inflate(R.layout.generic_layout_preset_migration, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.debug(TAG, "onActivityCreated called...");
        super.onActivityCreated(savedInstanceState);

        // A non-null saved state means the fragment is being recreated, so the migration is not
        // started a second time; a missing activity also skips it.
        if ((savedInstanceState == null) && (getActivity() != null)) {
            PresetMigrationTask task = new PresetMigrationTask(getLocalBroadcastManager(), getActivity().getApplication());
            task.execute();
        }
    }

    /**
     * Static nested class, so the task holds no implicit reference to the fragment. It keeps only
     * the LocalBroadcastManager and the Application it is given.
     */
    private static class PresetMigrationTask extends AsyncTask<Void, Void, Boolean> {
        LocalBroadcastManager fragment;
        Application application;

        PresetMigrationTask(LocalBroadcastManager fragment, Application application) {
            this.fragment = fragment;
            this.application = application;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            PresetMigrator migrator = new PresetMigrator(application);
            migrator.runMigration();
            // Always reports true; onPostExecute does not read the result.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground; the broadcast is sent only when a
            // manager was supplied.
            if (fragment != null) {
                Intent success = new Intent("com.solrovia.playfi.preset.migration.preset_migration_fragment");
                fragment.sendBroadcast(success);
            }
        }
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Brandable_Modular;
    }

    @Override
    protected Drawable createActionBarBackgroundDrawable() {
        // Uses the themed context so the drawable resolves against the fragment's theme.
        return (ContextCompat.getDrawable(getThemedContext(), R.drawable.action_bar_speaker_brand_logo));
    }

    @Override
    protected boolean isActionBarSubtitleEnabled() {
        return true;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }
}
