/*
 * Plain click handler that hands a tap on the network-name screen's next button to the fragment's
 * onNextClicked, with no debouncing.
 */
package com.solrovia.playfi.setup.caprica.view;

import android.view.View;

class NetworkNameNextClickListener implements View.OnClickListener {
  final OtherNetworkNameFragment fragment;

  NetworkNameNextClickListener(OtherNetworkNameFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.onNextClicked();
  }
}
