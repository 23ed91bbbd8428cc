/*
 * Reply to transfer_point, carrying only the status and msg of BaseResponse.
 */
package com.lanberel.official_matka.model;

public class TransferResponse extends BaseResponse {
}
