package com.telraren.eitvplay.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.util.ColorsManager;

import java.util.Locale;
import java.util.UUID;

/**
 * Base of the app's screens: the error screen, the instance's language, the device's unique id
 * and the shared instance and user.
 */
public class EitvBaseActivity extends FragmentActivity {

    static final int ERROR_REQUEST_CODE = 1;
    static final String PREFERENCES = "eitv_preferences";
    static final String APP_MEMBERS_DOMAIN = "app_members_domain";
    /**
     * Preference key of the id made by checkUniqueID; removing it makes a new id on the next call.
     */
    private static final String UNIQUE_ID = "unique_id";

    /** Shows the error screen; its retry loads this screen again, leaving it closes this screen. */
    void showError(String errorMsg, boolean retryEnabled) {
        Intent intent = new Intent(this, ErrorActivity.class);
        intent.putExtra("error_msg", errorMsg);
        intent.putExtra("retry_enabled", retryEnabled);
        startActivityForResult(intent, ERROR_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the error screen's answer: other screens' results under the same code are their own.
        if (requestCode == ERROR_REQUEST_CODE && data != null && data.hasExtra("retry"))
            onErrorAnswer(data.getBooleanExtra("retry", false));
    }

    /** The error screen's answer: retry loads this screen again, else it closes. */
    void onErrorAnswer(boolean retry) {
        if (retry)
            recreate();
        else
            finish();
    }

    /** Language tags come as "pt-BR", "pt_BR" or "en". */
    public void setLocale(String language) {
        // Null or empty keeps the current language.
        if (language == null || language.isEmpty())
            return;
        // forLanguageTag needs '-', so "pt_BR" becomes "pt-BR"; an ill-formed tag does not throw.
        Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
        Locale.setDefault(locale);
        // Both the activity's and the application's resources are updated, so strings loaded
        // through either follow the new language.
        for (Resources resources : new Resources[]{getResources(), getApplicationContext().getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /** The device's id, made once and kept. */
    public String checkUniqueID() {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        String uniqueID = preferences.getString(UNIQUE_ID, null);
        // Only a missing id makes a new one; apply writes later, but these preferences return the
        // new id at once.
        if (uniqueID == null) {
            uniqueID = UUID.randomUUID().toString();
            preferences.edit().putString(UNIQUE_ID, uniqueID).apply();
        }
        return uniqueID;
    }

    /** Context already has a getUser(), of another type. */
    public User getCurrentUser() {
        return EitvApplication.getInstance().getCurrentUser();
    }

    public Instance getInstance() {
        return EitvApplication.getInstance().getCurrentInstance();
    }

    /** The instance's body colour on the given layout, or the default background without one. */
    public void loadDefaultBackground(View layout) {
        // The default colour is set first; configureBodyBackground may replace it with the
        // instance's.
        layout.setBackgroundResource(R.color.default_background_color);
        ColorsManager.configureBodyBackground(layout, getInstance());
    }

    /**
     * Ends the session: signs the device out at the server when asked, logs out, clears the
     * cookies and forgets the user and the profiles.
     */
    public void logout(Activity activity, Context context, boolean signOutDevice) {
        if (signOutDevice)
            HttpRequester.deviceSignout(null, checkUniqueID());
        HttpRequester.logout(null);
        HttpRequester.cleanCookies();
        // The instance is kept; only the user and the profiles are forgotten.
        EitvApplication application = EitvApplication.getInstance();
        application.setCurrentUser(null);
        // This also resets HttpRequester's profile id to "".
        application.setProfile(null);
        application.setProfileList(null);
    }

    /** Forgets the instance picked on the app members screen, which is asked again at the next start. */
    public void clearAppMembersInstance() {
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().remove(APP_MEMBERS_DOMAIN).apply();
    }
}
