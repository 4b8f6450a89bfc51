package com.solrovia.playfi.alexa.ui;

import androidx.lifecycle.LiveData;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.widget.PriorityTask;

/**
 * ViewModel class for fetching the slot names of a device in the background.
 */
public class DeviceInfoViewModel extends androidx.lifecycle.ViewModel {
    private androidx.lifecycle.MutableLiveData<String[]> deviceInfo;

    /**
     * Provides the device information (the value is null if it failed to retrieve the
     * information). The task is started on the first call only.
     *
     * @param deviceGroup The device to get the information of
     * @return A LiveData object that receives the information once it is loaded
     */
    public LiveData<String[]> getDeviceInfo(DeviceGroup deviceGroup) {
        // Only the first call starts the task. Later calls return the same LiveData, even for a
        // different group.
        if (deviceInfo == null) {
            deviceInfo = new androidx.lifecycle.MutableLiveData<>();
            new DeviceInfoTask(deviceInfo).execute(deviceGroup);
        }
        return deviceInfo;
    }

    /**
     * Task to retrieve the device info
     */
    private static class DeviceInfoTask extends PriorityTask<DeviceGroup, Void, String[]> {

        private final androidx.lifecycle.MutableLiveData<String[]> result;

        private DeviceInfoTask(androidx.lifecycle.MutableLiveData<String[]> result) {
            this.result = result;
        }

        @Override
        protected String[] doInBackground(DeviceGroup... params) {
            // Only the first group passed is read.
            DeviceGroup deviceGroup = params[0];
            String[] deviceInfo = null;

            try {
                // A returned array needs at least four entries, because indices 1 to 3 are
                // checked.
                deviceInfo = PlayFiController.getInstance().getSlotNames(deviceGroup,0);

                // If slot 0 is missing any of the fields, fetch slot 1 instead
                if (deviceInfo == null || deviceInfo[1].equals("") || deviceInfo[2].equals("") || deviceInfo[3].equals("")) {
                    deviceInfo = PlayFiController.getInstance().getSlotNames(deviceGroup, 1);
                }
            } catch (DeviceGroup.GroupException ignored) {

            }
            // If a GroupException is thrown, the last value fetched is returned: null, or the slot
            // 0 array when slot 1 failed.
            return deviceInfo;
        }

        @Override
        protected void onPostExecute(String[] deviceInfo) {
            super.onPostExecute(deviceInfo);
            // Observers receive null as well as real results.
            result.setValue(deviceInfo);
        }
    }
}
