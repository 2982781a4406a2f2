/*
 * Retrofit declaration of the reward service endpoints. Each is a suspending call that takes a
 * Continuation last and returns Object, with the ApiResponse delivered through that continuation.
 * The four GET endpoints send no Authorization header, while the three POST endpoints take the
 * token as their first argument and send a request body.
 */
package reward;

import app.network.ApiResponse;
import kotlin.coroutines.Continuation;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RewardApi {

    @GET("v2/member/free-activity")
    Object fetchFreeActivity(Continuation<? super ApiResponse<FreeMembershipActivityDto>> continuation);

    @GET("v2/rewards/assets")
    Object fetchAssets(Continuation<? super ApiResponse<RewardAssetsDto>> continuation);

    @GET("app/config")
    Object fetchAppConfig(Continuation<? super ApiResponse<RewardConfigDto>> continuation);

    @GET("user/profile")
    Object fetchProfile(Continuation<? super ApiResponse<RewardUserProfileDto>> continuation);

    /**
     * Retrofit sends the token as the Authorization header value exactly as passed, so any scheme
     * prefix must already be part of it.
     */
    @POST("ad-reward/orders")
    Object createOrder(@Header("Authorization") String bearerToken,
                       @Body RewardAdOrderRequestDto request,
                       Continuation<? super ApiResponse<RewardAdOrderDto>> continuation);

    /**
     * orderNo fills the {orderNo} path segment, while the claim details go in the body.
     */
    @POST("ad-reward/orders/{orderNo}/claim")
    Object claimReward(@Header("Authorization") String bearerToken,
                       @Path("orderNo") String orderNo,
                       @Body RewardAdClaimRequestDto request,
                       Continuation<? super ApiResponse<RewardAdClaimDto>> continuation);

    @POST("user/profile/update")
    Object updateProfile(@Header("Authorization") String bearerToken,
                         @Body RewardNicknameUpdateRequestDto request,
                         Continuation<? super ApiResponse<RewardUserProfileDto>> continuation);
}
