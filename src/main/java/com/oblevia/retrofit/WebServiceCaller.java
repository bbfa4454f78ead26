/*
 * Builds and caches one Retrofit proxy for ApiInterface behind getClient, and rebuilds it only
 * when BASE_URL differs from the address of the last build. The OkHttp interceptor reads the token
 * from SharedPreferenceUtil on each request, not at build time. A newly stored token therefore
 * applies at once, and SharedPreferenceUtil.init must have run before the first request. Callbacks
 * are posted to the main looper, and every endpoint is a form-encoded POST built from its
 * annotated parameters.
 */
package com.oblevia.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.oblevia.models.MakePaymentResponse;
import com.oblevia.models.PackageDetailResponse;
import com.oblevia.models.QuestionAnswerResponse;
import com.oblevia.models.SettingsResponse;
import com.oblevia.models.SignUpResponse;
import com.oblevia.models.StateListResponse;
import com.oblevia.models.SuccessResponse;
import com.oblevia.models.TokenResponseModel;
import com.oblevia.utils.SharedPreferenceUtil;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit client of the app's web service. Every request carries the JWT that wsGetAuthToken
 * gave: "jwtToken" after a user's log-in, else "jwtTokenSecond".
 */
public class WebServiceCaller {

    /**
     * The web service's address, a setting; it points at this machine, where the stand-in from
     * stubs/ listens.
     */
    public static String BASE_URL = "http://127.0.0.1:8080/api/";

    /**
     * The cached proxy and the BASE_URL it was built with; both are read and written only inside
     * the synchronized getClient.
     */
    private static ApiInterface apiInterface;
    private static String clientUrl;

    /**
     * Synchronized so that two threads calling at first use do not each build a client. BASE_URL
     * is public and mutable, so comparing it with clientUrl lets a changed address take effect on
     * the next call. Proxies handed out earlier keep the old address.
     */
    public static synchronized ApiInterface getClient() {
        if (apiInterface == null || !BASE_URL.equals(clientUrl)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                // getString returns "" for an absent key, so the isEmpty check is what triggers
                // the fallback to the second token. If both tokens are absent, the header is
                // "Bearer " with nothing after it.
                String jwt = SharedPreferenceUtil.getString("jwtToken");
                if (jwt.isEmpty())
                    jwt = SharedPreferenceUtil.getString("jwtTokenSecond");
                return chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer " + jwt).build());
            }).build();
            // enqueue callbacks are handed to this executor, which posts them onto the main
            // thread's queue, so a callback runs only after the main thread finishes its current
            // work.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            apiInterface = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .callbackExecutor(mainHandler::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiInterface.class);
            // Recorded only after build and create succeed. If building throws, for example on a
            // BASE_URL that does not end in '/', both clientUrl and apiInterface keep their old
            // values, and the next call tries again.
            clientUrl = BASE_URL;
        }
        return apiInterface;
    }

    /**
     * None of the paths starts with '/', so Retrofit appends each one to the api/ path of BASE_URL
     * instead of replacing that path.
     */
    public interface ApiInterface {

        /**
         * This call also passes through the interceptor, so it carries whatever token is stored at
         * that moment, or an empty Bearer if none is.
         */
        @FormUrlEncoded
        @POST("auth/token")
        Call<TokenResponseModel> wsGetAuthToken(@Field("username") String username,
                                                @Field("password") String password);

        @FormUrlEncoded
        @POST("user/login")
        Call<SignUpResponse> userLogin(@Field("email") String email, @Field("password") String password,
                                       @Field("device_type") int deviceType);

        @FormUrlEncoded
        @POST("user/signup")
        Call<SignUpResponse> userSignup(@Field("device_type") int deviceType, @Field("name") String name,
                                        @Field("email") String email, @Field("phone") String phone,
                                        @Field("password") String password);

        @FormUrlEncoded
        @POST("user/social-signup")
        Call<SignUpResponse> socialSignup(@Field("device_type") int deviceType, @Field("name") String name,
                                          @Field("email") String email, @Field("social_id") String socialId,
                                          @Field("login_type") int loginType, @Field("type") int type,
                                          @Field("phone") String phone, @Field("city") String city,
                                          @Field("state") String state);

        @FormUrlEncoded
        @POST("user/forgot-password")
        Call<SuccessResponse> forgotPassword(@Field("device_type") int deviceType, @Field("email") String email);

        @FormUrlEncoded
        @POST("user/update-token")
        Call<SuccessResponse> updateToken(@Field("device_type") int deviceType, @Field("user_id") int userId,
                                          @Field("device_id") String deviceId,
                                          @Field("device_token") String deviceToken,
                                          @Field("remember_token") String rememberToken);

        @FormUrlEncoded
        @POST("user/logout")
        Call<SuccessResponse> logout(@Field("device_type") int deviceType, @Field("user_id") int userId,
                                     @Field("remember_token") String rememberToken);

        @FormUrlEncoded
        @POST("states")
        Call<StateListResponse> getStateList(@Field("device_type") int deviceType, @Field("user_id") int userId,
                                             @Field("remember_token") String rememberToken);

        @FormUrlEncoded
        @POST("package-detail")
        Call<PackageDetailResponse> getPackageDetail(@Field("device_type") int deviceType,
                                                     @Field("user_id") int userId,
                                                     @Field("remember_token") String rememberToken);

        @FormUrlEncoded
        @POST("settings")
        Call<SettingsResponse> getSettings(@Field("device_type") int deviceType);

        @FormUrlEncoded
        @POST("qa-data")
        Call<QuestionAnswerResponse> getQAData(@Field("device_type") int deviceType, @Field("user_id") int userId,
                                               @Field("remember_token") String rememberToken);

        /**
         * sync_data is a single string field, so the caller must turn any list of SyncData into
         * text before calling. The reply has the same shape as getQAData's reply.
         */
        @FormUrlEncoded
        @POST("sync")
        Call<QuestionAnswerResponse> syncData(@Field("device_type") int deviceType, @Field("user_id") int userId,
                                              @Field("remember_token") String rememberToken,
                                              @Field("sync_data") String syncData,
                                              @Field("last_sync_time") String lastSyncTime);

        /**
         * Retrofit form-encodes the float fields with their string value, so an amount of 999f
         * goes out as "999.0".
         */
        @FormUrlEncoded
        @POST("payment")
        Call<MakePaymentResponse> makePayment(@Field("app_id") int appId, @Field("user_id") int userId,
                                              @Field("service_token") String serviceToken,
                                              @Field("name") String name, @Field("city") String city,
                                              @Field("state") String state, @Field("total_hrs") float totalHrs,
                                              @Field("mode") String mode, @Field("access") float access,
                                              @Field("amount") float amount, @Field("payment_id") String paymentId,
                                              @Field("ref_code") String refCode, @Field("state_id") int stateId,
                                              @Field("phone") String phone, @Field("coupon_id") String couponId,
                                              @Field("reference") String reference,
                                              @Field("signature") String signature,
                                              @Field("order_id") String orderId);

        @FormUrlEncoded
        @POST("video/download-duration")
        Call<SuccessResponse> sendDownloadDuration(@Field("app_id") int appId, @Field("user_id") int userId,
                                                   @Field("remember_token") String rememberToken,
                                                   @Field("video_id") int videoId,
                                                   @Field("duration") long duration,
                                                   @Field("is_free") int isFree);
    }
}
