package com.telraren.eitvplay.util;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.telraren.eitvplay.R;

/**
 * CustomDialog with the app's ready-made dialogs: the exit question, the unavailable media notice
 * and the PIN of a protected profile.
 */
public class DefaultDialog extends CustomDialog {

    public DefaultDialog() {
    }

    /**
     * The listener gets the button actions in the way DefaultDialogListener describes.
     */
    public void setAppMembersDialogListener(DefaultDialogListener listener) {
        setDialogListener(listener);
    }

    /**
     * Asks the question with yes and cancel; yes calls the listener's onExitClicked.
     */
    public void showExitScreen(FragmentActivity activity, String message) {
        // Arguments must be set before the dialog is shown.
        Bundle args = new Bundle();
        args.putString("title", message);
        args.putString("okButtonText", activity.getString(R.string.yes));
        args.putString("cancelButtonText", activity.getString(R.string.cancel));
        args.putBoolean("isCancelable", true);
        setArguments(args);
        // With EXIT_CODE, the OK button calls the listener's onExitClicked.
        setDialogCode(EXIT_CODE);
        showDialog(activity.getSupportFragmentManager());
    }

    /**
     * Tells why a media cannot be opened; OK only closes the notice.
     */
    public static void showUnavailableMediaDialog(Context context, FragmentManager fragmentManager, String message) {
        // Built and shown at once. Nothing waits for an answer.
        newInstance(context.getString(R.string.unavailable_media), message, context.getString(R.string.ok), null,
                null, true, DEFAULT_CODE, false).showDialog(fragmentManager);
    }

    /**
     * Asks the PIN of a protected profile; the server checks it when it switches to that profile.
     */
    public static void showProfilePinConfirmationDialog(Context context, ParentalControlListener listener, String profileId) {
        ParentalControlDialog dialog = new ParentalControlDialog(context, listener, true);
        dialog.setProfileId(profileId);
    }
}
