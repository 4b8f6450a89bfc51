/*
 * Lifecycle Observer that calls the search fragment's proceedToCapricaSetupActivity() only when
 * the emitted value is true; a false value does nothing.
 */
package com.solrovia.playfi.speaker.ui.startup;

import androidx.lifecycle.Observer;

class SearchFragmentProceedObserver implements Observer<Boolean> {
  final SearchFragment fragment;

  SearchFragmentProceedObserver(SearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onChanged(Boolean proceed) {
    if (proceed) {
      fragment.proceedToCapricaSetupActivity();
    }
  }
}
