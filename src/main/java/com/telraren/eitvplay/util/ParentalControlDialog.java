/*
 * Collects a numeric PIN from an on-screen keypad and checks it with the server. The constructor
 * inflates the layout, wires the keys and shows its own AlertDialog at once. OK sends the PIN
 * through HttpRequester, either as a profile switch or as a parental-control unlock. The Retrofit
 * callbacks then either report success to the ParentalControlListener and close, or show an error
 * and re-enable the buttons.
 */
package com.telraren.eitvplay.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParentalControlDialog extends DialogFragment implements Callback, View.OnClickListener {
    private final ParentalControlListener confirmationListener;
    /**
     * Field initializers run before the constructor body, so instance is already set when
     * configureLayoutColors(instance) is called there.
     */
    private final Instance instance = EitvApplication.getInstance().getCurrentInstance();
    private final AlertDialog dialog;

    private RelativeLayout main_layout;
    private TextView title;
    private TextView error_message;
    private EditText pin_text;
    private Button button_ok;
    private Button button_cancel;
    private ProgressBar validation_progress;

    /**
     * In profile mode, checkPinAndSend sends profileId with the PIN, so setProfileId must be
     * called before OK is tapped.
     */
    private boolean isProfilePin;
    private String profileId;


    /**
     * The dialog is on screen as soon as this returns, and it is not cancelable, so only the
     * Cancel button or a successful check closes it.
     */
    public ParentalControlDialog(Context context, ParentalControlListener confirmationListener, boolean isProfilePin) {
        this.confirmationListener = confirmationListener;
        this.isProfilePin = isProfilePin;
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.parental_control_dialog, null);

        main_layout = view.findViewById(R.id.parental_control_layout);
        title = view.findViewById(R.id.parental_control_title);
        error_message = view.findViewById(R.id.parental_control_error_message);
        pin_text = view.findViewById(R.id.parental_control_text);
        button_ok = view.findViewById(R.id.parental_control_button_ok);
        button_cancel = view.findViewById(R.id.parental_control_button_cancel);
        validation_progress = view.findViewById(R.id.parental_control_progress_bar);

        //region Buttons
        Button button_0 = view.findViewById(R.id.parental_control_button_0);
        Button button_1 = view.findViewById(R.id.parental_control_button_1);
        Button button_2 = view.findViewById(R.id.parental_control_button_2);
        Button button_3 = view.findViewById(R.id.parental_control_button_3);
        Button button_4 = view.findViewById(R.id.parental_control_button_4);
        Button button_5 = view.findViewById(R.id.parental_control_button_5);
        Button button_6 = view.findViewById(R.id.parental_control_button_6);
        Button button_7 = view.findViewById(R.id.parental_control_button_7);
        Button button_8 = view.findViewById(R.id.parental_control_button_8);
        Button button_9 = view.findViewById(R.id.parental_control_button_9);
        Button button_empty = view.findViewById(R.id.parental_control_button_empty);
        ImageButton button_delete = view.findViewById(R.id.parental_control_button_delete);

        Button[] buttons = {button_0, button_1, button_2, button_3, button_4, button_5, button_6, button_7, button_8, button_9};

        // Each digit key appends its own label through onClick, so the label text is what ends up
        // in the PIN.
        for (Button button : buttons) {
            button.setOnClickListener(this);
            ColorsManager.configureDialogTextButtonColors(button);
        }

        button_delete.setOnClickListener(this);
        ColorsManager.configureDialogTextImageButtonColors(button_delete);

        //Empty button has no listener; only its colors are configured.
        ColorsManager.configureDialogTextButtonColors(button_empty);
        //endregion

        configureLayoutColors(instance);

        // Shows each typed character as '*' while the EditText keeps the real digits.
        pin_text.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        dialog = new AlertDialog.Builder(context).create();

        if (isProfilePin)
            title.setText(R.string.profile_pin_dialog_text);

        button_ok.setOnClickListener(v -> checkPinAndSend());
        // Dismisses first and then notifies the listener, so the listener sees the dialog already
        // gone.
        button_cancel.setOnClickListener(v -> {
            dialog.dismiss();
            confirmationListener.onCancelButtonClicked();
        });

        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void configureLayoutColors(Instance currentInstance) {
        ColorsManager.configureBodyBackground(main_layout, currentInstance);
        ColorsManager.configureTextViewColors(title);
        ColorsManager.configureSearchEditTextColors(pin_text);
        ColorsManager.configureDialogTextButtonColors(button_ok);
        ColorsManager.configureDialogTextButtonColors(button_cancel);
        ColorsManager.configureProgressBarColor(validation_progress);
    }

    /**
     * An empty PIN only shows invalid_pin and sends nothing. Otherwise the request goes out and
     * the buttons lock until a callback arrives.
     */
    public void checkPinAndSend() {
        String pin = pin_text.getText().toString();

        if (!pin.isEmpty()) {
            if (isProfilePin)
                HttpRequester.switchProfiles(this, profileId, pin);
            else
                HttpRequester.requestUnblockParentalControl(this, pin);

            error_message.setVisibility(View.INVISIBLE);
            lockFields(true);
        } else {
            error_message.setVisibility(View.VISIBLE);
            error_message.setText(R.string.invalid_pin);
        }
    }

    /**
     * Only OK and Cancel are disabled, so the keypad still edits the PIN while a check is running.
     */
    private void lockFields(boolean lock) {
        validation_progress.setVisibility(lock ? View.VISIBLE : View.GONE);
        button_ok.setEnabled(!lock);
        button_cancel.setEnabled(!lock);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A successful reply counts as unlocked only when its body is a DefaultStatusResponse. Any
        // other body leaves the dialog open with no message.
        if (response.isSuccessful()) {
            if (response.body() instanceof DefaultStatusResponse) {
                confirmationListener.onPinUnlocked();
                dialog.dismiss();
            }
        } else {
            error_message.setVisibility(View.VISIBLE);
            error_message.setText(R.string.incorrect_pin);
            dialog.show();
        }

        // Runs on every response, so OK and Cancel are usable again whether the PIN was right or
        // wrong.
        lockFields(false);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // A network failure shows no message; it only re-enables the buttons so the user can
        // retry.
        lockFields(false);
    }

    /**
     * Only the digit keys and delete have this listener, so any view other than delete is a Button
     * whose label is appended.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.parental_control_button_delete) {
            // Delete drops the last character and does nothing when the field is already empty.
            if (pin_text.getText().length() > 0)
                pin_text.setText(pin_text.getText().toString().substring(0, pin_text.getText().toString().length() - 1));
        } else {
            Button button = (Button) view;
            pin_text.getText().append(button.getText());
        }
    }

    public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source;
            }

            /**
             * Every position reads as '*', while length() matches the source so cursor and
             * selection positions line up.
             */
            public char charAt(int index) {
                return '*';
            }

            public int length() {
                return mSource.length();
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end);
            }
        }
    }

    /**
     * Read only when OK is tapped in profile mode.
     */
    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
