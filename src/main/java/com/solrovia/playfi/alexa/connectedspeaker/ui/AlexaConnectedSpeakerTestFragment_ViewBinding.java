/*
 * Connects the test fragment's layout to its code: the constructor looks up the text view and two
 * buttons by id and routes their clicks to onAuthorize and onHttpsPost, and unbind undoes all of
 * it. The required-view lookups throw when the layout lacks an id, so the layout and these ids
 * must change together.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.philips.playfi.R;

public class AlexaConnectedSpeakerTestFragment_ViewBinding implements Unbinder {
  private AlexaConnectedSpeakerTestFragment target;

  private View authorizeView;

  private View httpsPostView;

  public AlexaConnectedSpeakerTestFragment_ViewBinding(final AlexaConnectedSpeakerTestFragment target, View source) {
    this.target = target;

    View view;
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.text1, "field 'mTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button1, "method 'onAuthorize'");
    authorizeView = view;
    view.setOnClickListener(new AuthorizeClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.button2, "method 'onHttpsPost'");
    httpsPostView = view;
    view.setOnClickListener(new HttpsPostClickListener(this, target));
  }

  @Override
  public void unbind() {
    AlexaConnectedSpeakerTestFragment target = this.target;
    // A second unbind throws here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextView = null;

    // Clearing the listeners drops the views' references to the fragment, so views that outlive it
    // do not keep it reachable.
    authorizeView.setOnClickListener(null);
    authorizeView = null;
    httpsPostView.setOnClickListener(null);
    httpsPostView = null;
  }
}
