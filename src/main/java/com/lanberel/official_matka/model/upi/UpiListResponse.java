/*
 * Reply to upi_methods: status, msg and the list of Upi entries, which stays null when the key is
 * missing.
 */
package com.lanberel.official_matka.model.upi;

import com.google.gson.annotations.SerializedName;
import com.lanberel.official_matka.model.BaseResponse;

import java.util.List;

public class UpiListResponse extends BaseResponse {

    @SerializedName("upi_list")
    private List<Upi> upiList;

    public List<Upi> getUpiList() {
        return upiList;
    }
}
