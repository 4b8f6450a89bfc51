/*
 * Bridges a SetupFacade callback into LiveData: onEnabledChanged posts the reported flag to
 * changed, and observers such as CapricaNetworkObserver read it on the main thread.
 * startMonitoring registers with the facade and calls notifyListeners with true; stopMonitoring
 * calls it with false.
 */
package com.solrovia.playfi.setup.networkchange;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.solrovia.playfi.device.info.SetupFacade;
import com.solrovia.playfi.sdk.controller.PlayFiCallback;

public class NetworkChangeViewModel extends ViewModel implements PlayFiCallback {
    private SetupFacade controller = SetupFacade.getInstance();
    private final MutableLiveData<Boolean> changed = new MutableLiveData<>();

    @Override
    protected void onCleared() {
        super.onCleared();
        controller.addListener(this);
    }

    public MutableLiveData<Boolean> getChanged() {
        return changed;
    }

    public void startMonitoring() {
        controller.addListener(this);
        controller.notifyListeners(this, true);
    }

    public void stopMonitoring() {
        controller.notifyListeners(this, false);
    }

    @Override
    public void onEnabledChanged(boolean hasChanged) {
        // postValue may be called from any thread; if several values arrive before delivery,
        // observers see only the last one.
        changed.postValue(hasChanged);
    }
}
