/*
 * Declares one asynchronous Retrofit call that posts the user name and password as form fields and
 * delivers the parsed LoginModel to the callback.
 */
package com.zalnerix.socialnetwork.api;

import com.zalnerix.socialnetwork.data.LoginModel;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/** Signing in. */
public interface AuthenticationAPI {

    @FormUrlEncoded
    @POST("/users/login")
    void login(@Field("userName") String userName, @Field("userPassword") String userPassword,
               Callback<LoginModel> callback);
}
