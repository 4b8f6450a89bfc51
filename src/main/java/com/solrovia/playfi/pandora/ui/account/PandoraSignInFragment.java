/*
 * Presents a username and password sign-in form built by AbsLoginFragment, with a full-screen
 * background image placed behind the inflated form. createBackgroundTask supplies SignInTask,
 * which passes the credentials to PlaybackManager.connect off the UI thread and turns the outcome
 * into a success broadcast, a global error via ErrorDispatcher, or an inline failure passed to
 * onLoginResult. The onPostLogin and onLoginError hooks send local broadcasts naming other Pandora
 * account screens. The action bar and footer are recolored when the view is built and restored to
 * the Pandora colors when it is destroyed.
 */
package com.solrovia.playfi.pandora.ui.account;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithMasterVolume;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora2.ErrorCode;
import com.solrovia.playfi.pandora2.ErrorCodeException;
import com.solrovia.playfi.pandora2.ErrorDispatcher;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.widget.AbsLoginFragment;
import com.solrovia.playfi.widget.BackgroundTask;

public class PandoraSignInFragment extends AbsLoginFragment {

    /**
     * Runs at priority 4 in BackgroundTask; username and password are kept in fields so
     * onPostExecute can report the username.
     */
    private class SignInTask extends BackgroundTask<String,Void,ErrorCode> {
        String username;
        String password;

        @Override
        protected void onPreExecute() {
            cancelLogin();
        }

        @Override
        protected ErrorCode doInBackground(String... args) {
            // args[0] is the username and args[1] the password.
            this.username = args[0]; this.password = args[1];
            try {
                Logger.debug("LOGIN","calling signInWithUsernameAndPassword API...");
                // An ErrorCodeException becomes its ErrorCode; a normal return means SUCCESS.
                PlaybackManager.getInstance().connect(this.username, this.password);
            } catch (ErrorCodeException e) {
                return e.getError();
            }
            return ErrorCode.SUCCESS;
        }

        @Override
        protected void onPostExecute(ErrorCode result) {
            if (result == ErrorCode.SUCCESS) {
                Logger.debug("LOGIN","SUCCESS returned signInWithUsernameAndPassword API...");
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.pandora.login_success");

                // The username is put into the fragment's own arguments bundle, which is then
                // attached as the intent extras, so receivers get the caller's arguments plus the
                // username; with no arguments the intent carries no extras.
                if (getArguments() != null) {
                    Bundle extras = getArguments();
                    extras.putString("com.solrovia.playfi.preset.playback.preset_sign_in_result_intent_extra_username", username);
                    intent.putExtras(extras);
                }

                localBroadcastManager.sendBroadcast(intent);
            } else if (result == ErrorCode.MAINTENANCE_MODE || result == ErrorCode.LICENSING_RESTRICTIONS || result == ErrorCode.ERROR_DEVICE_DISABLED || result == ErrorCode.CONNECTION_TIMEOUT || result == ErrorCode.USER_NOT_ACTIVE) {
                Logger.debug("LOGIN","LICENSING RESTRICTIONS returned signInWithUsernameAndPassword API...");
                ErrorDispatcher.getInstance().postError(result, PlaybackManager.getInstance().getCallback());
            } else {
                Logger.debug("LOGIN","Login Failed: " + PandoraErrorMessages.messages.get(result.getCode()));
                if (getView() != null) {
                    String errorMessage = getString(R.string.Login_Failed, PandoraErrorMessages.messages.get(result.getCode()));
                    // Only reaches onLoginResult while the view exists; the Bundle passed is
                    // empty.
                    onLoginResult(errorMessage, new Bundle());
                }
            }
            // Runs for every outcome, whether or not the view still exists.
            enableForm();
        }

        @Override
        protected int getPriority() {
            return 4;
        }
    }

    @Override
    protected String getUsernameKey() {
        return "com.solrovia.playfi.pandora.extra.username";
    }

    @Override
    protected String getPasswordKey() {
        return "com.solrovia.playfi.pandora.extra.password";
    }

    @Override
    protected String getSuccessAction() {
        return null;
    }

    @Override
    protected String getCancelAction() {
        return null;
    }

    @Override
    protected String getFooterText() {
        return null;
    }

    @Override
    protected String getServiceName() {
        return null;
    }

    @Override
    protected void onPostLogin() {
        Intent forgotPassword = new Intent();
        forgotPassword.setAction("com.solrovia.playfi.pandora.request_password_fragment");
        localBroadcastManager.sendBroadcast(forgotPassword);
    }

    @Override
    protected void onLoginError() {
        Intent createAccount = new Intent();
        createAccount.setAction("com.solrovia.playfi.pandora.create_account_fragment");
        localBroadcastManager.sendBroadcast(createAccount);
    }

    @Override
    protected BackgroundTask<String,Void,?> createBackgroundTask() {
        return new SignInTask();
    }

    @Override
    protected int getLayoutResId() {
        return R.style.Theme_Pandora_SignIn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= super.onCreateView(inflater, container, savedInstanceState);

        // Clears the action bar background to transparent so the background image shows behind it,
        // and titles it from the title resource.
        setTitleAndIcon(getString(getTitleResId()), new ColorDrawable(Color.TRANSPARENT));

        ImageView backgroundImage = new ImageView(themedContext);

        // The image fills the wrapper and, with center-crop scaling, is cropped rather than
        // stretched to the screen's aspect ratio.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        backgroundImage.setLayoutParams(params);
        backgroundImage.setImageDrawable(ContextCompat.getDrawable(themedContext, R.drawable.pandora_sign_in_bg));
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        final RelativeLayout container2 = new RelativeLayout(themedContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container2.setLayoutParams(lp);
        // Index 0 puts the image under the form, which is added at index 1 and so drawn on top.
        container2.addView(backgroundImage,0);

        // The form's own background is removed so the image is visible through it.
        rootView.setBackgroundDrawable(null);
        // Pushes content below the now-transparent action bar: for example 16 px of existing top
        // padding plus a 56 px bar height gives 72 px.
        int paddingTop =  rootView.getPaddingTop() + (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        rootView.setPadding(rootView.getPaddingLeft(), paddingTop, rootView.getPaddingRight(), rootView.getPaddingBottom());

        container2.addView(rootView,1);

        applyColorScheme(R.color.pandora_preset_login_bg, R.color.pandora_button_text_color, R.color.module_background_color, true);

        // The wrapper, not the view built by the superclass, becomes the fragment's root.
        return container2;
    }

    /**
     * Apply Color scheme on the footer.
     */
    private void applyColorScheme(int footerBGColorRes, int footerTextColor, int iconColorRes, boolean rightBtnVisible) {
        if (getActivity() != null) {
            PlayFiAppCompatActivityWithMasterVolume activity = (PlayFiAppCompatActivityWithMasterVolume) getActivity();
            activity.applyFooterColors(footerBGColorRes, footerTextColor, rightBtnVisible);
            activity.setPlayPauseButtonColor(iconColorRes);
        }
    }

    /**
     * The drawable is used as the action bar background; nothing happens unless the host is an
     * AppCompatActivity with a support action bar.
     */
    private void setTitleAndIcon(String title, Drawable icon) {
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = (AppCompatActivity) activity;
            ActionBar actionBar = compatActivity.getSupportActionBar();

            if (actionBar != null) {
                actionBar.setBackgroundDrawable(icon);
                actionBar.setTitle(title);
            }
        }
    }

    /**
     * Applies the themed color on the footer and left button.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getActivity() != null) {
            // Restores the Pandora title and primary-color bar that onCreateView made transparent.
            Drawable extractionResultDrawable = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.pandora_material_colorPrimary));
            setTitleAndIcon(getString(R.string.Pandora), extractionResultDrawable);
        }

        // Also restores the now-playing footer colors and hides the right footer button;
        // applyColorScheme skips this when detached.
        applyColorScheme(R.color.pandora_background_color, R.color.pandora_now_playing_info_text_color, R.color.modular_now_playing_footer_controls_tint_color, false);
    }


}
