/*
 * Retrofit interface that form-encodes eight order fields and posts them to generateChecksum.php.
 * The reply body is converted into a Checksum.
 */
package talents.learnearn.paytm;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import talents.learnearn.config.Checksum;

public interface Api {

    /**
     * Ends with '/', which Retrofit needs so that relative paths such as generateChecksum.php
     * resolve under this directory.
     */
    String BASE_URL = "https://admin.quizapp.example/paytm/";

    @POST("generateChecksum.php")
    @FormUrlEncoded
    Call<Checksum> getChecksum(
            @Field("MID") String mid,
            @Field("ORDER_ID") String order_id,
            @Field("CUST_ID") String cust_id,
            @Field("CHANNEL_ID") String channel_id,
            @Field("TXN_AMOUNT") String txn_amount,
            @Field("WEBSITE") String website,
            @Field("CALLBACK_URL") String callback,
            @Field("INDUSTRY_TYPE_ID") String industry_type_id

    );

}
