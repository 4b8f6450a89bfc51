/*
 * Logs an empty debug message under the class name and then finishes inside onCreate, so the
 * activity shows nothing.
 */
package com.solrovia.playfi.amazon.ui.login;

import android.app.Activity;
import android.os.Bundle;

import com.solrovia.playfi.Logger;

public class SingUpActivity extends Activity {
    private static final String LOG_TAG = SingUpActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(LOG_TAG, "");

        // Sign-up is not implemented; the activity closes right away.

        finish();
    }
}
