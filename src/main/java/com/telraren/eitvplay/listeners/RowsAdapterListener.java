/*
 * Single callback asking the implementer to remove a given Leanback list row.
 */
package com.telraren.eitvplay.listeners;

import androidx.leanback.widget.ListRow;

public interface RowsAdapterListener {
    void removeRow(ListRow listRow);
}
