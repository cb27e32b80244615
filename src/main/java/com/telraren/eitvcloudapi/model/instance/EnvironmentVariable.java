/*
 * One name/value pair from the environment_variables list, looked up by name in
 * InstanceInfo.getEnvironmentVariableValue.
 */
package com.telraren.eitvcloudapi.model.instance;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EnvironmentVariable implements Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("value")
    public String value;
}
