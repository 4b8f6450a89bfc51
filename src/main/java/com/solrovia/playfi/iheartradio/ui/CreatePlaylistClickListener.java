package com.solrovia.playfi.iheartradio.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.ui.task.CreatePlaylistTask;

import org.apache.commons.lang3.StringUtils;

class CreatePlaylistClickListener implements DialogInterface.OnClickListener {

    final LocationDialogFragment owner;

    CreatePlaylistClickListener(LocationDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditText dialogEditText = (EditText) owner.alertDialog.findViewById(R.id.edittext);
        // Nothing happens when the edit text is missing or when StringUtils.isBlank holds for its text. The
        // dialog is not dismissed here.
        if (dialogEditText != null) {
            String text = dialogEditText.getText().toString();
            if (!StringUtils.isBlank(text)) {
                // Uses owner.playlistTrackIds and an empty string for the second text argument.
                // The task runs through execute.
                CreatePlaylistTask cpTask = new CreatePlaylistTask(owner.getActivity(), text, "", owner.playlistTrackIds, true, owner.broadcastManager);
                cpTask.execute(new Void[0]);
            }
        }
    }
}
