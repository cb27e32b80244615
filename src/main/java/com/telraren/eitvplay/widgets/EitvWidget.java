/*
 * Contract for widgets that apply layout colors for a given Instance.
 */
package com.telraren.eitvplay.widgets;

import com.telraren.eitvcloudapi.model.instance.Instance;

public interface EitvWidget {
    public void configureLayoutColors(Instance instance);
}
