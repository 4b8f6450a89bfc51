/*
 * Shows the preset chosen for a new widget with its display name, and on confirmation records the
 * link between widget and preset and returns success to the host. The preset record and widget id
 * arrive as fragment arguments in onAttach. createContentView then fills the name label from
 * WidgetStateManager, seeding that store from the preset when it is empty. Tapping the name
 * broadcasts a request for the rename screen. The confirm button runs start(), which saves the
 * entry, closes the activity with RESULT_OK and asks every instance of the widget provider to
 * refresh.
 */
package com.solrovia.playfi.appwidget.first.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.appwidget.WidgetStateManager;
import com.solrovia.playfi.appwidget.first.FirstPlayFiAppWidgetProvider;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.widget.BaseActionBarFragment;

public class CreateWidgetFragment extends BaseActionBarFragment {

    //region --- Members ---

    TextView mPresetNameView;

    /**
     * Bound to R.id.button by the view binding, whose debounced click calls start().
     */
    Button mButton1;

    private PresetRecord presetData;
    /**
     * Held from bind until onDestroyView so the views and their click listeners can be released
     * along with the view.
     */
    private Unbinder unbinder;

    //AppSession and associated members
    private AppSession playFiController;

    private LocalBroadcastManager localBroadcastManager;

    // widget id
    private int appWidgetId;

    //endregion

    private String truncateName(String name){
        // Caps a display name at 20 characters, the same limit NameFragment puts on typed names; a
        // 26-character name keeps its first 20. The name must not be null.
        String newName = "";
        if(name.length()<=20) {
            newName = name;
        } else{
            newName = name.substring(0, 20);
        }
        return newName;
    }

    /**
     * Sends an explicit update to the widget provider carrying every id it currently owns, so all
     * its instances redraw, not only the one just configured.
     */
    private static void sendWidgetUpdateBroadcast(Context context) {
        //Broadcast to update the widget
        Intent intent = new Intent(context,
                FirstPlayFiAppWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context,
                FirstPlayFiAppWidgetProvider.class);
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        context.sendBroadcast(intent);
    }

    //region --- Fragment Lifecycle methods ---

    @Override
    protected View createContentView(Context themedContext, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater)themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View root = inflater.inflate(R.layout.preset_create_widget_fragment, container, false);
        unbinder = ButterKnife.bind(this, root);

        // NameFragment hides the action bar, so it is shown again whenever this view is rebuilt
        // after returning from that screen.
        if(getActivity() != null) ((AppCompatActivity)getActivity()).getSupportActionBar().show();

        // A non-empty stored name, such as one saved by the rename screen, wins. Otherwise the
        // preset's own name is shown and stored, truncated, so both paths leave the same value in
        // the store.
        if(!WidgetStateManager.getInstance().getPresetName(getThemedContext()).equals("")){
            mPresetNameView.setText(truncateName(WidgetStateManager.getInstance().getPresetName(getThemedContext())));
        } else {
            mPresetNameView.setText(truncateName(presetData.getPresetName()));
            WidgetStateManager.getInstance().setPresetName(getThemedContext(),truncateName(presetData.getPresetName()));
        }

        return root;

    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Initialize core components
        playFiController = AppSession.getInstance();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        // Initialize class members with first load
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt yields 0 if the key is absent; this key and the preset key below match what
            // the config activity writes in showCreateWidget.
            appWidgetId = arguments.getInt("appWidgetId");
            presetData = (PresetRecord) arguments
                    .getSerializable("com.solrovia.playfi.preset.ui.preset_settings_fragment.preset_extra");
        }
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

    //region --- Overrides ---

    @Override
    protected int getLayoutId3() {
        return R.style.Theme_Preset_Widget;
    }

    @Override
    protected String getTagName() {
        return "CreateWidgetFragment";
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.App_Preset_Widget_Create_Widget);
    }

    @Override
    protected boolean isCustomActionBar() {
        return true;
    }

    //endregion

    //region --- Button Listeners ---

     public void start() {
        // Return RESULT_OK to the host to indicate that the widget creation completed successfully
        if (presetData != null && getActivity() != null) {
            // The preset's creation time is stored as its identifier for this widget id, together
            // with the name now on screen rather than the preset's original name.
            WidgetStateManager.getInstance().saveEntry(appWidgetId, presetData.getTimeCreated(),String.valueOf(mPresetNameView.getText()));
            // The result must be set before finish so the widget host sees success; the activity
            // starts out with RESULT_CANCELED.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            sendWidgetUpdateBroadcast(getThemedContext());
        }
     }

    public void startNameFragment(){
        Intent intent = new Intent();
        // The config activity lists this action in its local broadcast filter; the extra names
        // this fragment's back-stack tag as the place to return to.
        intent.setAction("com.solrovia.playfi.appwiget.first.ui.name_fragment");
        intent.putExtra("com.solrovia.playfi.appwiget.pop_tag_arg", "CreateWidgetFragment");
        localBroadcastManager.sendBroadcast(intent);
    }

    //endregion
}
