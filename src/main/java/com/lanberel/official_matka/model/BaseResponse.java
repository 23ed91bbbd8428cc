/*
 * Status flag and message that every reply carries; a false status in a 2xx reply means the server
 * refused the request.
 */
package com.lanberel.official_matka.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("status")
    private boolean status;

    @SerializedName("msg")
    private String msg;

    public boolean isStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
