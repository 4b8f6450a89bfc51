/*
 * Declares a Fragment subclass with no members or overrides.
 */
package com.solrovia.playfi.tunein.ui.search;

import androidx.fragment.app.Fragment;

public class SearchHistoryFragment extends Fragment {
}
