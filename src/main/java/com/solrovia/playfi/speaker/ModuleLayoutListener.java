package com.solrovia.playfi.speaker;

import android.view.View;
import android.view.ViewTreeObserver;

/** Layout listener that scrolls the module list back to the top once laid out */
class ModuleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    final ModuleFragment moduleFragment;

    ModuleLayoutListener(ModuleFragment moduleFragment) {
        this.moduleFragment = moduleFragment;
    }

    @Override
    public void onGlobalLayout(){
        moduleFragment.mModuleScroll.fullScroll(View.FOCUS_UP);
        moduleFragment.mModuleScroll.scrollTo(0, 0);
        // Removing itself makes the scroll reset run on the first layout pass only, not on every
        // later layout.
        moduleFragment.mModuleScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
