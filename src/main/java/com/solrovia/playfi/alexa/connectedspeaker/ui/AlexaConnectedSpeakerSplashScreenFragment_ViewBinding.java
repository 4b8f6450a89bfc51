package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

/**
 * AlexaConnectedSpeakerSplashScreenFragment_ViewBinding
 * <p>
 * Class used to bind the views of the target AlexaConnectedSpeakerSplashScreenFragment.
 * <p>
 * It binds mBaseDebugSpinner, mStageDebugSpinner and the click on the next button.
 */
public class AlexaConnectedSpeakerSplashScreenFragment_ViewBinding implements Unbinder {
    /**
     * The alexaConnectedSplashScreenFragment.
     */
    private AlexaConnectedSpeakerSplashScreenFragment target;

    /**
     * The button.
     */
    private View button;


    /**
     * Instantiates a new Alexa connected speaker splash screen fragment view binding.
     *
     * @param target The alexaConnectedSplashScreenFragment
     * @param source The source
     */
    public AlexaConnectedSpeakerSplashScreenFragment_ViewBinding(AlexaConnectedSpeakerSplashScreenFragment target, View source) {
        this.target = target;

        View view;
        // Both spinners are written straight into the fragment's package-private fields, which
        // could not be done if they were private.
        target.mBaseDebugSpinner = Utils.findRequiredViewAsType(source, R.id.spinner1, "field 'mBaseDebugSpinner'", Spinner.class);
        target.mStageDebugSpinner = Utils.findRequiredViewAsType(source, R.id.spinner2, "field 'mStageDebugSpinner'", Spinner.class);
        view = Utils.findRequiredView(source, R.id.button1, "method 'nextButton'");
        button = view;
        // Clicks on button1 go to a listener that holds both this binding and the target.
        view.setOnClickListener(new NextButtonClickListener(this, target));
    }

    /**
     * Clears the bindings.
     */
    @Override
    public void unbind() {
        // A local copy is kept so its fields can still be cleared after this.target is set to
        // null.
        AlexaConnectedSpeakerSplashScreenFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        // After this call the fragment's spinner fields are null, so any code reading them must
        // run between binding and unbinding.
        target.mBaseDebugSpinner = null;
        target.mStageDebugSpinner = null;

        button.setOnClickListener(null);
        button = null;
    }
}
