/*
 * Declares an empty ListFragment subclass that adds no behaviour.
 */
package com.solrovia.playfi.dropbox.ui;

import androidx.fragment.app.ListFragment;

public class DropboxBaseFragment extends ListFragment {


}
