package com.telraren.eitvcloudapi.model.customfields;

import java.io.Serializable;

/**
 * The single value of a text_box or date_picker field.
 */
public class SimpleValueCustomField implements Serializable {
    /**
     * A String even for date_picker fields; no date parsing happens here.
     */
    public String field_value;
}
