/*
 * Wires the dialog's close button to this binding and forwards each click to the DialogDismisser
 * set at that moment. The listener is attached only when bit 2, set by invalidateAll, is pending.
 * setDialogDismisser sets bit 1, which executeBindings does not test; no rebind is needed, since
 * onClick reads the field on every click.
 */
package com.solrovia.playfi.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.philips.playfi.R;
import com.solrovia.playfi.linein.ui.dialog.DialogDismisser;

/**
 * Binding for line_in_music_tv_audio_dialog_layout: its button closes the dialog through the
 * dialogDismisser variable.
 */
public class LineInMusicTvAudioDialogLayoutBinding extends ViewDataBinding implements View.OnClickListener {

    private final View closeButton;
    private DialogDismisser dialogDismisser;
    /**
     * The constructor's invalidateAll replaces this with 2, so the first pass attaches the
     * listener.
     */
    private long mDirtyFlags = -1L;

    public LineInMusicTvAudioDialogLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.closeButton = root.findViewById(R.id.button1);
        setRootTag(root);
        invalidateAll();
    }

    public void setDialogDismisser(DialogDismisser dialogDismisser) {
        this.dialogDismisser = dialogDismisser;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyValue;
        synchronized (this) {
            dirtyValue = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // For example, flags are 2 after construction, so the first pass attaches the listener. A
        // later setDialogDismisser leaves them at 1, and that pass does nothing, yet the new
        // dismisser handles the next click.
        if ((dirtyValue & 2L) != 0) {
            this.closeButton.setOnClickListener(this);
        }
    }

    // A click before a dismisser is set does nothing.
    @Override
    public void onClick(View view) {
        DialogDismisser dismisser = this.dialogDismisser;
        if (dismisser != null) {
            dismisser.dismissDialog();
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The flags are assigned, not OR-ed, since a pending bit 1 needs no work here.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }
}
