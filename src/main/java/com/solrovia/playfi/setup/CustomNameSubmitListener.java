package com.solrovia.playfi.setup;

import android.view.View;
import android.widget.EditText;

class CustomNameSubmitListener implements View.OnClickListener {
    final SetupCustomNameActivity activity;
    final EditText editText;

    CustomNameSubmitListener(SetupCustomNameActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        String name = editText.getText().toString();
        // The name is applied only when this check passes; otherwise the click does nothing.
        if(i.a.a.b.f_2.c(name))
            activity.applyName(name);
    }
}
