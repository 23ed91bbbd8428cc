/*
 * App-wide settings and the user's balance from app_details. SplashActivity reads them for
 * maintenance routing, and MainActivity copies the money values into shared preferences.
 */
package com.lanberel.official_matka.model;

import com.google.gson.annotations.SerializedName;

public class AppDetailsResponse extends BaseResponse {

    /**
     * Gson leaves this false when the key is absent, so a reply without the flag means no
     * maintenance.
     */
    @SerializedName("maintenance")
    private boolean maintenance;

    @SerializedName("maintenance_msg")
    private String maintenanceMsg;

    /**
     * Amounts arrive and stay as strings; callers show and store them as received without parsing.
     */
    @SerializedName("balance")
    private String balance;

    @SerializedName("min_deposite")
    private String minDeposite;

    @SerializedName("max_deposite")
    private String maxDeposite;

    @SerializedName("payment_option")
    private String paymentOption;

    @SerializedName("max_bid_amount")
    private String maxBidAmount;

    public boolean isMaintenance() {
        return maintenance;
    }

    public String getMaintenanceMsg() {
        return maintenanceMsg;
    }

    public String getBalance() {
        return balance;
    }

    public String getMinDeposite() {
        return minDeposite;
    }

    public String getMaxDeposite() {
        return maxDeposite;
    }

    public String getPaymentOption() {
        return paymentOption;
    }

    public String getMaxBidAmount() {
        return maxBidAmount;
    }
}
