/*
 * Keeps the start panel button's visibility in line with the fragment's modules whenever a child
 * view is added to or removed from the module holder. An addition walks every module: any
 * non-session module, or any session whose playback is PLAYING or PAUSED, hides the button. An
 * idle session module shows it only when it is the sole module. A removal can only show the
 * button.
 */
package com.solrovia.playfi.speaker;

import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.PlayFiSession;

/** Hierarchy change listener for module holder */
class ModuleHolderHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    final ModuleFragment moduleFragment;

    ModuleHolderHierarchyListener(ModuleFragment moduleFragment) {
        this.moduleFragment = moduleFragment;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // The holder's child count is read after the change, so an addition always sees at least
        // one child.
        int count = moduleFragment.moduleHolder.getChildCount();
        Logger.debug("ModularUI", "mModuleHolder - onChildViewAdded: " + count);
        if (count > 0) {
            for (AbstractModule module : moduleFragment.modules.values()) {
                if (module instanceof SessionModule) {
                    SessionModule sessionModule = (SessionModule) module;
                    PlayFiSession session = moduleFragment.knownSessions.get(sessionModule.getModuleName());
                    // A missing session is treated the same as an idle one; only PLAYING and
                    // PAUSED count as active.
                    if (session == null || session.getPlaybackState() != PlayFiSession.PlaybackState.PLAYING && session.getPlaybackState() != PlayFiSession.PlaybackState.PAUSED) {
                        // Example: one module, whose session is STOPPED or absent, shows the
                        // button. With two idle session modules neither branch changes it, so it
                        // keeps its earlier visibility.
                        if (moduleFragment.modules.size() == 1) {
                            moduleFragment.startPanelButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // hide the start panel button if we have any sessions playing or paused
                        moduleFragment.startPanelButton.setVisibility(View.GONE);
                    }
                } else {
                    // Any module that is not a SessionModule hides the button, whatever its state.
                    moduleFragment.startPanelButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        int count = moduleFragment.moduleHolder.getChildCount();
        Logger.debug("ModularUI", "mModuleHolder - onChildViewRemoved: " + count);
        // Either an empty holder or an empty modules map is enough to show the button. This method
        // never hides it.
        if (count == 0 || moduleFragment.modules.size() == 0) {
            moduleFragment.startPanelButton.setVisibility(View.VISIBLE);
        }
    }
}
