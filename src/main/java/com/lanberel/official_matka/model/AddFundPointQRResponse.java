/*
 * Reply to a receipt upload, carrying only the status and msg of BaseResponse.
 */
package com.lanberel.official_matka.model;

public class AddFundPointQRResponse extends BaseResponse {
}
