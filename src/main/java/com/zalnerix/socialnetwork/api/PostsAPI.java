/*
 * Declares the post endpoints as asynchronous Retrofit calls. Lists come back as List<PostsItem>
 * and are paged by a page query parameter, except comments, which arrive whole for one post.
 * Writes send form fields, and publishing is multipart to carry a picture. Every write answers
 * with a ResponseModel rather than the changed post.
 */
package com.zalnerix.socialnetwork.api;

import com.zalnerix.socialnetwork.data.CommentsItem;
import com.zalnerix.socialnetwork.data.PostsItem;
import com.zalnerix.socialnetwork.data.ResponseModel;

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

/** Posts, likes, comments and reports. */
public interface PostsAPI {

    @GET("/posts/all")
    void getPosts(@Query("page") int page, Callback<List<PostsItem>> callback);

    @GET("/posts/favorites")
    void getUserFavorites(@Query("page") int page, Callback<List<PostsItem>> callback);

    @GET("/posts/user")
    void getUserPosts(@Query("userID") int userID, @Query("page") int page,
                      Callback<List<PostsItem>> callback);

    /** The user's posts that hold a picture or a video. */
    @GET("/posts/gallery")
    void getUserPostsGallery(@Query("userID") int userID, @Query("page") int page,
                             Callback<List<PostsItem>> callback);

    /**
     * Returns one PostsItem, not a list; userID goes along with postID in the query.
     */
    @GET("/posts/single")
    void getSinglePost(@Query("postID") int postID, @Query("userID") int userID,
                        Callback<PostsItem> callback);

    /** A new post; image may be null. */
    @Multipart
    @POST("/posts/publish")
    void publishPost(@Part("text") String text, @Part("image") TypedFile image,
                     Callback<ResponseModel> callback);

    /**
     * Like and unlike answer with a ResponseModel only, so no new like count comes back; PostsItem
     * has setters only for likes and Liked.
     */
    @FormUrlEncoded
    @POST("/posts/like")
    void LikePost(@Field("postID") int postID, Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/posts/unlike")
    void unLikePost(@Field("postID") int postID, Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/posts/edit")
    void editPost(@Field("postID") int postID, @Field("text") String text,
                  Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/posts/delete")
    void deletePost(@Field("postID") int postID, @Field("holderID") int holderID,
                    Callback<ResponseModel> callback);

    /**
     * No page parameter: one call returns every comment the server sends for the post.
     */
    @GET("/posts/comments")
    void getComments(@Query("postID") int postID, Callback<List<CommentsItem>> callback);

    @FormUrlEncoded
    @POST("/posts/comments/add")
    void addComment(@Field("postID") int postID, @Field("comment") String comment,
                    Callback<ResponseModel> callback);

    /** Reports a comment. */
    @FormUrlEncoded
    @POST("/posts/comments/report")
    void insertNewReport(@Field("commentID") int commentID, @Field("reason") String reason,
                         @Field("otherReason") String otherReason, Callback<ResponseModel> callback);

    /**
     * The same reason and otherReason pair as the comment report above, keyed by postID instead of
     * commentID.
     */
    @FormUrlEncoded
    @POST("/posts/report")
    void insertNewReportPost(@Field("postID") int postID, @Field("reason") String reason,
                             @Field("otherReason") String otherReason, Callback<ResponseModel> callback);
}
