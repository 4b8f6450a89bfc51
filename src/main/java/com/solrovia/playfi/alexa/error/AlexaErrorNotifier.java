package com.solrovia.playfi.alexa.error;

import android.content.Context;
import android.widget.Toast;

import com.philips.playfi.R;

import java.util.concurrent.atomic.AtomicInteger;

/** The {@link AlexaErrorNotifier} takes Alexa specific errors
 *  and presents them as toast messages.
 *
 */
public class AlexaErrorNotifier {

    /** Given an error code, shows an error toast with a detailed message.
     *  @param context Used for toasts and fetching resources.
     *  @param eventType The event type that caused the error.
     *  @param errorCode The error code of the error, or -1 if there is none.
     */
    public void showErrorToast(Context context, String eventType, AtomicInteger errorCode) {
        // Retrieve the appropriate error message.
        String toastMessage;
        // A value of -1 means there is no error code, so the message is chosen by event type. The
        // type is matched case-sensitively against "CREATE", "RENAME" and "DELETE", and eventType
        // must not be null.
        if (errorCode.get() == -1) {
            // No error code, so the message depends on the event type.
            if (eventType.equals("CREATE")) {
                toastMessage = context.getString(R.string.Alexa_Name_Create_Failed);
            } else if (eventType.equals("RENAME")) {
                toastMessage = context.getString(R.string.Alexa_Name_Change_Failed);
            } else if (eventType.equals("DELETE")) {
                toastMessage = context.getString(R.string.Alexa_Name_Delete_Failed);
            } else {
                toastMessage = null;
            }
        } else {
            switch (errorCode.get()) {
                case 455:
                    toastMessage = context.getString(R.string.Works_With_Alexa_Engineering_Error_Message_455);
                    break;
                case 456:
                    toastMessage = context.getString(R.string.Works_With_Alexa_Engineering_Error_Message_456);
                    break;
                case 457:
                    toastMessage = context.getString(R.string.Works_With_Alexa_Engineering_Error_Message_457);
                    break;
                // These six codes share one version-mismatch message, and the code itself is not
                // shown to the user.
                case 461:
                case 463:
                case 471:
                case 473:
                case 481:
                case 483:
                    toastMessage = context.getString(R.string.Works_With_Alexa_Version_Mismatch_Error_Message);
                    break;
                // Configuration errors put the numeric code into the message, e.g. 465 fills the
                // string's placeholder.
                case 462:
                case 465:
                case 466:
                case 472:
                case 482:
                    toastMessage = context.getString(R.string.Works_With_Alexa_Configuration_Error_Message,
                            errorCode.get());
                    break;
                case 464:
                    // Code 464 uses a string resource whose name marks it as a title.
                    toastMessage = context.getString(R.string.Works_With_Alexa_Invalid_Character_Error_Title);
                    break;
                // Any code not listed, such as 458 or 500, gets the general message with the code
                // inserted.
                default:
                    toastMessage = context.getString(R.string.Works_With_Alexa_General_Error_Message, errorCode.get());
            }
        }

        // Show a toast with the determined error message.
        Toast.makeText(context.getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
    }
}
