/*
 * Each void method is asynchronous: Retrofit sends the request and passes the parsed answer, or
 * the failure, to the Callback. Reads use query parameters, deletes and the status update send
 * form fields, and adding a message is multipart so it can carry a file.
 */
package com.zalnerix.socialnetwork.api;

import com.zalnerix.socialnetwork.data.ConversationsItem;
import com.zalnerix.socialnetwork.data.MessagesItem;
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

/** Conversations and their messages. */
public interface ChatAPI {

    /**
     * Paged by page number; the search and the message fetch below take no page, so each answers
     * in a single list.
     */
    @GET("/chat/conversations")
    void getConversationsList(@Query("page") int page, Callback<List<ConversationsItem>> callback);

    @GET("/chat/conversations/search")
    void SearchConversation(@Query("query") String query, Callback<List<ConversationsItem>> callback);

    @GET("/chat/messages")
    void getMessages(@Query("recipientID") int recipientID, @Query("conversationID") int conversationID,
                     Callback<List<MessagesItem>> callback);

    /** Sends a message (image may be null); conversationID 0 starts a new conversation. */
    @Multipart
    @POST("/chat/messages/add")
    void addMessage(@Part("message") String message, @Part("image") TypedFile image,
                    @Part("conversationID") int conversationID, @Part("recipientID") int recipientID,
                    Callback<ResponseModel> callback);

    /**
     * Unlike the conversation delete, this one also sends holderID; all three ints go as form
     * fields.
     */
    @FormUrlEncoded
    @POST("/chat/messages/delete")
    void deleteMessage(@Field("messageID") int messageID, @Field("conversationID") int conversationID,
                       @Field("holderID") int holderID, Callback<ResponseModel> callback);

    @FormUrlEncoded
    @POST("/chat/conversations/delete")
    void deleteConversation(@Field("conversationID") int conversationID,
                            @Field("recipientID") int recipientID, Callback<ResponseModel> callback);

    /** Marks the conversation's messages from the recipient as seen. */
    @FormUrlEncoded
    @POST("/chat/messages/status")
    void updateStatusMessage(@Field("conversationID") int conversationID,
                             @Field("recipientID") int recipientID, Callback<ResponseModel> callback);
}
