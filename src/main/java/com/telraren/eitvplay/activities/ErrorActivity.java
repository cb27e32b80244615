package com.telraren.eitvplay.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telraren.eitvplay.R;

/**
 * Error screen: shows error_msg and, when retry_enabled, a retry button. Its answer goes back to
 * the screen that asked as an Intent with "retry": true (RESULT_OK) to load again, false
 * (RESULT_CANCELED) to leave; BACK leaves.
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
        // Without retry_enabled the retry button is gone, so focus starts on exit and only leaving
        // is offered.
        retry.setVisibility(getIntent().getBooleanExtra("retry_enabled", false) ? View.VISIBLE : View.GONE);
        retry.setOnClickListener(v -> close(true));
        exit.setOnClickListener(v -> close(false));
        // The result is set to cancel before any click, so BACK or any other close returns
        // "retry": false rather than no data.
        answer(false);
        (retry.getVisibility() == View.VISIBLE ? retry : exit).requestFocus();
    }

    private void close(boolean retry) {
        answer(retry);
        finish();
    }

    private void answer(boolean retry) {
        setResult(retry ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("retry", retry));
    }
}
