/*
 * Mutable custom-field definition built through its constructor and setters. The constructor sets
 * the scalar attributes and starts with empty label and option collections, which addFieldName and
 * addFieldValues then fill. Labels are keyed by language, and options are kept as string maps in
 * the order they are added. Equality and hashing rest on id alone, so instances that share an id
 * collapse in sets and map keys even when their other attributes differ. The type constants repeat
 * the field_type strings used by CustomField.
 */
package com.telraren.eitvcloudapi.model.customfields;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralCustomField {

    public static final String TYPE_TEXT_BOX        = "text_box";
    public static final String TYPE_DATE_PICKER     = "date_picker";
    public static final String TYPE_CHECK_BOX       = "check_box";
    public static final String TYPE_COMBO_BOX       = "combo_box";
    public static final String TYPE_RADIO_BUTTON    = "radio_button";

    private String id;
    private String name;
    /**
     * LinkedHashMap keeps labels in insertion order; adding the same language twice replaces the
     * earlier label.
     */
    private Map<String, String> field_name;
    private String type;
    private List <Map <String, String>> field_values;
    private boolean required;
    private String model_name;
    private String parent_id;

    public GeneralCustomField(String id, String name, String type, boolean required, String model_name, String parent_id) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.required = required;
        this.model_name = model_name;
        this.parent_id = parent_id;

        field_name = new LinkedHashMap<>();
        field_values = new ArrayList<>();
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this field.
     */
    public List<Map <String, String>> getFieldValues() {
        return field_values;
    }

    /**
     * Returns null when no label was added for the language.
     */
    public String getFieldName(String language) {
        return field_name.get(language);
    }

    public String getId() {
        return id;
    }

    public String getModelName() {
        return model_name;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parent_id;
    }

    public String getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModelName(String model_name) {
        this.model_name = model_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void addFieldName(String language, String fieldName) {
        field_name.put(language, fieldName);
    }

    public void addFieldValues(Map <String, String> map) {
        field_values.add(map);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        GeneralCustomField that = (GeneralCustomField) obj;
        // Only id is compared; a null id here throws NullPointerException, as it does in hashCode.
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // Debug string listing every attribute, with both collections shown through their own
        // toString output.
        return "GeneralCustomField{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", field_name=" + field_name +
                ", type='" + type + '\'' +
                ", field_values=" + field_values +
                ", required=" + required +
                ", model_name='" + model_name + '\'' +
                ", parent_id='" + parent_id + '\'' +
                '}';
    }
}
