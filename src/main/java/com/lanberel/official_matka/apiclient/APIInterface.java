/*
 * Declares the server endpoints as Retrofit calls, each relative to the base URL that APIClient
 * chooses. Account and point-moving requests post multipart forms whose map keys become part
 * names. Reads are GETs that take the user id as the user_id query parameter, and add_fund posts a
 * URL-encoded form. Every reply is parsed into a BaseResponse subclass, so callers read status and
 * msg the same way.
 */
package com.lanberel.official_matka.apiclient;

import com.lanberel.official_matka.model.AddFundPointQRResponse;
import com.lanberel.official_matka.model.AddFundResponse;
import com.lanberel.official_matka.model.AppDetailsResponse;
import com.lanberel.official_matka.model.BaseResponse;
import com.lanberel.official_matka.model.LoginResponse;
import com.lanberel.official_matka.model.ResponseSignup;
import com.lanberel.official_matka.model.TransferResponse;
import com.lanberel.official_matka.model.constact.ContactResponse;
import com.lanberel.official_matka.model.upi.UpiListResponse;
import com.lanberel.official_matka.model.upilist.Response;
import com.lanberel.official_matka.model.withpois.WithdrawPointResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface APIInterface {

    /**
     * The caller builds the part map; for the same pattern, ForgetPasswordActivity puts mobile,
     * mpin and password, each as a multipart/form-data body.
     */
    @Multipart
    @POST("api/login")
    Call<LoginResponse> loginapi(@PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("api/signup")
    Call<ResponseSignup> signup(@PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("api/forgot_password")
    Call<BaseResponse> forgotPassword(@PartMap Map<String, RequestBody> params);

    @GET("api/contact")
    Call<ContactResponse> contact(@Query("user_id") String userId);

    @GET("api/app_details")
    Call<AppDetailsResponse> appDetails(@Query("user_id") String userId);

    @Multipart
    @POST("api/transfer_point")
    Call<TransferResponse> transferPoint(@PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("api/withdraw_point")
    Call<WithdrawPointResponse> withdrawPoint(@PartMap Map<String, RequestBody> params);

    /**
     * The Response here is the upilist model class, not retrofit2.Response, because the import in
     * this file binds that simple name to the model.
     */
    @GET("api/upi_list")
    Call<Response> upilist(@Query("user_id") String userId);

    @GET("api/upi_methods")
    Call<UpiListResponse> upiMethods(@Query("user_id") String userId);

    /**
     * All five values are sent as fields of one URL-encoded body; Retrofit leaves out any field
     * whose argument is null.
     */
    @FormUrlEncoded
    @POST("api/add_fund")
    Call<AddFundResponse> addFundApi(@Field("user_id") String userId, @Field("amount") String amount,
                                     @Field("order_id") String orderId, @Field("remark") String remark,
                                     @Field("transaction_id") String transactionId);

    /**
     * The receipt travels as one more part beside the map's parts, and the caller gives it its
     * part name when building the MultipartBody.Part.
     */
    @Multipart
    @POST("api/upload_receipt")
    Call<AddFundPointQRResponse> uploadPaymentReceipt(@PartMap Map<String, RequestBody> params,
                                                      @Part MultipartBody.Part receipt);
}
