/*
 * Account fields returned by sign-up and, through LoginResponse, by login: id, name, mobile, email
 * and MPIN, all kept as strings under their JSON keys.
 */
package com.lanberel.official_matka.model;

import com.google.gson.annotations.SerializedName;

public class ResponseSignup extends BaseResponse {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("name")
    private String name;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("email")
    private String email;

    /**
     * The MPIN comes back from the server, and the tests expect it to be saved as M_PIN after
     * login.
     */
    @SerializedName("mpin")
    private String mpin;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getMpin() {
        return mpin;
    }
}
