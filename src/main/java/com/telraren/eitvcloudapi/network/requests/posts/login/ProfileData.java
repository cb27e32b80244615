/*
 * Plain body with a profile name and a parent PIN, serialized by public field name.
 */
package com.telraren.eitvcloudapi.network.requests.posts.login;

public class ProfileData {

    public String profile;
    public String pin;

    public ProfileData(String profileName, String parentPin) {
        this.profile = profileName;
        this.pin = parentPin;
    }
}
