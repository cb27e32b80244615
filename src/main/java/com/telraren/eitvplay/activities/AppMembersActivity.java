/*
 * Lists the portal's instances as buttons fetched page by page, with this activity as the callback
 * for both the page requests and the instance info request. onResponse tells the replies apart by
 * body type: an AppMembers page adds buttons, while an Instance is stored in the application, sets
 * the language and replaces this screen with MainActivity. Picking a button saves its domain and
 * points HttpRequester at it before the instance is loaded.
 */
package com.telraren.eitvplay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telraren.eitvcloudapi.BuildConfig;
import com.telraren.eitvcloudapi.model.AppMembers;
import com.telraren.eitvcloudapi.model.InstanceInfoAppMembers;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.util.ColorsManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the portal's instances page by page (the next page loads when the last one listed gets
 * focus); the one picked is kept, loaded, and its main screen opened.
 */
public class AppMembersActivity extends EitvBaseActivity implements Callback {

    private LinearLayout list;
    /**
     * Last page requested; 0 before the first, so the first request asks for page 1.
     */
    private int page = 0;
    private boolean lastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_members_layout);
        list = findViewById(R.id.app_members_list);
        requestNextPage();
    }

    private void requestNextPage() {
        // Marked last before asking, so focus changes while the page loads cannot request it
        // again; the reply sets the real value.
        lastPage = true;
        HttpRequester.requestAppMembers(this, BuildConfig.PORTAL_APP_ID, ++page);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.body() instanceof AppMembers) {
            AppMembers members = (AppMembers) response.body();
            // A reply without pagination counts as the last page.
            lastPage = members.pagination == null || members.pagination.last;
            for (InstanceInfoAppMembers member : members.instances) {
                Button button = (Button) getLayoutInflater().inflate(R.layout.app_members_item, list, false);
                button.setText(member.app_name);
                ColorsManager.configureTextViewColorsAppMembers(button);
                button.setOnClickListener(v -> loadInstance(member.domain));
                button.setOnFocusChangeListener((v, hasFocus) -> {
                    // Only the last button in the list asks for more, and only while more pages
                    // remain.
                    if (hasFocus && !lastPage && list.indexOfChild(v) == list.getChildCount() - 1)
                        requestNextPage();
                });
                list.addView(button);
            }
            // Only the first page moves focus; later pages leave it where the user already is.
            if (page == 1 && list.getChildCount() > 0)
                // Posted: a first page that arrives before the window shows is focused once it has shown.
                list.post(() -> list.getChildAt(0).requestFocus());
        } else if (response.body() instanceof Instance) {
            Instance instance = (Instance) response.body();
            EitvApplication.getInstance().setCurrentInstance(instance);
            setLocale(instance.instanceInfo.language);
            // finish drops this screen, so going back from the main screen does not return here.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else if (!response.isSuccessful()) {
            showError(getString(R.string.server_communication_error), false);
        }
    }

    private void loadInstance(String domain) {
        // Saved under APP_MEMBERS_DOMAIN so the pick outlives this screen; clearAppMembersInstance
        // in the base class removes it.
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString(APP_MEMBERS_DOMAIN, domain).apply();
        HttpRequester.setInstanceDomain(domain);
        // The reply arrives through onResponse, whose Instance branch finishes the pick.
        HttpRequester.requestInstanceInfo(this);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        showError(getString(R.string.server_communication_error), false);
    }
}
