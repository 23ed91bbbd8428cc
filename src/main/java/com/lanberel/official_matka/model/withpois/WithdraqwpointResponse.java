package com.lanberel.official_matka.model.withpois;

import com.lanberel.official_matka.model.BaseResponse;

public class WithdraqwpointResponse extends BaseResponse {
}
