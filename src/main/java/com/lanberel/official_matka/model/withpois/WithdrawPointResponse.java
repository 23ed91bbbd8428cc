/*
 * Reply to withdraw_point, carrying only the status and msg of BaseResponse.
 */
package com.lanberel.official_matka.model.withpois;

import com.lanberel.official_matka.model.BaseResponse;

public class WithdrawPointResponse extends BaseResponse {
}
