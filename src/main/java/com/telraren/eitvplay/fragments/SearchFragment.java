/*
 * Search screen in which a CustomKeyboard types into an EditText whose changes drive the search.
 * Once the text is 3 or more characters and differs from the last query, a search request is sent.
 * Non-empty results go to the child SearchResultFragment, and empty ones show a no-result message.
 * Clearing the text clears the results and forgets the query. Clicks on results are passed to the
 * listener given to the constructor.
 */
package com.telraren.eitvplay.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.telraren.eitvcloudapi.model.Search;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.R;
import com.telraren.eitvplay.activities.MainActivity;
import com.telraren.eitvplay.listeners.SearchFragmentListener;
import com.telraren.eitvplay.util.ColorsManager;
import com.telraren.eitvplay.util.CustomKeyboard;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends Fragment implements Callback, TextWatcher {

    private EditText search_text;
    private LinearLayout search_result_container;
    private TextView search_no_result;
    View layout;
    private CustomKeyboard keyboard;
    private SearchResultFragment searchResultFragment;
    private SearchFragmentListener listener;
    /**
     * The last search call. It is cancelled if the fragment is destroyed while the call is
     * pending.
     */
    private Call currentHttpCall;
    private Instance instance;
    /**
     * The last searched text, used to skip repeat searches and passed to the result rows. It is
     * null after the text is cleared.
     */
    private String query;

    public SearchFragment(SearchFragmentListener listener, Instance instance) {
        this.listener = listener;
        this.instance = instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_search, container, false);

        search_text = layout.findViewById(R.id.search_edit_text);
        search_result_container = layout.findViewById(R.id.search_result_fragment_container);
        search_no_result = layout.findViewById(R.id.search_no_result);
        keyboard = layout.findViewById(R.id.keyboard);
        
        search_text.addTextChangedListener(this);

        // The keyboard writes through the EditText's input connection, so its keys fire this
        // fragment's text watcher.
        InputConnection ic = search_text.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic,getActivity());

        ColorsManager.configureSearchEditTextColors(search_text);
        ColorsManager.configureTextViewColors(search_no_result);
        EitvApplication.CrashlyticsLog("SearchFragment", "onCreate");
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // The result fragment is created here and placed into the result container, sharing this
        // screen's instance.
        searchResultFragment = new SearchResultFragment(instance);

        searchResultFragment.setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if(listener != null)
                    listener.onSearchedItemClicked(item, row);
            }
        });

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.search_result_fragment_container, searchResultFragment)
                .commit();

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus goes to the on-screen keyboard on every resume.
        keyboard.requestFocus();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Example: at "ab" nothing happens, at "abc" a search is sent, and deleting back to "ab"
        // keeps the "abc" results. Only empty text clears them.
        if (s.length() >= 3) {
            if (query != null && query.equals(s.toString()))
                return;

            // Once any search has been sent, earlier requests are cancelled before the new one.
            if (currentHttpCall != null)
                HttpRequester.cancelAllRequests();

            MainActivity.showLoading(true);
            // The query is stored before the request, so onResponse passes the text that was
            // searched.
            query = s.toString();
            onSearch(query);
        } else if (s.length() == 0 && searchResultFragment != null) {
            // Passing a null search makes the result fragment clear all rows. The query is
            // forgotten, so typing the same text again searches anew.
            searchResultFragment.showSearchResult(null, null);
            query = null;
            HttpRequester.cancelAllRequests();
            MainActivity.showLoading(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void onSearch(String query) {
        // Always asks for page 1. Later pages are fetched by the result rows.
        currentHttpCall = HttpRequester.search(this, query, 1, false);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            if (response.body() instanceof Search) {
                Search search = (Search) response.body();
                // Results are shown when either medias or channels has content. Otherwise the
                // container is hidden and the no-result text is shown.
                if (search.medias != null && search.medias.size() > 0 ||
                        search.channels != null && search.channels.size() > 0) {
                    if (searchResultFragment != null) {
                        searchResultFragment.showSearchResult(search, query);
                        search_result_container.setVisibility(View.VISIBLE);
                        search_no_result.setVisibility(View.GONE);
                    }
                } else {
                    search_result_container.setVisibility(View.GONE);
                    search_no_result.setVisibility(View.VISIBLE);
                }
            }
        }
        MainActivity.showLoading(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(currentHttpCall != null){
            currentHttpCall.cancel();
            currentHttpCall = null;
        }
        EitvApplication.CrashlyticsLog("SearchFragment", "onDestroy");
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        t.printStackTrace();
        // A cancelled call was replaced by a newer search that still owns the loading indicator,
        // or its text was cleared, which hid the indicator, so it is not hidden here.
        if (!call.isCanceled()) {
            MainActivity.showLoading(false);
        }
    }
}
