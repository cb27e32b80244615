/*
 * Placeholder home screen with a login prompt that is hidden once a user is logged in. Login state
 * and the instance are read once in the constructor, so a later login only shows up in a newly
 * built fragment. onCreateView inflates the layout and applies colors. It forwards login button
 * clicks to the UserActionListener and removes the not-logged panel when user info exists.
 * onResume then gives the button focus only when no user was found.
 */
package com.telraren.eitvplay.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.UserInfo;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.listeners.UserActionListener;
import com.telraren.eitvplay.util.ColorsManager;

public class EmptyHomeFragment extends Fragment {

    private LinearLayout empty_home_user_not_logged;
    private AppCompatButton empty_home_login_button;
    View layout;
    private UserActionListener listener;
    private UserInfo userInfo;
    private Instance instance;

    public EmptyHomeFragment(UserActionListener listener) {
        if (EitvApplication.getInstance().userLogged()) {
            // userInfo stays null when nobody is logged in, and onCreateView and onResume branch
            // on that.
            userInfo = EitvApplication.getInstance().getCurrentUser().userInfo;
        }
        this.listener = listener;
        this.instance = EitvApplication.getInstance().getCurrentInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.fragment_empty_home, container, false);
        empty_home_user_not_logged = layout.findViewById(R.id.empty_home_user_not_logged);
        empty_home_login_button = layout.findViewById(R.id.empty_home_login_button);

        // Color setup failures are caught and logged so the click listener and visibility below
        // are still applied.
        try{
            ColorsManager.configureTextButtonColors(empty_home_login_button);
            TextView textView = layout.findViewById(R.id.empty_home_logged_text);
            ColorsManager.configureTextViewColors(textView);
            textView = layout.findViewById(R.id.empty_home_not_logged_text);
            ColorsManager.configureTextViewColors(textView);
            textView = layout.findViewById(R.id.empty_home_do_login_text);
            ColorsManager.configureTextViewColors(textView);
        }catch (Exception e){
            e.printStackTrace();
        }

        empty_home_login_button.setOnClickListener(view -> {
            // With no listener the click does nothing.
            if (listener != null) {
                listener.goToLogin();
            }
        });

        if (userInfo != null) {
            empty_home_user_not_logged.setVisibility(View.GONE);
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userInfo == null) {
            // Focus goes to the login button only for anonymous users, the same check that kept
            // the not-logged panel visible.
            empty_home_login_button.requestFocus();
        }
    }
}
