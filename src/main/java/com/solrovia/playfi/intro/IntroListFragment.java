/*
 * Shows the intro list layout and sends its two button clicks to the hosting activity through
 * Callback.
 */
package com.solrovia.playfi.intro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.philips.playfi.R;

public class IntroListFragment extends Fragment {
    Callback listener;

    @Override
    public void onAttach(Context context) {
        // The listener is set only when the host implements Callback; otherwise it stays null.
        if (context instanceof Callback) listener = (Callback) context;

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_list,container, false);

        view.findViewById(R.id.button4).setOnClickListener(new SkipClickListener(this));
        view.findViewById(R.id.button5).setOnClickListener(new WhatsNewClickListener(this));

        return view;
    }

    /**
     * Implemented by the host: button4 leads to onSkip and button5 to onWhatsNew.
     */
    interface Callback { void onSkip(); void onWhatsNew();}
}
