/*
 * Wraps a ProfileList's profiles in an ArrayObjectAdapter with a GridItemPresenter for display in
 * a grid. Building it also hides MainActivity's loading indicator. Every profile is added at once,
 * so nothing pages in later.
 */
package com.telraren.eitvplay.widgets;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.telraren.eitvcloudapi.model.ProfileList;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.presenters.GridItemPresenter;

public class ProfileListGrid implements GridItemPresenter.OnBindListener {

    private ArrayObjectAdapter adapter;
    private ProfileList profileList;
    private Instance instance;

    public ProfileListGrid(Context context, ProfileList profileList) {
        this.profileList = profileList;
        this.instance = EitvApplication.getInstance().getCurrentInstance();
        GridItemPresenter gridItemPresenter = new GridItemPresenter(context, this, instance);
        adapter = new ArrayObjectAdapter(gridItemPresenter);
        adapter.addAll(0, this.profileList.profiles);
        // Hidden here, as the profiles are in the adapter by this point.
        MainActivity.showLoading(false);
    }

    public ArrayObjectAdapter getAdapter() {
        return adapter;
    }

    /**
     * Required by the presenter's contract; since every profile is already loaded, a bind triggers
     * nothing.
     */
    @Override
    public void onBind(Object item) {

    }

}
