package com.telraren.eitvplay.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telraren.eitvplay.R;

/**
 * Error screen: shows error_msg and, when retry_enabled, a retry button. Its result goes back to
 * the screen that asked: RESULT_OK to load again, RESULT_CANCELED to leave.
 */
public class ErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_layout);

        TextView message = findViewById(R.id.error_message);
        message.setText(getIntent().getStringExtra("error_msg"));

        Button retry = findViewById(R.id.error_retry_button);
        Button exit = findViewById(R.id.error_exit_button);
        retry.setVisibility(getIntent().getBooleanExtra("retry_enabled", false) ? View.VISIBLE : View.GONE);
        retry.setOnClickListener(v -> close(RESULT_OK));
        exit.setOnClickListener(v -> close(RESULT_CANCELED));
        (retry.getVisibility() == View.VISIBLE ? retry : exit).requestFocus();
    }

    private void close(int result) {
        setResult(result);
        finish();
    }
}
