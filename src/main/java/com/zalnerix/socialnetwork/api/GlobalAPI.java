package com.zalnerix.socialnetwork.api;

import com.zalnerix.socialnetwork.data.ResponseModel;

import retrofit.Callback;
import retrofit.http.GET;

/** App-wide content. */
public interface GlobalAPI {

    /** The terms text (HTML) comes as the message. */
    @GET("/global/terms")
    void getTerms(Callback<ResponseModel> callback);
}
