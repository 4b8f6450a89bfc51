package com.solrovia.playfi.alexa.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.PriorityTask;

/**
 * ViewModel class for the {@link AlexaSettingsFragment alexa settings} that retains the data across
 * configuration changes.
 */
public class AlexaSettingsViewModel extends ViewModel {

    /**
     * This is created lazily and held for the view model's lifetime, so it survives configuration
     * changes of the fragment.
     */
    private MutableLiveData<String[]> locales;

    /**
     * Method to asynchronously fetch the strings for the given {@link DeviceGroup device}.
     *
     * @param playFiDevice The {@link DeviceGroup device} for which the strings need to be fetched
     * @return A {@link LiveData live-data} object, to which the result would be published to.
     */
    public LiveData<String[]> getSupportedLocales(DeviceGroup playFiDevice) {
        // Only the first call starts a fetch. Later calls return the same live data, even when a
        // different device is passed.
        if (locales == null) {
            locales = new MutableLiveData<>();
            LocalesFetchTask localesFetchTask = new LocalesFetchTask(locales);
            localesFetchTask.execute(playFiDevice);
        }

        return locales;
    }

    /**
     * Task to fetch the strings for a device in the background.
     */
    private static class LocalesFetchTask extends PriorityTask<DeviceGroup, Void, String[]> {
        private final MutableLiveData<String[]> liveLocales;

        /**
         * Internal constructor for this task.
         *
         */
        private LocalesFetchTask(MutableLiveData<String[]> liveLocales) {
            this.liveLocales = liveLocales;
        }

        @Override
        protected String[] doInBackground(DeviceGroup... params) {
            // Only the first argument is read, so exactly one device must be passed.
            final DeviceGroup playFiDevice = params[0];
            String[] locales = null;

            // A GroupException leaves the result null.
            try {
                locales = PlayFiController.getInstance().getDeviceNames(playFiDevice);
            } catch (DeviceGroup.GroupException e) {
                // Suppress exception
            }

            return locales;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            // Null is published too, so observers must handle a missing result.
            liveLocales.setValue(result);
        }
    }
}
