/*
 * Reply to add_fund, carrying only the status and msg of BaseResponse.
 */
package com.lanberel.official_matka.model;

public class AddFundResponse extends BaseResponse {
}
