/*
 * Runs a developer test screen with two actions: an Amazon authorization request for the profile
 * scope, and an HTTPS POST of a fixed JSON registration request whose status, body and parsed
 * devices are written to the screen. The generated view binding wires the two buttons to
 * onAuthorize and onHttpsPost. Authorization outcomes arrive at the AuthListener registered on the
 * RequestContext in onCreate, so onCreate must run before onResume uses authClient. The POST runs
 * in HttpsPostTask on a background thread, so every screen update from it goes through showStatus,
 * which posts to the UI thread. The progressDialog field is shared by the task's start and end and
 * by onPause, and is null whenever no dialog is held.
 */
package com.solrovia.playfi.alexa.connectedspeaker.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.authorization.User;
import com.google.gson.Gson;
import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.alexa.connectedspeaker.data.AlexaConnectedSpeakerRequest;
import com.solrovia.playfi.alexa.connectedspeaker.data.AlexaConnectedSpeakerResponse;
import com.solrovia.playfi.alexa.config.AlexaConfigConstants;
import com.solrovia.playfi.alexa.config.AlexaEndpoints;
import com.solrovia.playfi.widget.BaseActionBarFragment;
import com.solrovia.playfi.widget.PriorityTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class AlexaConnectedSpeakerTestFragment extends BaseActionBarFragment {
    /**
     * Package-private so the generated binding class can assign it; it is null before
     * createContentView binds the view and again after onDestroyView unbinds it.
     */
    TextView mTextView;

    /**
     * Null whenever no dialog is held, which is how showProgressDialog decides to build a new one
     * and dismissProgressDialog decides there is nothing to do.
     */
    private ProgressDialog progressDialog;
    /**
     * Created once in onCreate and used by the lifecycle callbacks and by onAuthorize, so none of
     * them may run before onCreate.
     */
    private RequestContext authClient;
    private Unbinder unbinder;

    @Override
    public void onPause() {
        super.onPause();
        // Removing the dialog here keeps it from outliving the screen; if the task finishes later,
        // onPostExecute finds the field null and does nothing.
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes a second dismiss do nothing, and makes the next
            // showProgressDialog build a fresh dialog instead of reshowing a dismissed one.
            progressDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set in createContentView; the binding throws IllegalStateException if unbind
        // runs twice, and afterwards mTextView is null.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume to the authorization context, so a result still pending from a flow
        // that left the screen can reach the listener registered in onCreate.
        authClient.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        authClient.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is tied to this fragment and the listener is registered once here, so every
        // authorize request built from authClient reports to the same AuthListener.
        authClient = RequestContext.create(this);
        authClient.registerListener(new AuthListener(this));
    }

    void onAuthorize() {
        final AuthorizeRequest.Builder builder = new AuthorizeRequest.Builder(authClient);
        builder.addScopes(new Scope[]{ProfileScope.profile()});
        // Only the profile scope is requested; authorize returns at once, and the outcome reaches
        // the registered listener rather than this method.
        AuthorizationManager.authorize(builder.build());
    }

    void onHttpsPost() {
        // Each press starts a new task, so two presses in separate moments run two posts, while
        // showProgressDialog reuses a single dialog.
        new HttpsPostTask().execute();
    }

    class HttpsPostTask extends PriorityTask<Void, Void, Boolean> {

        private HttpsPostTask() {}

        @Override
        protected void onPreExecute() {
            // Posted to the UI thread through the activity, so getActivity must be non-null when
            // the task starts.
            getActivity().runOnUiThread(new ShowProgressRunnable(AlexaConnectedSpeakerTestFragment.this));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return sendHttpsPost();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed whatever the result, and the Boolean is not shown here; the
            // outcome is already on screen through showStatus.
            dismissProgressDialog();
        }
    }

    /**
     * Builds the request body, posts it and reports each stage to the log and the screen. Returns
     * true only for a 200 whose body was read, and false for every other status and for any caught
     * exception. It runs on the background thread, so it must not touch views directly.
     */
    private boolean sendHttpsPost() {
        boolean returnValue = false;

        HttpsURLConnection urlConnection = null;
        InputStream inputStream = null;
        InputStream errorStream = null;
        OutputStream outputStream = null;

        try {
            // Every field is a fixed literal, so each press sends the same body.
            AlexaConnectedSpeakerRequest alexaRequestData = new AlexaConnectedSpeakerRequest("token", "60b60605b1b7", "Test Family", "Speaker on the desk", "VA-FW40", "1.0", "<string>", "<string>");

            Gson gson = new Gson();
            String postDataJson = gson.toJson(alexaRequestData);

            Logger.debug(tag, "postDataJson: " + postDataJson);
            // The first status of a run passes false for append and every later one passes true.
            showStatus(postDataJson, false);

            // The stage comes from index 2 of AlexaConfigConstants.validOptions, so reordering
            // that list changes which endpoint is called.
            URL url = new URL(AlexaEndpoints.createStageConfigurationUrl(AlexaConfigConstants.validOptions.get(2).toString()));
            urlConnection = (HttpsURLConnection) url.openConnection();

            urlConnection.setRequestMethod("POST");
            // milliseconds
            urlConnection.setConnectTimeout(30000);
            // Connect and read each wait up to 30000 ms, so a stalled server can keep the dialog
            // up for about 30 s per phase before an IOException ends the run.
            urlConnection.setReadTimeout(30000);
            urlConnection.setDoInput(true);
            // setDoOutput(true) is what allows getOutputStream below to send a request body.
            urlConnection.setDoOutput(true);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults; the socket
            // factory has to be set before connect so that it takes effect.
            sslContext.init(null, null, new SecureRandom());
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            urlConnection.connect();
            outputStream = urlConnection.getOutputStream();

            BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(postDataJson);
            writer.flush();
            // Closing the writer also closes outputStream; the close in finally matters when a
            // failure happens before this point.
            writer.close();

            // only a 200 response that could be read counts as success
            final int responseCode = urlConnection.getResponseCode();
            // The request completes and the status line is read inside getResponseCode, so a slow
            // server shows up there as a read timeout.
            Logger.debug(tag, "sendHttpsPost - The status code is " + responseCode);
            showStatus("\n\nThe status code is " + responseCode, true);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String inputLine;
                StringBuilder sb = new StringBuilder();
                // readLine drops line breaks, so a body sent as "{", "\"devices\":[]", "}" on
                // three lines becomes "{\"devices\":[]}", which still parses as JSON.
                while ((inputLine = bufferedReader.readLine()) != null) {
                    sb.append(inputLine);
                }
                bufferedReader.close();
                Logger.debug(tag, "sendHttpsPost - response: " + sb.toString());
                showStatus("\n\nResponse is " + sb.toString(), true);
                // Success is recorded once the body has been read, before the body is parsed into
                // devices.
                returnValue = true;

                AlexaConnectedSpeakerResponse alexaConnectedSpeakerResponse = gson.fromJson(sb.toString(), AlexaConnectedSpeakerResponse.class);
                // Each device adds two status blocks, its thing and then its cert, in the order
                // the response lists the devices.
                for (AlexaConnectedSpeakerResponse.Device device : alexaConnectedSpeakerResponse.getDevices()) {
                    Logger.debug(tag, "sendHttpsPost - device thing: " + device.getThing().toString());
                    showStatus("\n\ndevice thing: " + device.getThing().toString(), true);

                    Logger.debug(tag, "sendHttpsPost - device cert: " + device.getCert().toString());
                    showStatus("\n\ndevice cert: " + device.getCert().toString(), true);
                }

            } else if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST){
                // error response...
                errorStream = urlConnection.getErrorStream();
                StringBuilder sb = new StringBuilder();
                // The error stream can be null when the server sends no body; sb then stays empty
                // and the screen shows "Error is" with nothing after it.
                if (errorStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));
                    String inputLine;
                    while ((inputLine = bufferedReader.readLine()) != null) {
                        sb.append(inputLine);
                    }
                    bufferedReader.close();
                }
                Logger.debug(tag, "sendHttpsPost - error: '" + sb + "'");
                showStatus("\n\nError is " + sb.toString(), true);

            } else {
                // Any other status, for example 201 or a 3xx, lands here: its body is read and
                // shown, but the method still returns false.
                inputStream = urlConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String inputLine;
                StringBuilder sb = new StringBuilder();
                while ((inputLine = bufferedReader.readLine()) != null) {
                    sb.append(inputLine);
                }
                bufferedReader.close();
                Logger.debug(tag, "sendHttpsPost - error response: '" + sb + "'");
                showStatus("\n\nResponse is " + sb.toString(), true);
            }

        } catch (KeyManagementException | NoSuchAlgorithmException | IOException ex) {
            // All three exception types end the same way: logged with the stack trace, a pointer
            // to the logs on screen, and a false result.
            Logger.error(tag, "Caught an exception!", ex);
            showStatus("\n\nCheck logs for exception!", true);

        } finally {
            // Closes whichever streams were opened, whichever branch ran and after an exception
            // too; an exception while closing is logged, not thrown.
            try {
                if (outputStream != null) {
                    Logger.debug(tag, "Closing outputStream");
                    outputStream.close();
                }
                if (inputStream != null) {
                    Logger.debug(tag, "Closing inputStream");
                    inputStream.close();
                }
                if (errorStream != null) {
                    Logger.debug(tag, "Closing errorStream");
                    errorStream.close();
                }
            } catch (Exception e) {
                Logger.error(tag, "Exception!", e);
            }
        }

        return returnValue;
    }

    final void showProgressDialog() {
        // An existing dialog is reused, so two quick presses show one dialog rather than stacking
        // two. Must run on the UI thread, which ShowProgressRunnable provides.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.Please_Wait));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so only onPostExecute or onPause removes it.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new SearchKeyListener2(this));
        }
        progressDialog.show();
    }

    @Override
    protected View createContentView(final Context context, final ViewGroup container, final Bundle savedInstanceState) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so the caller decides where the returned view goes.
        final View view = inflater.inflate(R.layout.alexa_fragment_connected_speaker_test, container, false);
        // Binding here fills mTextView and wires both buttons before any click can arrive; the
        // Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    private void showStatus(final String message, boolean append) {
        // Posted to the UI thread because sendHttpsPost calls this from the background task. Needs
        // the fragment attached; nothing is shown once it is detached.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new TextUpdateRunnable(this,  append, message));
        }
    }

    @SuppressLint("SetTextI18n")
    void showUserInfo(final AuthorizeResult result) {
        // Writes mTextView directly on the caller's thread, so it must be called on the UI thread
        // while the view is bound.
        final User user = result.getUser();
        mTextView.setText("Email: " + user.getUserEmail() + "\n" + "ID: " + user.getUserId() + "\n" + "Name: " + user.getUserName() + "\n" + "Postal Code: " + user.getUserPostalCode());
    }

    void showAuthorizeError(final AuthError ae) {
        // The toast shows only the error type; getActivity must be non-null when this runs.
        Toast.makeText(getActivity().getApplicationContext(), "Authorize Error: " + ae.getType(), Toast.LENGTH_SHORT).show();
        // Optionally, you can call functions on the <code>ae</code> object to get further information about the error.
    }

    void showAuthorizeCancelled(final AuthCancellation ac) {
        Toast.makeText(getActivity().getApplicationContext(), "Authorize Cancelled: " + ac.getDescription(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getLayoutId3() {
        // Returns a style resource, the Alexa theme, rather than a layout.
        return R.style.Theme_Alexa;
    }

    @Override
    protected String getTagName() {
        return "AlexaConnectedSpeakerTestFragment";
    }
}
