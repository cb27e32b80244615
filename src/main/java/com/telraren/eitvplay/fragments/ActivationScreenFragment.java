/*
 * Runs the device activation screen. On create it posts an activation code request for this
 * device's hardware id and a QR code request. The code arrives in onResponse, which shows it,
 * starts a two-minute countdown that leaves the screen, and polls the activation check every five
 * seconds. A "true" status that carries a remember_token_cloud cookie stores the cookie, stops the
 * timers, fetches the instance and opens main. onResume separately checks whether the device is
 * already active. The fragment is the Callback for most requests, so its onResponse dispatches on
 * the type of the answer body.
 */
package com.telraren.eitvplay.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.ActivationCode;
import com.telraren.eitvcloudapi.model.DeviceStatus;
import com.telraren.eitvcloudapi.model.SignedLink;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.UserInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.listeners.UserActionListener;
import com.telraren.eitvplay.util.ColorsManager;
import com.telraren.eitvplay.util.EitvUtil;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivationScreenFragment  extends Fragment implements Callback {
    private TextView insert_code_at_txt;
    private TextView instance_url;
    private Button insert_code_cancel_btn;
    private ImageView activation_qr_code;
    private LinearLayout activation_layout;
    private String hardwareId;
    /**
     * Polling timer. It is created only inside the Handler post in showInsertCodeScreen and is
     * cleared by cancelInsertCode.
     */
    private Timer timer;
    /**
     * Screen timeout. While it is non-null, a new ActivationCode answer does not restart the
     * display or the polling.
     */
    private CountDownTimer activationCodeScreenTimer;
    private int ACTIVATION_TIMEOUT = 120000; //used for the amount of millis activation screen remain showing without interaction from the user
    private int POLLING_INTERVAL = 5000; // use for determine the interval for active status polling
    private Activity activity;
    private UserActionListener userActionListener;
    private UserInfo userInfo;
    View layout;
    private Instance instance;
    /**
     * Written only by the device status check in checkIsActivated.
     */
    private boolean status;

    /** For the system, which recreates the fragment after a configuration change: onAttach takes the host. */
    public ActivationScreenFragment(){
        this(null, null);
    }

    public ActivationScreenFragment(UserActionListener userActionListener, Activity activity){
        if(EitvApplication.getInstance().userLogged())
            userInfo = EitvApplication.getInstance().getCurrentUser().userInfo;

        this.activity = activity;
        this.userActionListener = userActionListener;
        this.instance = EitvApplication.getInstance().getCurrentInstance();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Recreated by the system, the fragment listens to the main screen that hosts it.
        if (userActionListener == null) {
            userActionListener = (UserActionListener) context;
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_activate_screen, container, false);

        insert_code_at_txt = layout.findViewById(R.id.insert_code_at_txt);
        activation_qr_code = layout.findViewById(R.id.activation_qr_code);

        activation_layout = layout.findViewById(R.id.activation_layout);

        instance_url = layout.findViewById(R.id.instance_url);
        insert_code_cancel_btn = layout.findViewById(R.id.insert_code_cancel_btn);

        // Must be read before generateActivationCode, which sends hardwareId with the code
        // request.
        hardwareId = userActionListener.verifyUniqueID();

        try {
            TextView header = layout.findViewById(R.id.activation_header);
            ColorsManager.configureTextViewColors(header);

            TextView activation_screen_step_1 = layout.findViewById(R.id.activation_screen_step_1);
            ColorsManager.configureTextViewColors(activation_screen_step_1);

            TextView activation_screen_step_2 = layout.findViewById(R.id.activation_screen_step_2);
            ColorsManager.configureTextViewColors(activation_screen_step_2);

            TextView activation_screen_step_3 = layout.findViewById(R.id.activation_screen_step_3);
            ColorsManager.configureTextViewColors(activation_screen_step_3);

            TextView activation_screen_step_final = layout.findViewById(R.id.activation_screen_final_step);
            ColorsManager.configureTextViewColors(activation_screen_step_final);

            View activation_line_view = layout.findViewById(R.id.activation_vertical_line);
            ColorsManager.configureLineViewBackground(activation_line_view);

            ColorsManager.configureTextButtonColors(insert_code_cancel_btn);

            ColorsManager.configureActionTextViewColors(insert_code_at_txt);

            ColorsManager.configureActionTextViewColors(instance_url);

        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Both requests answer to onResponse here: the ActivationCode branch shows the code, and
        // the SignedLink branch shows the QR image.
        generateActivationCode();
        HttpRequester.requestQrCode(this);

        // Uses the instance captured in the constructor, with its domain filled into the
        // activate_message format string.
        instance_url.setText(String.format(getResources().getString(R.string.activate_message), instance.instanceInfo.domain));

        insert_code_cancel_btn.setOnClickListener(view -> cancelInsertCode(true));

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts focus on cancel so the back/select keys work without any touch input.
        insert_code_cancel_btn.requestFocus();

        // Runs on every resume, not only the first, so returning to the screen rechecks
        // activation.
        checkIsActivated();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ActivationScreen", "onDestroy");
        // Stops both timers without going back, so no poll or timeout fires after destruction.
        cancelInsertCode(false);
    }

    private void cancelInsertCode(boolean goBack){
        // The countdown is cancelled too when the Handler post has not created the polling timer
        // yet; that post then starts no polling.
        if(timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (activationCodeScreenTimer != null) {
            activationCodeScreenTimer.cancel();
            activationCodeScreenTimer = null;
        }

        if(goBack)
            if(activity != null) activity.onBackPressed();
    }

    private void showInsertCodeScreen(final String key){
        // Only the first code shown gets a countdown. With 120000 ms and ticks of 1000 ms,
        // onFinish runs about two minutes later and leaves the screen.
        if(activationCodeScreenTimer == null) {
            activationCodeScreenTimer = new CountDownTimer(ACTIVATION_TIMEOUT, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    cancelInsertCode(true);
                }
            }.start();

            // The view update and timer creation are posted to the current thread's looper, so
            // they run after this call returns.
            new Handler().post(() -> {
                insert_code_at_txt.setText(key);
                insert_code_at_txt.setVisibility(View.VISIBLE);
                Animation fadein = AnimationUtils.loadAnimation(getContext(),R.anim.fadein);
                insert_code_at_txt.setAnimation(fadein);

                if (timer == null && activationCodeScreenTimer != null) {
                    timer = new Timer();
                    // First check after 3 s, then every POLLING_INTERVAL ms on the Timer's
                    // background thread, so activationCodeCheck is called off the UI thread.
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            HttpRequester.activationCodeCheck(ActivationScreenFragment.this, key);
                        }
                    }, 3000, POLLING_INTERVAL);
                }
            });
        }
    }

    private void checkIsActivated(){
        // Loading stays shown until one of the branches below hides it or the Instance answer
        // reaches onResponse.
        MainActivity.showLoading(true);
        HttpRequester.cleanCookies();
        if(HttpRequester.haveCookies()) {
            HttpRequester.deviceStatus(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // Any other body, such as a failed call's, is handled like a failure: the user
                    // is logged out.
                    if (response.body() instanceof DeviceStatus) {
                        DeviceStatus deviceStatus = (DeviceStatus) response.body();
                        status = deviceStatus.status;
                        // An active device gets its instance through onResponse below, which opens
                        // main.
                        if (status) {
                            HttpRequester.requestInstanceInfo(ActivationScreenFragment.this);
                        }else{
                            userActionListener.doLogout(false);
                            // After logging out, the check runs again from the start.
                            checkIsActivated();
                        }
                    }else{
                        MainActivity.showLoading(false);
                        userActionListener.doLogout(false);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    MainActivity.showLoading(false);
                    userActionListener.doLogout(false);
                }
            }, hardwareId);
        }else{
            MainActivity.showLoading(false);
        }
    }

    /**
     * Sends the hardware id with a fixed server id. The ActivationCode answer is shown by
     * onResponse, which also hides the loading started here.
     */
    private void generateActivationCode(){
        MainActivity.showLoading(true);
        String serverUniqueId = String.valueOf(120049);
        HttpRequester.postActivationCode(this, hardwareId, serverUniqueId);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // An answer that comes after the section was left finds no screen to show it on.
        if (!isAdded())
            return;
        // These type checks are independent ifs, so exactly one body type does work, and control
        // then reaches the final showLoading(false) unless the status branch returns early.
        if (response.body() instanceof ActivationCode) {
            ActivationCode activationCode = (ActivationCode) response.body();
            showInsertCodeScreen(activationCode.key);
        }
        // The device status check found this device active: main opens with the instance.
        if (response.body() instanceof Instance) {
            instance = (Instance) response.body();
            EitvApplication.getInstance().setCurrentInstance(instance);
            EitvApplication.getInstance().setCategoryInfoList(null);
            goToMain();
        }
        // The status is compared as the string "true", so any other value or a non-status body
        // skips the cookie handling.
        if (response.body() instanceof DefaultStatusResponse && ((DefaultStatusResponse) response.body()).status.equals("true") ){
                // Only the first Set-Cookie header containing remember_token_cloud is stored.
                // Without one, haveCookies decides whether the flow goes on.
                for (String value : response.headers().values("Set-Cookie")) {
                    if(value.contains("remember_token_cloud")){
                        HttpRequester.setCookiesActionScreen(value);
                        break;
                    }
                }

                // Without a cookie the branch falls through, and loading is hidden at the end as
                // for other answers.
                if(HttpRequester.haveCookies()){
                    MainActivity.showLoading(true);
                    // Stops polling and the timeout once activation is confirmed, so no further
                    // checks run and the screen does not go back on its own.
                    cancelInsertCode(false);
                    HttpRequester.requestInstanceInfo(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            // A non-successful or non-Instance answer leaves the current instance
                            // in EitvApplication unchanged.
                            if (response.isSuccessful()) {
                                if(response.body() instanceof Instance){
                                    instance = (Instance) response.body();
                                    EitvApplication.getInstance().setCurrentInstance(instance);
                                    //TODO verificar se o categorylist precisa ser obtido.
                                    EitvApplication.getInstance().setCategoryInfoList(null);
                                }
                            }
                            // The session is stored: a failed refresh leaves the instance already held.
                            goToMain();
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            Log.d("ActivationScreen", "onFailure");
                            t.printStackTrace();
                            // As above, unless the section was left meanwhile.
                            if (isAdded())
                                goToMain();
                        }
                    });
                    // Returns early so loading stays shown until goToMain.
                    return;
                }
        }
        // This is the answer to requestQrCode: the signed URL is loaded into the QR image with a
        // fade-in.
        if (response.body() instanceof SignedLink) {
            SignedLink signedLink = (SignedLink) response.body();

            EitvUtil.loadImageWithTransparentPlaceholder(getContext(), signedLink.url, activation_qr_code);
            Animation fadein = AnimationUtils.loadAnimation(getContext(),R.anim.fadein);
            activation_qr_code.setAnimation(fadein);
        }

        // Hides loading after the code, QR or instance answers, and after a status without the
        // session cookie.
        MainActivity.showLoading(false);
    }

    public void goToMain(){
        // Without a stored cookie nothing happens, and the activation screen stays.
        if (HttpRequester.haveCookies()) {
            Intent mainActivityIntent = new Intent(getActivity(), MainActivity.class);
            // Starts main with the task cleared (which needs a new task), so back does not return
            // to this activation screen.
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tells MainActivity to enable its device timer when it starts from activation.
            mainActivityIntent.putExtra("enableDeviceTimer", true);
            startActivity(mainActivityIntent);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Failures of requests answered here are only logged, and the screen and loading state are
        // left as they are.
        t.printStackTrace();
    }
}
