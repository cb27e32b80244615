package com.telraren.eitvplay.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.telraren.eitvplay.R;

/**
 * On-screen keyboard for the remote: a grid of keys moved through with the D-pad, where CENTER
 * types the focused key into the input connection given by setInputConnection.
 */
public class CustomKeyboard extends LinearLayout implements View.OnClickListener {

    /**
     * Ten keys per row. The last row has six letters plus space (two columns) and delete, filling
     * nine of the ten columns.
     */
    private static final String[] ROWS = {"1234567890", "abcdefghij", "klmnopqrst", "uvwxyz"};
    private static final int COLUMNS = 10;

    private InputConnection inputConnection;

    public CustomKeyboard(Context context) {
        this(context, null);
    }

    public CustomKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int r = 0; r < ROWS.length; r++) {
            LinearLayout row = new LinearLayout(context);
            // A weight sum of ten makes every key a tenth of the width, whatever the row holds, so
            // shorter rows leave room at the end instead of stretching.
            row.setWeightSum(COLUMNS);
            for (char c : ROWS[r].toCharArray())
                addKey(row, String.valueOf(c), String.valueOf(c));
            // The last row ends with the space and delete keys.
            if (r == ROWS.length - 1) {
                addKey(row, " ", context.getString(R.string.keyboard_space));
                ImageButton delete = new ImageButton(context);
                delete.setImageResource(android.R.drawable.ic_input_delete);
                delete.setOnClickListener(this);
                ColorsManager.configureSearchImageButtonColors(delete);
                row.addView(delete, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void addKey(LinearLayout row, String value, String label) {
        Button key = new Button(getContext());
        key.setText(label);
        // The tag holds the text that is typed. The label may differ from it, as the space key's
        // does.
        key.setTag(value);
        key.setAllCaps(false);
        key.setOnClickListener(this);
        ColorsManager.configureSearchTextButtonColors(key);
        // The space key spans two columns.
        row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, value.equals(" ") ? 2 : 1));
    }

    /**
     * Keys write through the given connection; the system keyboard of the activity stays hidden.
     */
    public void setInputConnection(InputConnection inputConnection, Activity activity) {
        this.inputConnection = inputConnection;
        // A null activity only sets the connection and leaves the soft input mode alone.
        if (activity != null)
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onClick(View view) {
        // Keys do nothing until a connection has been set.
        if (inputConnection == null)
            return;
        // The only ImageButton is delete. It removes one character before the cursor and none
        // after it.
        if (view instanceof ImageButton)
            inputConnection.deleteSurroundingText(1, 0);
        else
            inputConnection.commitText((String) view.getTag(), 1);
    }
}
