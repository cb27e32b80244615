/*
 * Shows a settings-style screen with the signed-in user's email, name, avatar and profile, the
 * selected language, the app version, the device model and the instance's local time, plus buttons
 * whose clicks go to a UserActionListener. The user is taken from the application at construction.
 * When none is cached but cookies exist, the user comes instead from an asynchronous request whose
 * callback is this fragment. buildUI fills the texts and wires most click handlers, and it needs
 * the views found in onCreateView, so it must run after that. Colors from ColorsManager are
 * applied before any content is set.
 */
package com.telraren.eitvplay.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.Profile;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.UserInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.listeners.UserActionListener;
import com.telraren.eitvplay.util.ColorsManager;
import com.telraren.eitvplay.util.EitvUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as an untyped Retrofit Callback for the user request, so onResponse checks the body's type
 * itself.
 */
public class SystemFragment extends Fragment implements Callback{

    /**
     * Null means no user yet; it is set in the constructor when the application reports a login,
     * or in onResponse from the fetched user.
     */
    private UserInfo userInfo = null;
    /**
     * Root view inflated in onCreateView; setLanguageInfo searches it for the language labels, so
     * it is null before that.
     */
    View layout;
    private TextView user_email, user_name, app_version, device_model, date_and_hour, user_profile_text;
    private ImageView user_thumb;
    private LinearLayout user_logged_layout, user_not_logged_layout, user_profile_layout;
    private AppCompatButton exit_button, logout_button, login_button, switch_profile_button, back_to_portal_button;

    /**
     * May be null until onAttach runs, which is why every click handler checks it before calling.
     */
    private UserActionListener listener;
    /**
     * Supplies the language of a logged-out session, the time-zone offset for the clock and the
     * body font color for the language check mark.
     */
    private Instance instance;


    /** For the system, which recreates the fragment after a configuration change: onAttach takes the host. */
    public SystemFragment()
    {
        this(null, EitvApplication.getInstance().getCurrentInstance());
    }

    /**
     * Snapshots the current user at construction; if none is logged in, onCreateView decides later
     * whether to fetch one.
     */
    public SystemFragment(UserActionListener listener, Instance instance)
    {
        if(EitvApplication.getInstance().userLogged()){
            userInfo = EitvApplication.getInstance().getCurrentUser().userInfo;
        }
        this.listener = listener;
        this.instance = instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Recreated by the system, the fragment listens to the main screen that hosts it.
        if (listener == null)
            listener = (UserActionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_system, container, false);

        user_email = layout.findViewById(R.id.system_info_user_email_text);
        user_name = layout.findViewById(R.id.system_info_user_name_text);
        user_profile_text = layout.findViewById(R.id.system_info_user_profile_text);
        user_profile_layout = layout.findViewById(R.id.system_info_user_profile_layout);
        user_thumb = layout.findViewById(R.id.system_info_user_thumb);
        user_logged_layout = layout.findViewById(R.id.system_info_user_logged);
        user_not_logged_layout = layout.findViewById(R.id.system_info_user_not_logged);

        exit_button = layout.findViewById(R.id.system_info_exit_button);
        logout_button = layout.findViewById(R.id.system_info_user_name_logout_button);
        login_button = layout.findViewById(R.id.system_info_login_button);
        switch_profile_button = layout.findViewById(R.id.system_info_user_name_switch_profile_button);
        back_to_portal_button = layout.findViewById(R.id.system_info_back_to_portal_button);
        app_version = layout.findViewById(R.id.system_info_device_data_version_text);
        device_model = layout.findViewById(R.id.system_info_device_data_model_text);
        date_and_hour = layout.findViewById(R.id.system_info_device_data_current_time_text);

        // A failure while coloring these static labels is only logged, so the screen is still
        // built, just with default colors.
        try {
            ColorsManager.configureTextViewColors(layout.findViewById(R.id.system_info_user));

            ColorsManager.configureTextViewColors(layout.findViewById(R.id.system_info_not_logged_text));
            ColorsManager.configureTextViewColors(layout.findViewById(R.id.system_info_user_name_title));
            ColorsManager.configureTextViewColors(layout.findViewById(R.id.system_info_user_profile_title));
            ColorsManager.configureTextViewColors(layout.findViewById(R.id.system_info_user_email_title));
            ColorsManager.configureTextViewColors(layout.findViewById(R.id.system_info_language));
            ColorsManager.configureTextViewColors(layout.findViewById(R.id.system_info_language_pt));
            ColorsManager.configureTextViewColors(layout.findViewById(R.id.system_info_language_es));
            ColorsManager.configureTextViewColors(layout.findViewById(R.id.system_info_language_en));
            ColorsManager.configureTextViewColors(layout.findViewById(R.id.system_info_language_de));
            ColorsManager.configureTextViewColors(layout.findViewById(R.id.system_info_device_data));
            ColorsManager.configureTextViewColors(layout.findViewById(R.id.system_info_device_data_version));
            ColorsManager.configureTextViewColors(layout.findViewById(R.id.system_info_device_data_model));
            ColorsManager.configureTextViewColors(layout.findViewById(R.id.system_info_device_data_current_time));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Relies on the button and value fields assigned above; it runs outside the try, so an
        // exception here leaves onCreateView.
        configureLayoutColors();

        // Three paths: a cached user builds at once, stored cookies trigger an async user request
        // whose response builds the UI later (the logged-out UI when it brings no user), and
        // otherwise the logged-out UI is built.
        if(userInfo != null){
            buildUI(true);
        }else{
            if (HttpRequester.haveCookies()) {
                HttpRequester.requestUser(this);
            } else {
                buildUI(false);
            }
        }

        return layout;
    }

    /**
     * Builds either the logged-in or the logged-out screen. The logged-in case needs userInfo to
     * be non-null, and both cases read instance for the clock. Device data and the exit action are
     * set in either case. It can also run later from onResponse, after the view already exists,
     * because the request is only sent from onCreateView.
     */
    public void buildUI(boolean logged){
        if(logged){
            user_email.setText(userInfo.email);


            user_name.setText(userInfo.name);
            String thumb = userInfo.thumb_url;

            // The profile row and switch button keep their inflated state unless profiles are
            // enabled on the application's current instance (not the instance field) and a profile
            // id is set. When both hold, the profile avatar replaces the account thumbnail.
            if(EitvApplication.getInstance().getCurrentInstance().instanceInfo.user_profiles && !HttpRequester.USER_PROFILE_ID.isEmpty()){
                Profile profile = EitvApplication.getInstance().getProfile();

                thumb = profile.avatar;

                user_profile_text.setText(profile.name);
                user_profile_layout.setVisibility(View.VISIBLE);


                switch_profile_button.setOnClickListener(view -> {
                    if(this.listener != null){
                        this.listener.showProfileList();
                    }
                });
                switch_profile_button.setVisibility(View.VISIBLE);

            }

            // Loads the account thumbnail, or the profile avatar when a profile applies.
            EitvUtil.loadImage(getContext(), thumb, user_thumb);

            setLanguageInfo(userInfo.language);

            logout_button.setOnClickListener(view -> {
                if(this.listener != null){
                    this.listener.logoutConfirm();
                }
            });
        }else{
            // Without a user, the language shown is the instance's default.
            setLanguageInfo(instance.instanceInfo.language);

            login_button.setOnClickListener(view -> {
                if(this.listener != null){
                    this.listener.goToLogin();
                }
            });

            // This is the only branch that hides the logged layout; onResume reads this visibility
            // to choose where focus goes.
            user_logged_layout.setVisibility(View.GONE);
            user_not_logged_layout.setVisibility(View.VISIBLE);
        }

        // Offset is given in seconds
        TimeZone tmz = TimeZone.getTimeZone("UTC");
        // Worked example: an offset of -10800 becomes -10800000 ms, so an instant at 15:00 UTC is
        // shown as 12:00.
        tmz.setRawOffset(instance.instanceInfo.time_zone_utc_offset * 1000);

        // The calendar only supplies the current instant; the formatter's zone alone decides the
        // displayed date and hour.
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        df.setTimeZone(tmz);
        String dateAndHour = df.format(cal.getTime());
        app_version.setText(String.valueOf(120049));
        // Produces text such as "AndroidTV (SDK 30) - brand model".
        String model = "AndroidTV (SDK " + Build.VERSION.SDK_INT + ") - " + Build.BRAND + " " + Build.MODEL;
        device_model.setText(model);
        date_and_hour.setText(dateAndHour);

        exit_button.setOnClickListener(view -> {
            if(this.listener != null){
                this.listener.exitApplication();
            }
        });
    }

    private void logout(View view) {
        if(listener != null){
            listener.doLogout(true);
        }
    }

    /**
     * Marks the active language by giving its label a check icon, bold text and full opacity.
     * Codes other than pt, es, en and de mark nothing. It searches layout, so it must run after
     * onCreateView.
     */
    public void setLanguageInfo(String language) {
        TextView languageText = null;

        switch (language){
            case "pt":
                languageText = layout.findViewById(R.id.system_info_language_pt);
                break;
            case "es":
                languageText = layout.findViewById(R.id.system_info_language_es);
                break;
            case "en":
                languageText = layout.findViewById(R.id.system_info_language_en);
                break;
            case "de":
                languageText = layout.findViewById(R.id.system_info_language_de);
                break;
        }

        if (languageText != null) {
            languageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_icon, 0, 0, 0);
            languageText.setCompoundDrawablePadding(5);

            languageText.setTypeface(null, Typeface.BOLD);
            languageText.setAlpha(1);
            // The check icon is tinted with the instance's body font color, parsed from a color
            // string, or with the app's default text color when no instance is set.
            int color = instance != null ? Color.parseColor(instance.instanceInfo.color_body_font) :  getResources().getColor(R.color.general_text_color);

            setTextViewDrawableColor(languageText, color);
        }
    }


    @Override
    public void onResume(){
        super.onResume();

        // Focus goes to login only when the logged-out layout is visible; otherwise it goes to
        // logout, including while a user request is still pending.
        if(user_not_logged_layout.getVisibility() == View.VISIBLE){
            login_button.requestFocus();
        }else{
            logout_button.requestFocus();
        }
    }

    /**
     * Receives the user request sent from onCreateView.
     */
    @Override
    public void onResponse(Call call, Response response) {
        // Any other body type, or an unsuccessful response, builds the logged-out UI.
        if(response.isSuccessful() && response.body() instanceof com.telraren.eitvcloudapi.model.user.User){
            // Replaces the cached user before building, so buildUI(true) reads the fetched data.
            userInfo = ((com.telraren.eitvcloudapi.model.user.User) response.body()).userInfo;

            buildUI(true);
        } else {
            buildUI(false);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        t.printStackTrace();
        buildUI(false);
    }


    /**
     * SRC_IN keeps each drawable's shape but replaces its colors with the given one; only the
     * non-null left, top, right and bottom slots are tinted.
     */
    private void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public void configureLayoutColors() {
        ColorsManager.configureTextButtonColors(exit_button);
        ColorsManager.configureTextButtonColors(logout_button);
        ColorsManager.configureTextButtonColors(back_to_portal_button);
        ColorsManager.configureTextButtonColors(login_button);
        ColorsManager.configureTextButtonColors(switch_profile_button);

        ColorsManager.configureTextViewColors(app_version);
        ColorsManager.configureTextViewColors(device_model);
        ColorsManager.configureTextViewColors(date_and_hour);
        ColorsManager.configureTextViewColors(user_email);
        ColorsManager.configureTextViewColors(user_name);
        ColorsManager.configureTextViewColors(user_profile_text);

    }

}
