package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

/**
 * AbsAlexaConnectedSpeakerSkillFragment_ViewBinding
 * <p>
 * This AbsAlexaConnectedSpeakerSkillFragment_ViewBinding is responsible for binding the click on the
 * launch button with the provided view Id
 */
public class AbsAlexaConnectedSpeakerSkillFragment_ViewBinding implements Unbinder {
    /**
     * The absAlexaConnectedSpeakerSkillFragment.
     */
    private AbsAlexaConnectedSpeakerSkillFragment target;

    /**
     * The launchButton.
     */
    private View launchButton;


    /**
     * Instantiates a new Abs alexa connected speaker skill fragment view binding.
     *
     * @param target The absAlexaConnectedSpeakerSkillFragment
     * @param source The source
     */
    public AbsAlexaConnectedSpeakerSkillFragment_ViewBinding(AbsAlexaConnectedSpeakerSkillFragment target, View source) {
        this.target = target;

        View view;
        // Only button1 is bound. Its clicks go to a listener that holds both this binding and the
        // target.
        view = Utils.findRequiredView(source, R.id.button1, "method 'launchAlexaAppButton'");
        launchButton = view;
        view.setOnClickListener(new LaunchAlexaAppClickListener(this, target));
    }

    /**
     * Clears the bindings.
     */
    @Override
    public void unbind() {
        // A null target marks the binding as cleared, so a second call throws
        // IllegalStateException.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        // Removes the listener so the button no longer refers to this binding or the fragment.
        launchButton.setOnClickListener(null);
        launchButton = null;
    }
}
