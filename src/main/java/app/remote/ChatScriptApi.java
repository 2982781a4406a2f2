/*
 * Retrofit endpoints for fetching chat tags and searching chat scripts. Both are suspend functions
 * that take the Authorization value as an explicit argument.
 */
package app.remote;

import app.network.ApiResponse;
import java.util.List;
import kotlin.coroutines.Continuation;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ChatScriptApi {

    @GET("home/chat-tags")
    Object fetchChatTags(@Header("Authorization") String token, Continuation<? super ApiResponse<List<ReplyPersonaGroup>>> continuation);

    /**
     * The search request goes as the POST body, while the tag list comes back as persona groups.
     */
    @POST("home/chat-scripts/search")
    Object searchChatScripts(@Body ReplySearchRequest replySearchRequest, @Header("Authorization") String token, Continuation<? super ApiResponse<ReplySearchResponse>> continuation);
}
