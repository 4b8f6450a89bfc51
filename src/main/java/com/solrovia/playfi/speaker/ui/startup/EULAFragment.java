/*
 * Runs the licence agreement page of the start-up wizard. createContentView binds the views, turns
 * both policy labels into links, and leaves the agree button disabled until updateAgreeButtonState
 * sees both acceptances. Agreeing stores a preference and broadcasts completion. Disagreeing opens
 * a close-application dialog that cannot be cancelled. That dialog's showing state is saved in
 * onSaveInstanceState, reopened in onCreate and dismissed in onDestroyView.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.widget.BaseActionBarFragment;

/**
 * Start Up Wizard Page - EULA Agree/Disagree Page
 */
public class EULAFragment extends BaseActionBarFragment {

	private Unbinder unbinder;
	/**
	 * Package-private so EULAFragment_ViewBinding, in the same package, can assign and clear these
	 * views directly.
	 */
	Button mAgreeButton;
	CheckBox mPrivacyPolicyCheckBox;
	TextView mPrivacyPolicyTextView;
	CheckBox mTermsAndConditionsCheckBox;
	TextView mTermsAndConditionsTextView;
	LocalBroadcastManager broadcastManager;
	private AppSession preferences;
	private AlertDialog dialog;

	/**
	 * Both start false. updateAgreeButtonState enables the button only when both are true, so
	 * privacy accepted with terms not accepted leaves it disabled.
	 */
	boolean privacyPolicyAccepted = false;
	boolean termsAccepted = false;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
		// Dismissing here stops the dialog from staying on screen once the view is gone. Resetting
		// to null means a later onSaveInstanceState writes no flag.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState){
		
  		//Create view using layout inflater
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View returnView = inflater.inflate(R.layout.startup_fragment_eula, container, false);

		unbinder = ButterKnife.bind(this, returnView);

		// Disable the agree button initially.
		mAgreeButton.setEnabled(false);

		// Replace Privacy Policy text with a link
		String privacyPolicyLink = "https://vendor.example/privacy/brand.html";
		// Wraps the label's current text in an anchor, so the visible wording still comes from the
		// layout and only the link target is added.
		String privacyPolicyLinkText = "<a href=\"" + privacyPolicyLink + "\">" + mPrivacyPolicyTextView.getText() + "</a>";
		mPrivacyPolicyTextView.setText(Html.fromHtml(privacyPolicyLinkText));
		// LinkMovementMethod makes the anchor clickable. Setting the link colour to the text
		// colours keeps the link looking like the rest of the label.
		mPrivacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
		mPrivacyPolicyTextView.setLinkTextColor(mPrivacyPolicyTextView.getTextColors());

		mPrivacyPolicyCheckBox.setOnCheckedChangeListener(new AgreeCheckChangeListener(this));

		// Replace Terms & Conditions text with a link
		String termsAndConditionsLink = "https://vendor.example/toc/brand.html";
		String termsAndConditionsLinkText = "<a href=\"" + termsAndConditionsLink + "\">" + mTermsAndConditionsTextView.getText() + "</a>";
		mTermsAndConditionsTextView.setText(Html.fromHtml(termsAndConditionsLinkText));
		mTermsAndConditionsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		mTermsAndConditionsTextView.setLinkTextColor(mTermsAndConditionsTextView.getTextColors());

		mTermsAndConditionsCheckBox.setOnCheckedChangeListener(new OptInCheckChangeListener(this));
		return returnView;
	}

	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		
		preferences = AppSession.getInstance();
		broadcastManager = LocalBroadcastManager.getInstance(context);
	}
	
	@Override
	protected Drawable createActionBarBackgroundDrawable() {
		return ContextCompat.getDrawable(getThemedContext(), R.drawable.action_bar_speaker_brand_logo);
	}
	
	@Override
	protected Drawable createActionBarBackground(){
		return new ColorDrawable(ContextCompat.getColor(getThemedContext(), R.color.modular_action_bar_background));
	}
	
	/**
	 * Stores the agreement and broadcasts that the EULA page is complete.
	 */
	public void agreeEula(){

		Logger.debug(getTagName(), "agreeEula()");

		// Remember that the user agreed to the EULA.
		preferences.setBooleanPreference("userAlreadyAgreedToEULA_0", true);
		
		// The completion broadcast goes out only after the agreement flag has been set.
		Intent intent = new Intent();
    	intent.setAction("com.solrovia.playfi.speaker.startup.eula_fragment_complete");
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Asks the user to confirm closing the application.
	 */
	public void disagreeEula(){

		Logger.debug(getTagName(), "disagreeEula()");

		// Disagreeing closes nothing by itself; it only shows the confirmation dialog.
		showCloseAppDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the dialog after recreation. The flag is true only if onSaveInstanceState found
		// the dialog showing, and the Bundle is null on first creation.
		if (savedInstanceState != null && savedInstanceState.getBoolean("close_application_dialog", false)) {
			showCloseAppDialog();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// If no dialog has been created, no flag is written, and getBoolean in onCreate falls back
		// to false.
		if (dialog != null) {
			outState.putBoolean("close_application_dialog", dialog.isShowing());
		}
	}

	/**
	 * Shows a dialog asking whether to close the application, replacing any dialog already shown.
	 */
	private void showCloseAppDialog() {
		// Dismissing first keeps at most one close dialog, and the field always points to the
		// dialog on screen.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		FragmentActivity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.Close_Application);
		builder.setMessage(R.string.Policy_Update_Close_Application);
		// Not cancelable, so a back press or a touch outside does not dismiss it.
		builder.setCancelable(false);
		builder.setOnKeyListener(new ConsumeSearchKeyListener(this));
		builder.setPositiveButton(R.string.Yes, new ExitAppClickListener(this));
		// With a null listener, the No button still dismisses the dialog and does nothing else.
		builder.setNegativeButton(R.string.No, null);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Update whether the Agree button is enabled. This is only enabled if both check boxes are checked. */
	final void updateAgreeButtonState() {
		// mAgreeButton is null after unbind, so this must only be called while the view is bound.
		mAgreeButton.setEnabled(privacyPolicyAccepted && termsAccepted);
	}

	@Override
	protected String getTagName() {
		return "EULAFragment";
	}

	@Override
	protected boolean isHomeAsUpEnabled() {
		return false;
	}

	@Override
	protected boolean isActionBarSubtitleEnabled() {
		return true;
	}

	@Override
	protected boolean isCustomActionBar() {
		return true;
	}
	
	@Override
	protected int getLayoutId3() {
		return R.style.Theme_Brandable_Modular;
	}

	@Override
	protected boolean hasActionBarBackground() {
		return true;
	}
}
