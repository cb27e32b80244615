package com.telraren.eitvplay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telraren.eitvcloudapi.model.ChannelGuide;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.adapters.EitvBaseAdapter;
import com.telraren.eitvplay.adapters.EpgProgramsAdapter;
import com.telraren.eitvplay.util.ColorsManager;
import com.telraren.eitvplay.util.EitvUtil;
import com.telraren.eitvplay.widgets.EitvHorizontalDatePicker;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Guide of one channel (extras instance_info and selected_channel_info): its programmes for the
 * day picked with LEFT/RIGHT (the date picker), the live one marked. The live programme opens the
 * channel in the player; a finished one with DVR opens in the player from its beginning.
 */
public class EpgActivity extends EitvBaseActivity implements Callback, EitvHorizontalDatePicker.DateSelectedListener,
        EitvBaseAdapter.OnItemSelectedListener {

    private ChannelInfo channelInfo;
    private Instance instance;
    private LinearLayout programsList;
    private TextView emptyText;
    private ProgressBar progressBar;
    private EitvHorizontalDatePicker datePicker;
    /**
     * Only this call's reply is shown; replies to any other call are dropped.
     */
    private Call currentCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epg_activity);

        channelInfo = (ChannelInfo) getIntent().getSerializableExtra("selected_channel_info");
        instance = (Instance) getIntent().getSerializableExtra("instance_info");
        // Without the extra the shared instance is used, which may still be null; the adapter step
        // checks for that.
        if (instance == null)
            instance = getInstance();
        // Return at once: everything below needs a channel.
        if (channelInfo == null) {
            finish();
            return;
        }

        programsList = findViewById(R.id.epg_activity_programs);
        emptyText = findViewById(R.id.epg_activity_empty);
        progressBar = findViewById(R.id.epg_activity_progress);
        TextView channelName = findViewById(R.id.epg_activity_channel_name);
        datePicker = findViewById(R.id.epg_activity_date_picker);

        ColorsManager.configureBodyBackground(findViewById(R.id.epg_activity_layout), instance);
        ColorsManager.configureTextViewColors(channelName);
        ColorsManager.configureTextViewColors(emptyText);
        ColorsManager.configureProgressBarColor(progressBar);

        channelName.setText(channelInfo.name);
        if (channelInfo.thumb_url != null)
            EitvUtil.loadImage(this, channelInfo.thumb_url, findViewById(R.id.epg_activity_channel_image));
        datePicker.setDateSelectedListener(this);
        // Focus starts on the picker so LEFT/RIGHT can change the day before any row exists.
        datePicker.requestFocus();

        // An empty date asks the server for today's guide.
        requestGuide("");
    }

    private void requestGuide(String date) {
        // A new day replaces the pending request, so only the latest date's guide is shown.
        if (currentCall != null)
            currentCall.cancel();
        programsList.removeAllViews();
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        currentCall = HttpRequester.requestChannelGuide(this, channelInfo.id, date);
    }

    /** month is 1-based, as the date picker gives it. */
    @Override
    public void onDateSelected(int year, int month, int day) {
        // Example: month 3, day 5 give "-03-05"; Locale.US keeps ASCII digits whatever the device
        // language.
        requestGuide(String.format(Locale.US, "%d-%02d-%02d", year, month, day));
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A late reply to a replaced call must not overwrite the newer day.
        if (call != currentCall)
            return;
        currentCall = null;
        progressBar.setVisibility(View.GONE);
        // Any other body, including the null body of an error reply, shows the empty text.
        ChannelGuide guide = response.body() instanceof ChannelGuide ? (ChannelGuide) response.body() : null;
        if (guide == null || guide.programs == null || guide.programs.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        EpgProgramsAdapter adapter = new EpgProgramsAdapter(this, guide.programs,
                instance != null ? instance.instanceInfo.time_zone_utc_offset : 0);
        adapter.setSelectionListener(this);
        // Each row is built once, so the adapter's live row is the one shown.
        for (int i = 0; i < adapter.getCount(); i++)
            programsList.addView(adapter.getView(i, null, programsList));
        // Focus starts on the live programme, or on the first one of another day.
        (adapter.getLiveView() != null ? adapter.getLiveView() : programsList.getChildAt(0)).requestFocus();
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        t.printStackTrace();
        // Cancelled calls land here too; since they are no longer currentCall, they change
        // nothing.
        if (call != currentCall)
            return;
        currentCall = null;
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    /** Only the live programme and finished programmes with DVR are clickable rows; the finished one plays from its start. */
    @Override
    public void onItemClicked(Object item) {
        if (!(item instanceof ProgramInfo))
            return;
        ProgramInfo program = (ProgramInfo) item;
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("channel_info", channelInfo);
        // Only a finished programme is passed; without program_info the player opens the channel
        // live.
        if (program.terminated)
            intent.putExtra("program_info", program);
        startActivity(intent);
    }

    @Override
    public void onItemSelected(Object item) {
    }

    /** LEFT and RIGHT that no row uses change the day from anywhere on the screen. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The picker's result is returned as is, so a key it ignores is not passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            return datePicker.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancelled so a late reply cannot touch the views of a destroyed screen.
        if (currentCall != null)
            currentCall.cancel();
        super.onDestroy();
    }
}
