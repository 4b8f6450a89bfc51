/*
 * Forwards each click that gets through the Butter Knife debouncing base class to doneButton on
 * the given fragment, so rapid repeated taps on the button are filtered out before doClick runs.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;

class DoneButtonClickListener extends butterknife.internal.DebouncingOnClickListener {
    final AlexaThingsToTryFragment_ViewBinding binding;
    final AlexaThingsToTryFragment fragment;

    DoneButtonClickListener(AlexaThingsToTryFragment_ViewBinding alexathingstotryfragment_viewbinding, AlexaThingsToTryFragment alexathingstotryfragment){
        super();
        binding = alexathingstotryfragment_viewbinding;
        fragment = alexathingstotryfragment;
    }

    @Override
    public void doClick(View view) {
        fragment.doneButton();
    }
}
