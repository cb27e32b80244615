package com.telraren.eitvcloudapi.model.customfields;

import java.util.LinkedHashMap;

/**
 * Custom fields keyed by field id, in the order the server sent them; built by
 * CustomFieldsDeserializer.
 */
public class CustomFieldsList {
    /**
     * LinkedHashMap keeps insertion order, so iterating gives the fields in the order the server
     * sent them.
     */
    public LinkedHashMap<String, CustomField> customFieldsList;
}
