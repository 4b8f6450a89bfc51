/*
 * Simple holder that pairs a fragment with a string tag.
 */
package com.solrovia.playfi.widget;

import androidx.fragment.app.Fragment;

/**
 * Container for a {@link Fragment} and its associated tag.
 */
public class FragmentTag {
  /**
   * The fragment is fixed at construction; only the tag can be replaced later through setTag.
   */
  private final Fragment fragment;
  private String tag;

  public FragmentTag(Fragment fragment, String tag) {
    this.fragment = fragment;
    this.tag = tag;
  }

  public Fragment getFragment() {
    return fragment;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }
}
