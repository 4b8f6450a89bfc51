package com.solrovia.playfi.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.PlayFiAppCompatActivityWithOptions;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;

import java.util.List;

/**
 * This class is the SetupCustomNameActivity which represents the screen when
 * a user wishes to customize or change the name of their device.
 */
public class SetupCustomNameActivity extends PlayFiAppCompatActivityWithOptions implements androidx.loader.app.LoaderManager.LoaderCallbacks<Boolean> {

  private ProgressDialog progressDialog;
  boolean renameInProgress;
  private ProgressDialog renameDialog;
  private String pendingName;
  AppSession appSession;
  /**
   * Static so the static NameCheckLoader can read it. It is shared by every instance, and the last
   * onCreate with extras sets it.
   */
  private static String deviceId;
  private boolean renameFromVolumePage;
  private DeviceGroup device;
  private boolean renameAllowed;
  private String pendingRemoteName;

  /**
   * Configure the action bar to enable the back button functionality.
   */
  private void configureActionBar() {
    ActionBar bar = getSupportActionBar();
    if (bar != null) {
      bar.setDisplayShowHomeEnabled(false);
      bar.setDisplayHomeAsUpEnabled(true);
      bar.setDisplayShowTitleEnabled(true);
    }
  }

  /**
   * Show an AlertDialog based on device rename failure.
   */
  private void showRenameFailedDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(false);
    builder.setIcon(R.drawable.warning_icon_yellow);
    builder.setTitle(R.string.Name_Change_Failed);
    builder.setPositiveButton(android.R.string.ok, new CustomNameDialogClickListener(this));
    builder.show();
  }

  /**
   * Show the rename progress dialog.
   */
  final void showRenameProgress() {
    if (renameDialog == null) {
      renameDialog = new ProgressDialog(this);
      renameDialog.setIndeterminate(true);
      renameDialog.setCancelable(false);
      renameDialog.setOnKeyListener(new CustomNameKeyListener(this));
      renameDialog.setMessage(getString(R.string.Please_Wait));
    }
    renameDialog.show();
  }

  /**
   * Applies the given name to the device.  If {@link #renameAllowed}, renames the device through
   * {@link #renameDeviceRemote}, otherwise sends the rename command and waits for the new name to show up.
   *
   * @param aName the new name
   */
  void applyName(final String aName) {
    // If renaming is allowed, the rename goes through loader 2022. Otherwise the command is sent,
    // and unless the rename came from the volume page, loader 123 polls for the new name. From the
    // volume page, the screen finishes with 4002 without waiting.
    if (renameAllowed) {
      renameDeviceRemote(aName, device);
    } else {
      // Must be set before the loader starts, because onCreateLoader passes pendingName to
      // NameCheckLoader.
      pendingName = aName;
      controllerSdk.dispatchCommand(4000001, "YOUR_SDK_KEY", device, aName, deviceId);

      if (!renameFromVolumePage) {
        getSupportLoaderManager().restartLoader(123, null, this);
        progressDialog.show();
      } else {
        setResult(4002);
        finish();
      }
    }
  }

  /**
   * Moves on after a successful rename: either finishes with result 4002
   * or opens the success screen while in setup.
   */
  final void onRenameSucceeded() {
    // From the volume page, or outside setup, the screen returns 4002. Only during setup does it
    // open the success screen.
    if (renameFromVolumePage) {
      setResult(4002);
      finish();
    } else {
      if (appSession.isInSetup()) {
        Intent intent = new Intent(getApplicationContext(), SetupSuccessActivity.class);
        startActivityForResult(intent, 0);
      } else {
        setResult(4002);
        finish();
      }
    }
  }

  /**
   * Dismiss the rename progress dialog.
   */
  final void dismissRenameProgress() {
    if (renameDialog != null) {
      renameDialog.dismiss();
      // Cleared so the next showRenameProgress builds a fresh dialog.
      renameDialog = null;
    }
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    Logger.debug("SetupCustomNameActivity", "onActivityResult called " + resultCode);
    super.onActivityResult(requestCode, resultCode, data);
    // Results 4001 and 4002 from a child are both passed upward, and this screen finishes.
    if (resultCode == 4001) {
      setResult(4001);
      finish();
    } else if (resultCode == 4002) {
      setResult(4002);
      finish();
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    Logger.debug("SetupCustomNameActivity", "onCreate()");
    try {
      super.onCreate(savedInstanceState);
    } catch (NullPointerException e) {
      Logger.error("SetupCustomNameActivity", e.getMessage());
    }

    setContentView(R.layout.generic_fragment_edittext_button);


    setupToolbar();
    configureActionBar();

    // Get value of the key
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      renameFromVolumePage = extras.getBoolean("renameSpeakersFromVolumePage");
      deviceId = extras.getString("theIDOfTheDeviceToRename");
      // A group matches when its first or second id equals deviceId. If none matches, device stays
      // null.
      List<DeviceGroup> devices = controllerSdk.getMainZoneDevices();
      if (devices != null) {
        for (int i=0; i < devices.size(); i++) {
          List<String> ids = devices.get(i).getDeviceNames();
          if (ids.size() > 0 && ids.get(0).contentEquals(deviceId)) {
            device = devices.get(i);
            break;
          } else if (ids.size() > 1 && ids.get(1).contentEquals(deviceId)) {
            device = devices.get(i);
            break;
          }
        }
      }
    } else {
      renameFromVolumePage = false;
    }

    appSession = AppSession.getInstance();
    renameAllowed = (boolean)controllerSdk.dispatchCommand(4000013, "YOUR_SDK_KEY", device);

    final EditText editText = (EditText) findViewById(R.id.edittext);
    final TextView mesgArea = (TextView) findViewById(R.id.text);
    editText.setHint(getString(R.string.Enter_Name));
    editText.setInputType(InputType.TYPE_CLASS_TEXT);
    editText.setMaxLines(1);
    editText.setFilters(controllerSdk.getDeviceNameFilters());
    // Replaces the input type set above and adds the no-suggestions flag.
    editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
    editText.setOnKeyListener(new SetupCustomNameKeyListener(this, editText));
    editText.setOnFocusChangeListener(new CustomNameFocusListener(this));
    editText.requestFocus();

    editText.addTextChangedListener(new NameFilterWatcher(this, editText, mesgArea));

    // Set listener to catch input.
    final Button submitButton = (Button) findViewById(R.id.button1);
    submitButton.setOnClickListener(new CustomNameSubmitListener(this, editText));
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getResources().getText(R.string.Please_Wait));
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(false);

    // If activity is being recreated, don't recreate the loader, but reconnect to the old one if still alive
    if (savedInstanceState != null) {
      androidx.loader.content.Loader<Boolean> rc = getSupportLoaderManager().getLoader(123);
      if (rc != null) {
        if (rc.isStarted()) {
          getSupportLoaderManager().initLoader(123, null, this);
          progressDialog.show();
        }
      }
    }
  }

  @Override
  public androidx.loader.content.Loader<Boolean> onCreateLoader(int id, Bundle args) {
    return new NameCheckLoader(this, pendingName, controllerSdk);
  }

  private static class NameCheckLoader extends androidx.loader.content.AsyncTaskLoader<Boolean> {

    private final String expectedName;
    private final PlayFiController deviceSource;

    NameCheckLoader(Context context, String expectedName, PlayFiController deviceSource) {
      super(context);
      this.expectedName = expectedName;
      this.deviceSource = deviceSource;
    }

    @Override
    protected void onStartLoading() {
      super.onStartLoading();
      forceLoad();
    }

    @Override
    public Boolean loadInBackground() {
      // Makes up to 10 checks one second apart, about 10 s in total. It returns true as soon as
      // any main-zone group reports expectedName for deviceId. Null groups are skipped.
      for (int i = 0; i < 10; i++) {
        try {
          // Check every 1 second for 10 seconds to see if name has changed.
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          Logger.error("SetupCustomNameActivity", "Thread Interrupted");
        }

        List<DeviceGroup> theDevices = deviceSource.getMainZoneDevices();
        if (theDevices != null) {
          for (DeviceGroup group : theDevices) {
            if (group == null) {
              continue;
            }
            String currentName = group.getIdByName(deviceId);

            if (expectedName.equals(currentName)) {
              // Stop waiting, name has changed.
              return true;
            }
          }
        }
      }
      return false;
    }
  }

  @Override
  public void onDestroy() {
    Logger.debug("SetupCustomNameActivity", "onDestroy()");
    super.onDestroy();

    if (progressDialog != null) {
      // Dismissed so the dialog's window does not outlive the activity.
      progressDialog.dismiss();
    }
  }

  @Override
  public void onLoadFinished(final androidx.loader.content.Loader<Boolean> loader, final Boolean data) {
    // On true, the progress dialog is hidden before moving on. On false, the failure dialog is
    // shown.
    if (data) {
      progressDialog.hide();
      onRenameSucceeded();
    } else {
      showRenameFailedDialog();
    }
  }

  /**
   * Renames the specified device on the remote network
   * @param newName - name to set device to
   * @param deviceName - device to rename
   */
  private void renameDeviceRemote(String newName, DeviceGroup deviceName) {
    Logger.debug("SetupCustomNameActivity", "renameDeviceRemote - name: " + newName + ", device: " + deviceName.getGroupLabel());
    pendingRemoteName = newName;

    // Set before the rename loader starts.
    renameInProgress = true;
    getSupportLoaderManager().initLoader(2022, null, new RenameLoaderCallbacks(this, newName, deviceName));
  }

  @Override
  public void onLoaderReset(final androidx.loader.content.Loader<Boolean> loader) {
  }

}
