/*
 * Shows a titled confirmation dialog with OK and cancel buttons, built through newInstance and
 * shown with showDialog. Texts and flags travel in the arguments bundle and are applied in
 * onViewCreated. The listener and the dialog code are plain fields, and the code decides which
 * listener callback each button fires. After any callback, both buttons dismiss the dialog.
 */
package com.telraren.eitvplay.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;

import java.util.Objects;

public class CustomDialog extends DialogFragment
{
    private final String                TAG = "CUSTOM_DIALOG";
    /**
     * The codes pick callbacks. OK calls onExitClicked for EXIT_CODE, onLogoutClicked for
     * LOGOUT_CODE and onAcceptButtonClicked for any other code. Cancel calls onExitClicked only
     * for EXIT_EPG_CODE.
     */
    public static final int             DEFAULT_CODE = 0;
    public static final int             EXIT_CODE = 1111;
    public static final int             EXIT_EPG_CODE = 2222;
    public static final int             LOGOUT_CODE = 3333;
    public static       boolean         isOnScreen = false;

    private      int                    currentDialogCode;
    DefaultDialogListener               listener;
    private      LinearLayout           main_layout;
    private      TextView               title;
    private      TextView               message;
    private      Button                 button_ok;
    private      Button                 button_cancel;

    public CustomDialog()
    {
    }

    /**
     * Return an CustomDialog Instance
     */
    public static CustomDialog newInstance(String title, String message, String okButtonText, String cancelButtonText,
            DefaultDialogListener listener, boolean isCancelable, int dialogCode, boolean cancelEnabled)
    {
        // Listener and code live only in fields, not the arguments bundle, so they are lost if the
        // fragment is recreated by the system: a recreated dialog that had a listener closes.
        CustomDialog dialog = new CustomDialog();
        dialog.setDialogListener(listener);
        dialog.setDialogCode(dialogCode);
        // The texts and both flags go into the arguments bundle, which the fragment keeps across
        // recreation, so onViewCreated can apply them again.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("okButtonText", okButtonText);
        args.putString("cancelButtonText", cancelButtonText);
        args.putBoolean("isCancelable", isCancelable);
        args.putBoolean("cancelEnabled", cancelEnabled);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reads the flag written by onSaveInstanceState. A dialog that was shown without a
        // listener is recreated normally.
        if (savedInstanceState != null && savedInstanceState.getBoolean("hasListener"))
            dismiss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only whether a listener existed is saved, not the listener itself.
        outState.putBoolean("hasListener", listener != null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // requestFeature only works before the dialog's content is set, so it is called here,
        // before the view is returned. The layout supplies its own title view.
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.default_dialog, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        this.main_layout = view.findViewById(R.id.default_dialog_layout);
        this.title = view.findViewById(R.id.default_dialog_title);
        this.message = view.findViewById(R.id.default_dialog_message);
        this.button_ok = view.findViewById(R.id.default_dialog_button_ok);
        this.button_cancel = view.findViewById(R.id.default_dialog_button_cancel);

        EitvApplication eitvApp = EitvApplication.getInstance();
        Instance instance = eitvApp.getCurrentInstance();
        // Colors come from the application's current instance, not from anything passed to the
        // dialog.
        configureLayoutColors(instance);

        this.button_ok.setOnClickListener((View v) -> {
            // With no listener, OK only closes the dialog.
            if (listener != null) {
                switch (currentDialogCode) {
                    case EXIT_CODE:
                        listener.onExitClicked();

                        break;

                    case LOGOUT_CODE:
                        listener.onLogoutClicked();

                        break;

                    default:
                        listener.onAcceptButtonClicked();

                        break;

                }
            }
            dismiss();
        });
        // Cancel reaches the listener only for EXIT_EPG_CODE; with any other code it only closes
        // the dialog.
        this.button_cancel.setOnClickListener((View v) -> {
            if (listener != null) {
                switch (currentDialogCode) {
                    case EXIT_EPG_CODE:
                        listener.onExitClicked();
                        break;
                    default:
                        break;
                }
            }
            dismiss();
        });
        // Without arguments, the layout's default texts stay and cancelability keeps the
        // fragment's default.
        if (getArguments() != null) {
            String titlestr = getArguments().getString("title");
            String messagestr = getArguments().getString("message");
            String okButtonText = getArguments().getString("okButtonText");
            String cancelButtonText = getArguments().getString("cancelButtonText");
            // These defaults apply only when a key is missing: back-press cancel off and the
            // cancel button shown. newInstance always writes both keys.
            boolean cancelBackPressed = getArguments().getBoolean("isCancelable", false);
            boolean cancelEnabled = getArguments().getBoolean("cancelEnabled", true);

            this.title.setText(titlestr);

            // A null message leaves the message view at the visibility it has in the layout.
            if (messagestr != null) {
                this.message.setText(messagestr);
                this.message.setVisibility(View.VISIBLE);
            }
            if (okButtonText != null)
                this.button_ok.setText(okButtonText);

            // INVISIBLE keeps the cancel button's space, unlike GONE, so the button row does not
            // shift.
            if (cancelEnabled == false)
                this.button_cancel.setVisibility(View.INVISIBLE);
            else {
                if (cancelButtonText != null)
                    this.button_cancel.setText(cancelButtonText);
            }

            // When set to false, neither a back press nor a tap outside closes the dialog, which
            // leaves the buttons as the only way to close it.
            setCancelable(cancelBackPressed);
        }
    }

    public void showDialog(FragmentManager fm)
    {
        // The fixed tag lets the fragment manager find this dialog by tag.
        show(fm, TAG);
    }

    /**
     * Call this only after onViewCreated has looked up the views, since it reads the view fields.
     */
    public void configureLayoutColors(Instance instance)
    {
        ColorsManager.configureBodyBackground(this.main_layout, instance);
        ColorsManager.configureTextViewColors(this.title);
        ColorsManager.configureTextViewColors(this.message);
        ColorsManager.configureDialogTextButtonColors(this.button_ok);
        ColorsManager.configureDialogTextButtonColors(this.button_cancel);
    }

    public void setDialogCode(int code)
    {
        this.currentDialogCode = code;
    }

    /**
     * Listener notified when the dialog buttons are clicked.
     */
    public void setDialogListener(DefaultDialogListener listener)
    {
        this.listener = listener;
    }
}
