/*
 * Renders stored custom-field values as read-only text lines. For each Property it looks up the
 * field definition in a CustomFieldsList by custom_field_id, builds "label: value" text and
 * appends a TextView to the given LinearLayout. Labels and option texts are localized through
 * getFieldNameByLanguage and getFieldValueByLanguage, which know en, es and pt. The value is
 * formatted by field_type: text as is, dates reordered, and choice fields resolved from 1-based
 * indices into multi_values_list. Fields that are hidden, empty or fail to parse produce no line.
 */
package com.telraren.eitvcloudapi.model.customfields;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraren.eitvcloudapi.model.MultiLanguageText;
import com.telraren.eitvcloudapi.model.Property;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class CustomField implements Serializable{

    /**
     * These are the field_type strings the render switch recognizes; any other type yields no
     * line.
     */
    public static final String TEXT_BOX    = "text_box";
    public static final String DATE_PICKER = "date_picker";
    public static final String COMBO_BOX   = "combo_box";
    public static final String RADIO_BUTTON= "radio_button";
    public static final String CHECK_BOX   = "check_box";

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("field_name")
    public MultiLanguageText field_name;
    @SerializedName("field_type")
    public String field_type;
    @SerializedName("model_name")
    public String model_name;
    @SerializedName("required")
    public boolean required;
    @SerializedName("display")
    public boolean display;
    @SerializedName("parent_id")
    public String parent_id;
    /**
     * Options for choice fields, indexed from 1 by stored values: a value of "1" selects element
     * 0.
     */
    public List<MultiValueCustomField> multi_values_list;
    public SimpleValueCustomField simple_value;
    public String userInputValue;


    public static void buildCustomFields(Context context , List<Property> properties, CustomFieldsList customFieldsList, LinearLayout layout, String language, int textColor){

        // A NullPointerException anywhere below, such as from a null customFieldsList or a null
        // field_type reaching the switch, ends the whole call; views added before it stay in the
        // layout.
        try {
            if(properties == null || properties.isEmpty()){
                return;
            }
            // The layout is cleared only after the empty check, so a null or empty property list
            // leaves earlier views in place.
            layout.removeAllViews();

            for(Property property: properties){
                CustomField customField = customFieldsList.customFieldsList.get(property.custom_field_id);
                // Properties with no matching definition, or with display set to false, are
                // skipped.
                if(customField == null || !customField.display){
                    continue;
                }

                String fieldName = getFieldNameByLanguage(customField, language);


                // A line is added only when the builder has text and this flag is still true, so
                // any case can veto its field by clearing the flag.
                boolean showCustomField = true;
                StringBuilder customFieldStringBuilder = new StringBuilder();

                switch (customField.field_type){
                    case TEXT_BOX:
                        if(property.value == null || property.value.isEmpty()){
                            showCustomField = false;
                            break;
                        }
                        customFieldStringBuilder.append(fieldName).append(": ").append(property.value);
                        break;
                    case DATE_PICKER:
                        Locale locale = Locale.getDefault();
                        final String dateFormat = "yyyy-MM-dd";
                        try {
                            String value = property.value;
                            // Empty text hides the field; a null value throws here, and the
                            // generic catch below hides it as well.
                            if(value.isEmpty()){
                                showCustomField = false;
                                break;
                            }

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, locale);
                            Date date = simpleDateFormat.parse(value);

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);

                            int month = calendar.get(Calendar.MONTH) + 1; //do not forget zero based month
                            int day = calendar.get(Calendar.DAY_OF_MONTH);
                            int year = calendar.get(Calendar.YEAR);

                            // Only "en" puts the month first: day 7 of month 3 prints as
                            // 03/07/year in English and 07/03/year otherwise, with month and day
                            // padded to two digits.
                            if(language.equals("en")){
                                customFieldStringBuilder.append(fieldName).append(": ").append(String.format(locale, "%02d/%02d/%d", month, day, year));

                            }else{
                                customFieldStringBuilder.append(fieldName).append(": ").append(String.format(locale, "%02d/%02d/%d", day, month, year));
                            }
                        } catch (ParseException e) {
                            showCustomField = false;
                        } catch (Exception e) {
                            showCustomField = false;
                        }

                        break;
                    case COMBO_BOX:
                    case RADIO_BUTTON:

                        // property.value is a 1-based option index, so "2" reads
                        // multi_values_list.get(1). A non-number, 0 or an index past the end of
                        // the list throws and hides the field.
                        try {
                            customFieldStringBuilder.append(fieldName).append(": ");
                            int valueIndex = Integer.parseInt(property.value);
                            MultiValueCustomField multiValueCustomField = customField.multi_values_list.get(valueIndex-1);
                            String fieldValue = getFieldValueByLanguage(multiValueCustomField, language);
                            customFieldStringBuilder.append(fieldValue).append(", ");


                        } catch (Exception e){
                            showCustomField = false;
                        }
                        break;

                    // A null or empty value jumps straight to the next property, so no line is
                    // built for this field.
                    case CHECK_BOX:
                        if (property.value == null || property.value.isEmpty()) {
                           continue;
                        }

                        try {
                            String customFieldValue = property.value;
                            // Selections are pipe-separated indices: "1|3" renders options 0 and 2
                            // as "A, C". Consecutive pipes yield no empty token, but any bad index
                            // hides the whole field.
                            StringTokenizer st = new StringTokenizer(customFieldValue, "|", false);
                            customFieldStringBuilder.append(fieldName).append(": ");

                            while (st.hasMoreTokens()) {
                                int valueCBIndex = Integer.parseInt(st.nextToken());
                                MultiValueCustomField multiValueCustomField = customField.multi_values_list.get(valueCBIndex - 1);
                                String fieldValue = getFieldValueByLanguage(multiValueCustomField, language);
                                customFieldStringBuilder.append(fieldValue).append(", ");
                            }

                        } catch (Exception e) {
                            showCustomField = false;
                        }


                        break;
                }

                if(customFieldStringBuilder.length() > 0 && showCustomField){
                    String customFieldStr = customFieldStringBuilder.toString();
                    // The choice cases leave a trailing ", " after the last option, which is
                    // trimmed here.
                    if(customFieldStr.endsWith(", ")){
                        customFieldStr = customFieldStr.substring(0, customFieldStr.length() - 2);
                    }
                    TextView customFieldTv = new TextView(context);
                    customFieldTv.setTextColor(textColor);
                    // setPadding takes pixels, so the 10 above and below is not scaled by screen
                    // density.
                    customFieldTv.setPadding(0,10,0,10);
                    customFieldTv.setText(customFieldStr);
                    layout.addView(customFieldTv);
                }
            }

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }


    }

    /**
     * Picks the label for en, es or pt; any other language gives an empty string, and a null
     * field_name throws.
     */
    public static String getFieldNameByLanguage(CustomField customField, String language){
        String fieldName = "";
        switch (language){
            case "en":
                fieldName = customField.field_name.en;
                break;
            case "es":
                fieldName = customField.field_name.es;
                break;
            case "pt":
                fieldName = customField.field_name.pt;
                break;
        }
        return fieldName;
    }

    /**
     * Applies the same language rule as getFieldNameByLanguage to one option's texts.
     */
    public static String getFieldValueByLanguage(MultiValueCustomField multiValueCustomField, String language){
        String fieldValue = "";
        switch (language){
            case "en":
                fieldValue = multiValueCustomField.en;
                break;
            case "es":
                fieldValue = multiValueCustomField.es;
                break;
            case "pt":
                fieldValue = multiValueCustomField.pt;
                break;
        }
        return fieldValue;
    }
}
