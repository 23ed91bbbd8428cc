/*
 * One entry of upi_list: a display title and a packages string, both kept exactly as the JSON
 * gives them.
 */
package com.lanberel.official_matka.model.upilist;

import com.google.gson.annotations.SerializedName;

public class UpiListItem {

    @SerializedName("upi_title")
    private String upiTitle;

    @SerializedName("packages")
    private String packages;

    public String getUpiTitle() {
        return upiTitle;
    }

    public String getPackages() {
        return packages;
    }
}
