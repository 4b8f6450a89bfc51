/*
 * Lets the user edit the widget's display name in a single-line field limited to 20 characters,
 * prefilled from the name held in WidgetStateManager. The widget id and the tag of the screen to
 * return to arrive as arguments in onAttach. Both back controls, wired by the view binding, send a
 * local pop_to_specified_tag broadcast carrying that tag, an action the config activity registers
 * for. saveName writes the trimmed text back to the store.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.appwidget.WidgetStateManager;
import com.solrovia.playfi.widget.ClearableEditTextHelper;

public class NameFragment extends Fragment {

    //region --- Members ---

    EditText mEditText;

    private LocalBroadcastManager localBroadcastManager;
    private Unbinder unbinder;

    /**
     * Back-stack tag of the screen to return to; defaults to CreateWidgetFragment when the
     * argument is missing from a supplied bundle.
     */
    private String popTag;

    // widget id
    private int appWidgetId;

    /**
     * 20 matches the cap CreateWidgetFragment applies when it shows a name.
     */
    private InputFilter[] buildInputFilters() {
        return new InputFilter[]{
                new InputFilter.LengthFilter(20)
        };
    }

    private final View.OnKeyListener keyListener = new NameFragmentEnterKeyListener(this);

    //endregion

    //region --- Fragment Lifecycle methods ---

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        Bundle arguments = getArguments();
        if (arguments != null) {
            appWidgetId = arguments.getInt("appWidgetId");
            popTag = arguments.getString("com.solrovia.playfi.appwiget.pop_tag_arg", "CreateWidgetFragment");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.generic_fragment_edittext_with_backbutton, container, false);
        unbinder = ButterKnife.bind(this, root);

        // The action bar is hidden for this screen; CreateWidgetFragment shows it again when its
        // view is rebuilt.
        if(getActivity() != null) ((AppCompatActivity)getActivity()).getSupportActionBar().hide();

        // EditText component
        mEditText = (EditText) root.findViewById(R.id.edittext);
        mEditText.setFilters(buildInputFilters());
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mEditText.setHint(R.string.Enter_Name);
        ClearableEditTextHelper.setup(getContext(), mEditText);
        // The stored name is trimmed before it is shown, and selecting all of it lets the first
        // keystroke replace it.
        mEditText.setText(WidgetStateManager.getInstance().getPresetName(getContext()).trim());
        mEditText.selectAll();
        mEditText.setOnKeyListener(keyListener);
        mEditText.requestFocus();
        // Posted to the field's message queue, so ShowKeyboardRunnable runs on a later pass of the
        // UI thread, after requestFocus and after this view is returned.
        mEditText.post(new ShowKeyboardRunnable(this));

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }


    //endregion

    //region --- Button Listeners ---

    public void backButtonLayout() {
        // Both back controls share one path, so they return to the same screen.
        popToSpecifiedTag();
    }

    public void backButtonIcon(){
        popToSpecifiedTag();
    }

    //endregion

    //region --- Miscellaneous ---

    final void popToSpecifiedTag(){
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.appwiget.pop_to_specified_tag");
        // popTag is null if no arguments were supplied, since onAttach sets it only from a
        // non-null bundle.
        intent.putExtra("com.solrovia.playfi.appwiget.pop_tag_arg", popTag);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void saveName(){
        // Trimming means a blank entry is stored as an empty string, which CreateWidgetFragment
        // treats as unset and replaces with the preset's own name.
        String name = mEditText.getText().toString().trim();
        WidgetStateManager.getInstance().setPresetName(getContext(),name);
    }

    //endregion

}
