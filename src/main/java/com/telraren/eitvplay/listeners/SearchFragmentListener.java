/*
 * Callback reporting a clicked search result together with the Leanback row holding it.
 */
package com.telraren.eitvplay.listeners;

import androidx.leanback.widget.Row;

public interface SearchFragmentListener {
    void onSearchedItemClicked(Object item, Row row);
}
