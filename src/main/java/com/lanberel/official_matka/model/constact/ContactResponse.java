/*
 * Reply to the contact endpoint: the WhatsApp number, as the server's whatsapp_mobile key holds
 * it, alongside status and msg.
 */
package com.lanberel.official_matka.model.constact;

import com.google.gson.annotations.SerializedName;
import com.lanberel.official_matka.model.BaseResponse;

public class ContactResponse extends BaseResponse {

    @SerializedName("whatsapp_mobile")
    private String whatsappMobile;

    public String getWhatsappMobile() {
        return whatsappMobile;
    }
}
