package com.solrovia.playfi.iheartradio.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.k;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;

public class SkipLimitDialogFragment extends androidx.fragment.app.d_2 {

    private String skipLimitMessage;

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // The message is chosen from the error in the arguments. Missing arguments or any other
        // error leave skipLimitMessage null.
        if (Z() != null) {
            IHeartRadioError error = (IHeartRadioError) Z().getSerializable("com.solrovia.playfi.iheartradio.extra.error_code_enum");
            if (error != null) {
                if (error == IHeartRadioError.IHEARTRADIO_HOURLY_SKIP_LIMIT_REACHED) {
                    skipLimitMessage = e(R.string.IHeartRadio_Hourly_Skip_Limit_Reached_Message);
                } else if (error == IHeartRadioError.IHEARTRADIO_DAILY_SKIP_LIMIT_REACHED) {
                    skipLimitMessage = e(R.string.IHeartRadio_Daily_Skip_Limit_Reached_Message);
                }
            }
        }
    }

    @Override
    public Dialog o(Bundle savedInstanceState) {
        k.a_2 alertDialogBuilder = new k.a_2(U());
        alertDialogBuilder.a(false);
        // This key listener consumes search and back-release events.
        alertDialogBuilder.a(new SkipLimitDialogKeyListener(this));
        alertDialogBuilder.c(R.string.IHeartRadio_Skip_Limit_Reached);
        alertDialogBuilder.a(skipLimitMessage);
        alertDialogBuilder.c(R.string.OK, null);
        return alertDialogBuilder.a();
    }
}
