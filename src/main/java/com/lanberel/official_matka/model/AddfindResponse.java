package com.lanberel.official_matka.model;

public class AddfindResponse extends BaseResponse {
}
