/*
 * Declares the user endpoints as asynchronous Retrofit calls. Friend, blocked and request lists
 * are paged by a page query parameter, the search is not, and the profile reads return a single
 * UsersItem. Status, registration, password and rating writes send form fields; updateProfile is
 * multipart so it can carry two pictures.
 */
package com.zalnerix.socialnetwork.api;

import com.zalnerix.socialnetwork.data.LoginModel;
import com.zalnerix.socialnetwork.data.ResponseModel;
import com.zalnerix.socialnetwork.data.UsersItem;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/** Users, their profiles and friends. */
public interface UsersAPI {

    @GET("/users/info")
    void getUserInfo(@Query("userID") int userID, Callback<UsersItem> callback);

    /** A user with id 0 means nobody has that user name. */
    @GET("/users/mention")
    void getUserInfoByMention(@Query("userName") String userName, Callback<UsersItem> callback);

    /**
     * The user id goes as a form field, not a query parameter; the offline call below takes the
     * same field.
     */
    @FormUrlEncoded
    @POST("/users/online")
    void updateUserStatusOnline(@Field("userID") int userID, Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/users/offline")
    void updateUserStatusOffline(@Field("userID") int userID, Callback<ResponseModel> callback);

    /** Stores the push registration id of this device. */
    @FormUrlEncoded
    @POST("/users/regid")
    void updateRegID(@Field("regID") String regID, Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/users/password/reset")
    void restPassword(@Field("email") String email, Callback<ResponseModel> callback);

    /**
     * The answer is parsed as a LoginModel, so the caller reads its success flag and message, not
     * a done flag.
     */
    @FormUrlEncoded
    @POST("/users/rating")
    void setRating(@Field("userName") String userName, @Field("rating") String rating,
                   @Field("message") String message, Callback<LoginModel> callback);

    /** Pictures are sent only when picked; an empty password keeps the old one. */
    @Multipart
    @POST("/users/update")
    void updateProfile(@Part("userName") String userName, @Part("userEmail") String userEmail,
                       @Part("password") String password, @Part("userImage") TypedFile userImage,
                       @Part("userCover") TypedFile userCover, @Part("fullName") String fullName,
                       @Part("userJob") String userJob, @Part("userAddress") String userAddress,
                       Callback<ResponseModel> callback);

    @GET("/users/friends")
    void getFriendsList(@Query("page") int page, Callback<List<UsersItem>> callback);

    @GET("/users/friends/chat")
    void getFriendsChatList(@Query("page") int page, Callback<List<UsersItem>> callback);

    /**
     * Another user's friends need that user's id besides the page; the two lists above take only a
     * page.
     */
    @GET("/users/friends/user")
    void getUserFriendsList(@Query("userID") int userID, @Query("page") int page,
                            Callback<List<UsersItem>> callback);

    @GET("/users/blocked")
    void getBlockedFriendsList(@Query("page") int page, Callback<List<UsersItem>> callback);

    @GET("/users/requests/new")
    void getNewRequestsList(@Query("page") int page, Callback<List<UsersItem>> callback);

    @GET("/users/requests/sent")
    void getSentRequestsList(@Query("page") int page, Callback<List<UsersItem>> callback);

    /**
     * Not paged: the whole result for the query comes in one list, as in ChatAPI's conversation
     * search.
     */
    @GET("/users/search")
    void SearchFriends(@Query("query") String query, Callback<List<UsersItem>> callback);
}
