/*
 * RecyclerView adapter base that holds two optional callbacks for its subclasses: one for item
 * focus and click, one for reaching the end of the list. Either can be replaced through the
 * setters after construction.
 */
package com.telraren.eitvplay.adapters;

import androidx.recyclerview.widget.RecyclerView;

public abstract class EitvBaseAdapter extends RecyclerView.Adapter {

    private OnItemSelectedListener selectedListener;
    private OnListReachBottomListener bottomListener;

    public EitvBaseAdapter(OnItemSelectedListener selectedListener, OnListReachBottomListener bottomListener) {
        this.selectedListener = selectedListener;
        this.bottomListener = bottomListener;
    }

    public OnListReachBottomListener getBottomListener() {
        return bottomListener;
    }

    public OnItemSelectedListener getSelectedListener() {
        return selectedListener;
    }

    public void setBottomListener(OnListReachBottomListener bottomListener) {
        this.bottomListener = bottomListener;
    }

    public void setSelectedListener(OnItemSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * onItemSelected is for focus and onItemClicked for clicks; in the adapters here the item
     * passed is the row view's tag.
     */
    public interface OnItemSelectedListener {
        void onItemClicked(Object item);
        void onItemSelected(Object item);
    }

    public interface OnListReachBottomListener {
        void onListReachBottom();
    }
}
