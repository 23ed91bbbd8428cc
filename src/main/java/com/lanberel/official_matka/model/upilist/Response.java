/*
 * Reply to upi_list: status, msg and the titled entries. This class shares its simple name with
 * retrofit2.Response, so a file using both must fully qualify one of them.
 */
package com.lanberel.official_matka.model.upilist;

import com.google.gson.annotations.SerializedName;
import com.lanberel.official_matka.model.BaseResponse;

import java.util.ArrayList;

public class Response extends BaseResponse {

    @SerializedName("upi_list")
    private ArrayList<UpiListItem> upiList;

    public ArrayList<UpiListItem> getUpiList() {
        return upiList;
    }
}
