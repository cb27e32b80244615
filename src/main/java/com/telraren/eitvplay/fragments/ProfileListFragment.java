/*
 * Shows a six-column grid of profiles and records the one the user picks. The application's cached
 * profile list is used when present. Otherwise it is requested, and the response is cached and
 * shown. Picking the current profile just goes back. A PIN-protected profile first opens a PIN
 * dialog, and the profile is applied in onPinUnlocked. Any other profile is applied at once and
 * profileListener is notified.
 */
package com.telraren.eitvplay.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.telraren.eitvcloudapi.model.Profile;
import com.telraren.eitvcloudapi.model.ProfileList;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.listeners.ProfileListener;
import com.telraren.eitvplay.util.DefaultDialog;
import com.telraren.eitvplay.util.ParentalControlListener;
import com.telraren.eitvplay.widgets.CustomTitleView;
import com.telraren.eitvplay.widgets.CustomVerticalGridPresenter;
import com.telraren.eitvplay.widgets.ProfileListGrid;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileListFragment extends EitvVerticalBrowseFragment implements Callback, OnItemViewClickedListener,
        ParentalControlListener {

    /**
     * Null until showProfiles has built the grid, which keeps the title hidden on selection before
     * that.
     */
    private ArrayObjectAdapter gridAdapter;
    private ProfileList profileList;
    private Instance instance;
    View layout;
    private ProfileListener profileListener;
    /**
     * The last clicked profile, kept so that onPinUnlocked can apply it after the PIN dialog.
     */
    private Profile profile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = EitvApplication.getInstance().getCurrentInstance();
        profileList = EitvApplication.getInstance().getProfileList();
        initialSetup();
        setOnItemViewClickedListener(this);
        MainActivity.showLoading(true);
        // A cached list is shown at once. Otherwise the request's onResponse or onFailure hides
        // the loading indicator.
        if (profileList != null)
            showProfiles();
        else
            HttpRequester.requestProfiles(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initialSetup() {
        CustomVerticalGridPresenter gridPresenter = new CustomVerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_SMALL, CustomVerticalGridPresenter.TYPE_PROFILE);
        gridPresenter.setShadowEnabled(false);
        gridPresenter.setNumberOfColumns(6);
        setGridPresenter(gridPresenter);
        // A static field, so every screen using CustomTitleView sees it as set from here on.
        CustomTitleView.displayOnCenter = true;
        setTitle(getString(R.string.who_is_watching));
        // Shows the title whenever a grid item is selected once the grid exists.
        gridPresenter.setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            if (gridAdapter != null)
                showTitle(true);
        });
    }

    private void showProfiles() {
        if (profileList != null) {
            ProfileListGrid profileListGrid = new ProfileListGrid(getActivity(), profileList);
            gridAdapter = profileListGrid.getAdapter();
            setAdapter(gridAdapter);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Only a successful ProfileList body changes the grid, but the loading indicator is hidden
        // in every case.
        if (response.isSuccessful()) {
            if (response.body() instanceof ProfileList) {
                profileList = (ProfileList) response.body();
                EitvApplication.getInstance().setProfileList(profileList);
                showProfiles();
            }
        }
        MainActivity.showLoading(false);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        t.printStackTrace();
        MainActivity.showLoading(false);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if(item instanceof Profile) {
            profile = (Profile) item;
            // Profiles are compared by id. Choosing the current one changes nothing and leaves the
            // screen.
            if(EitvApplication.getInstance().getProfile() != null && EitvApplication.getInstance().getProfile().id.equals(profile.id)){
                if(getActivity() != null) {
                    getActivity().onBackPressed();
                }
                return;
            }
            // For a PIN-protected profile, nothing is applied until the dialog calls
            // onPinUnlocked. Cancelling leaves the current profile as it was.
            if(profile.pin_active) {
                DefaultDialog.showProfilePinConfirmationDialog(getContext(), this, profile.id);
            }else{
                EitvApplication.getInstance().setProfile(profile);
                if(profileListener != null) {
                    profileListener.onProfileSelected();
                }
            }
        }
    }

    @Override
    public void onPinUnlocked() {
        EitvApplication.getInstance().setProfile(profile);
        if(profileListener != null) {
            profileListener.onProfileSelected();
        }
    }

    @Override
    public void onCancelButtonClicked() {

    }

    public void setProfileListener(ProfileListener profileListener) {
        this.profileListener = profileListener;
    }
}
