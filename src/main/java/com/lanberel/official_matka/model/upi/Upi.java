/*
 * One UPI entry from upi_methods, holding only its upi_id string.
 */
package com.lanberel.official_matka.model.upi;

import com.google.gson.annotations.SerializedName;

public class Upi {

    @SerializedName("upi_id")
    private String upiId;

    public String getUpiId() {
        return upiId;
    }
}
