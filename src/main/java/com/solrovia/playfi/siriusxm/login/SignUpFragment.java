/*
 * Shows the sign-up screen: it styles the support action bar, inflates the sign-up layout and
 * wires a call button for the support line. The call button is enabled only while a SIM is ready,
 * and its listener reads the permission helper at click time. onActivityCreated fills that helper
 * after the button is wired, so taps that come first do nothing.
 */
package com.solrovia.playfi.siriusxm.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.siriusxm.SiriusXmManager;
import com.solrovia.playfi.siriusxm.SiriusXmActivity;
import com.solrovia.playfi.widget.RuntimePermissionsHelper;

public class SignUpFragment extends Fragment {

    /**
     * Filled only in onActivityCreated and read by CallButtonListener; it stays null until then.
     */
    RuntimePermissionsHelper callbacks;

    private void setupCallButton() {
        if (getView() != null) {
            Button callButton = getView().findViewById(R.id.signUp_call_button);
            // If anything here throws, for example while the fragment has no activity, the stack
            // trace is printed and the button may be left without its listener.
            try {
                // Calling is only offered when a SIM card is ready
                TelephonyManager telephoneManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                boolean simAvailable = telephoneManager.getSimState() == TelephonyManager.SIM_STATE_READY;
                callButton.setEnabled(simAvailable);
                callButton.setOnClickListener(new CallButtonListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ACTION_CALL places the call directly instead of opening a dialer, which is why
     * CallButtonListener checks permissions first; the manager's string is parsed unchanged, so it
     * must already be a full tel: URI.
     */
    final void dialSupportNumber() {
        String supportNumber = SiriusXmManager.getInstance().getSupportPhoneUrl();
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(supportNumber));
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Logger.debug("SignUpFragment", "onActivityCreated() ");
        setupCallButton();
        // The cast needs the host to be a SiriusXmActivity, or it throws ClassCastException.
        callbacks = ((SiriusXmActivity) getActivity()).getPermissionHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("SignUpFragment", "onCreateView() ");
        FragmentActivity activity = getActivity();
        if(activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), android.R.color.transparent)));
            bar.setDisplayOptions(0);
            bar.setTitle(getString(R.string.Siriusxm_Sign_Up));
        }
        // Passing false leaves attaching the view to the fragment manager, with container used
        // only for layout parameters.
        return inflater.inflate(R.layout.siriusxm_sign_up_layout, container, false);
    }
}
