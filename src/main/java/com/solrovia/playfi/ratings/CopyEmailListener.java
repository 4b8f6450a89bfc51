/*
 * On tap, writes a plain-text report of the app skin, bundle version, each main-zone device group
 * and counts of stereo pairs and network entries to a file in the cache directory, shares it
 * through a FileProvider URI, and starts an ACTION_SEND email intent with it attached. Before
 * starting the intent it clears both dialog flags in RatingUtility and dismisses the feedback
 * dialog. When no activity handles the intent, the support address is copied to the clipboard and
 * a toast is shown; other exceptions are only printed.
 */
package com.solrovia.playfi.ratings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/**
 * Listener for the "Copy Email" button on the Feedback dialog.
 */
final class CopyEmailListener implements View.OnClickListener {
    final Context context;
    final AlertDialog dialog;

    CopyEmailListener(Context context, AlertDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        final String emailId = "support@company.example";

        // ACTION_SEND with text/plain. The support address is carried as the recipient extra.
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
        String emailSubjectTitle = "vendor App Feedback";
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubjectTitle);

        Uri data;

        try {
            // The file name is fixed and the writer opens with append false, so each tap
            // overwrites the previous report.
            File root = new File(context.getCacheDir(), "App-and-speakers.txt");

            String skin = "vendor";
            String version = "7.0.0.1227 (Play Store)";

            FileWriter writer = new FileWriter(root, false);

            // The size of the controller's network entries is what the report prints as the
            // surround count.
            int surround = PlayFiController.getInstance().getNetworkEntries().size();
            List<DeviceGroup> groups = PlayFiController.getInstance().getMainZoneDevices();
            int numGroups;

            // A null device list is reported as zero speakers and the loop below is skipped.
            if (groups != null) {
                numGroups = groups.size();
            } else {
                numGroups = 0;
            }

            int importantPairs = 0;

            writer.append("Skin : " + skin + "\n");
            writer.append("Bundle Version : " + version + "\n");
            writer.append("Number of Speakers : " + numGroups + "\n");

            if (numGroups > 0) {
                for (DeviceGroup group : groups) {
                    // Example: three groups of which one is STEREO_PAIRED_DEVICES give "Number of
                    // Speakers : 3" and "Number stereo Pairs : 1"; every group, paired or not,
                    // gets a line with its first address and display name.
                    if (group.getType() == DeviceGroup.GroupType.STEREO_PAIRED_DEVICES) {
                        importantPairs++;
                    }
                    writer.append(" Partner Id: " + group.getFirstAddress() + "  Product Id : " + group.getFirstDisplayName() + "\n");
                }
            }
            writer.append("Number stereo Pairs : " + importantPairs + "\n");
            writer.append("Number of Surround Sounds : " + surround + "\n");
            // close flushes the text before the file is shared; an IOException above skips the
            // intent and lands in the generic catch.
            writer.close();
            // The authority must match a provider declared for this app; the read-permission flag
            // lets the receiving mail app open the content URI.
            data = FileProvider.getUriForFile(context, "com.philips.playfi.provider", root);
            emailIntent.putExtra(Intent.EXTRA_STREAM, data);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            RatingUtility.setFeedbackDialogShown(false);
            RatingUtility.setRatingDialogShown(false);
            // Flags are cleared and the dialog dismissed before startActivity, so when no activity
            // is found the dialog is already gone while the clipboard fallback runs.
            dialog.dismiss();
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.Copied_Email_Toast), Toast.LENGTH_SHORT).show();
            android.content.ClipboardManager emailClipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("com.solrovia.playfi.clipboard_email_id", emailId);
            emailClipboard.setPrimaryClip(clip);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
