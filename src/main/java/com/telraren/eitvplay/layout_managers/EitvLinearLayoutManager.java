package com.telraren.eitvplay.layout_managers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Keeps D-pad focus inside the list: focus never leaves past the first item going up or past the
 * last going down.
 */
public class EitvLinearLayoutManager extends LinearLayoutManager {


    public EitvLinearLayoutManager(Context context){
        super(context);
    }

    public EitvLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Only this constructor turns off auto-measure; the other two keep the LinearLayoutManager
        // default.
        setAutoMeasureEnabled(false);
    }

    public EitvLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Evento para detectar que se hace scroll con el botón down cuando esta focado el último
     * item o scroll con el boton up cuando esta focado el primero
     */
    @Override
    public View onInterceptFocusSearch(View focused, int focusDirection) {
        try {
            // getPosition throws when focused is not a child of this layout, and the catch below
            // then keeps focus where it is.
            int item_position = getPosition(focused);
            int item_position_last = getItemCount() - 1;
            // With a single item, position 0 is both first and last, so both up and down are
            // blocked.
            if(item_position==0&&focusDirection==View.FOCUS_UP) return focused;
            if(item_position==item_position_last&&focusDirection==View.FOCUS_DOWN) return focused;
        }catch (Exception e){
            return focused;
        }
        // Every other move, including left and right, goes through the normal search.
        return super.onInterceptFocusSearch(focused,focusDirection);
    }
}
