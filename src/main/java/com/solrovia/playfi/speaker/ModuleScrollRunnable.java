package com.solrovia.playfi.speaker;

/** Runnable used to smoothly scroll the main module list to a position */
class ModuleScrollRunnable implements Runnable {

    final float scrollFraction;
    final int offset;
    final ModuleFragment moduleFragment;

    ModuleScrollRunnable(ModuleFragment moduleFragment, int offset, float scrollFraction) {
        this.moduleFragment = moduleFragment;
        this.offset = offset;
        this.scrollFraction = scrollFraction;
    }

    @Override
    public void run() {
        // Example: offset 500 and scrollFraction 120.5 give 379.5, which the int cast truncates to
        // 379.
        moduleFragment.mModuleScroll.smoothScrollTo(0, (int) (offset - scrollFraction));
    }
}
