/*
 * Screen shown when too many users are connected, offering two choices. The disconnect button
 * calls HttpRequester.logoutRevokeToken and then reports onDisconnectAllUsers, if a listener was
 * supplied through setEventListener. The cancel button closes the host activity. The player
 * interface methods are no-ops or return neutral values, as the fragment holds no playback.
 */
package com.telraren.eitvplay.player.players;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.player.players.interfaces.EitvDefaultPlayerInterface;
import com.telraren.eitvplay.player.players.interfaces.EitvPlayerEventListener;

public class TooMuchUsersFragment extends Fragment implements EitvDefaultPlayerInterface {

    /**
     * Stays null until setEventListener is called, and the disconnect click then skips the
     * notification.
     */
    private EitvPlayerEventListener eventListener;
    private View layout;
    private RelativeLayout main_layout;
    private AppCompatTextView status_text;
    private AppCompatButton action_button;
    private AppCompatButton cancel_button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        layout = inflater.inflate(R.layout.too_much_users_fragment,container,false);
        main_layout = layout.findViewById(R.id.main_layout);
        status_text = layout.findViewById(R.id.status_text);
        action_button = layout.findViewById(R.id.action_button);
        cancel_button = layout.findViewById(R.id.cancel_exit_all_devices);
        // Focus goes to the disconnect button so a D-pad user lands on it first, once it is shown.
        action_button.post(action_button::requestFocus);
        action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Token revocation runs first and happens even when no listener is set.
                HttpRequester.logoutRevokeToken(null);
                if(eventListener!=null) eventListener.onDisconnectAllUsers();
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling ends the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        return layout;
    }


    /**
     * The three notification callbacks do nothing on this screen.
     */
    @Override
    public void showProgressBar() {

    }

    @Override
    public void notifyTooManyUSers() {

    }

    @Override
    public void notifyDisconnectUser() {

    }

    /**
     * Player-state queries report no ads, zero position and duration, and no live stream.
     */
    @Override
    public boolean isPlayingAds() {
        return false;
    }

    @Override
    public long getCurrentTime() {
        return 0;
    }

    @Override
    public long getTotalTime() {
        return 0;
    }

    @Override
    public boolean isLiveStreamMedia() {
        return false;
    }

    public void setEventListener(EitvPlayerEventListener eventListener) {
        this.eventListener = eventListener;
    }
}
