/*
 * Declares the app's Retrofit endpoints for auth, OCR, payments, membership, home content,
 * messages, voice services and phrases. Each method is a Kotlin suspend function seen from Java.
 * The trailing Continuation receives the ApiResponse, and the Object return is either that
 * response or the coroutine suspension marker. Paths are relative, so each one resolves against
 * the base URL the Retrofit instance is built with. Bodies come from the @Body DTOs, and every
 * result is wrapped in ApiResponse.
 */
package app.remote;

import app.network.ApiResponse;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * Exactly five routes carry the static X-Valmetia-Skip-Authorization: true header: guestLogin,
     * logout, refreshToken, recognizeOcr and requestOcrUploadUrl. Every other route is sent
     * without it.
     */
    @Headers("X-Valmetia-Skip-Authorization: true")
    @POST("auth/guest")
    Object guestLogin(Continuation<? super ApiResponse<AuthResponse>> continuation);

    /**
     * logout identifies the session through a RefreshTokenRequestDto body, the same DTO that
     * refreshToken takes.
     */
    @Headers("X-Valmetia-Skip-Authorization: true")
    @POST("auth/logout")
    Object logout(@Body RefreshTokenRequestDto requestDto, Continuation<? super ApiResponse<Unit>> continuation);

    /**
     * Nine methods take the Authorization value as an explicit argument: oneClickLogin,
     * fetchAiTrialStatus and the seven pay/submit routes. Retrofit sends the string as given, so
     * the caller supplies the whole header value.
     */
    @POST("auth/one-click-login")
    Object oneClickLogin(@Body OneClickLoginRequestDto requestDto, @Header("Authorization") String token, Continuation<? super ApiResponse<AuthResponse>> continuation);

    @Headers("X-Valmetia-Skip-Authorization: true")
    @POST("auth/refresh")
    Object refreshToken(@Body RefreshTokenRequestDto requestDto, Continuation<? super ApiResponse<AuthResponse>> continuation);

    /**
     * smsLogin and sendSmsCode set neither an Authorization argument nor the skip header.
     */
    @POST("auth/sms/login")
    Object smsLogin(@Body SmsLoginRequestDto requestDto, Continuation<? super ApiResponse<AuthResponse>> continuation);

    @POST("auth/sms/send")
    Object sendSmsCode(@Body SmsSendRequestDto requestDto, Continuation<? super ApiResponse<Unit>> continuation);

    @Headers("X-Valmetia-Skip-Authorization: true")
    @POST("ocr/recognize")
    Object recognizeOcr(@Body OcrRecognitionRequestDto requestDto, Continuation<? super ApiResponse<OcrRecognitionResponseDto>> continuation);

    @Headers("X-Valmetia-Skip-Authorization: true")
    @POST("ocr/upload-url")
    Object requestOcrUploadUrl(@Body OcrUploadUrlRequestDto requestDto, Continuation<? super ApiResponse<OcrUploadUrlResponseDto>> continuation);

    /**
     * fetchAiTrialStatus is the only GET in this interface that takes an explicit Authorization
     * argument.
     */
    @GET("ai/trial-status")
    Object fetchAiTrialStatus(@Header("Authorization") String token, Continuation<? super ApiResponse<AiTrialStatusDto>> continuation);

    @POST("attribution/juliang/active")
    Object reportJuliangActive(@Body JuliangAttributionRequestDto requestDto, Continuation<? super ApiResponse<Unit>> continuation);

    @POST("feedback")
    Object sendFeedback(@Body FeedbackRequestDto requestDto, Continuation<? super ApiResponse<Unit>> continuation);

    @GET("home")
    Object fetchHome(Continuation<? super ApiResponse<HomeResponseDto>> continuation);

    @GET("member/page")
    Object fetchMemberPage(Continuation<? super ApiResponse<MemberPageResponseDto>> continuation);

    @GET("tutorial")
    Object fetchTutorial(Continuation<? super ApiResponse<TutorialResponseDto>> continuation);

    /**
     * The order details, subscription details and messages endpoints each return a list inside
     * ApiResponse, not a single DTO.
     */
    @GET("pay/orders/detail")
    Object fetchOrderDetails(Continuation<? super ApiResponse<List<PayOrderDetailResponseDto>>> continuation);

    @POST("pay/agreement/unsign")
    Object unsignAgreement(@Body AgreementUnsignRequestDto requestDto, Continuation<? super ApiResponse<Unit>> continuation);

    @GET("pay/subscription/detail")
    Object fetchSubscriptionDetails(Continuation<? super ApiResponse<List<SubscriptionDetailResponseDto>>> continuation);

    /**
     * The seven submit routes share PaySubmitRequestDto and PaySubmitResponseDto and differ only
     * in path, which selects the Alipay or WeChat flow.
     */
    @POST("pay/submit/alipay-ai-subscription")
    Object submitAlipayAiSubscription(@Body PaySubmitRequestDto requestDto, @Header("Authorization") String token, Continuation<? super ApiResponse<PaySubmitResponseDto>> continuation);

    @POST("pay/submit/alipay-app")
    Object submitAlipayApp(@Body PaySubmitRequestDto requestDto, @Header("Authorization") String token, Continuation<? super ApiResponse<PaySubmitResponseDto>> continuation);

    @POST("pay/submit/alipay-app-sign")
    Object submitAlipayAppSign(@Body PaySubmitRequestDto requestDto, @Header("Authorization") String token, Continuation<? super ApiResponse<PaySubmitResponseDto>> continuation);

    @POST("pay/submit/alipay-page-sign")
    Object submitAlipayPageSign(@Body PaySubmitRequestDto requestDto, @Header("Authorization") String token, Continuation<? super ApiResponse<PaySubmitResponseDto>> continuation);

    @POST("pay/submit/wechat-app")
    Object submitWechatApp(@Body PaySubmitRequestDto requestDto, @Header("Authorization") String token, Continuation<? super ApiResponse<PaySubmitResponseDto>> continuation);

    @POST("pay/submit/wechat-entrust-pay-sign")
    Object submitWechatEntrustPaySign(@Body PaySubmitRequestDto requestDto, @Header("Authorization") String token, Continuation<? super ApiResponse<PaySubmitResponseDto>> continuation);

    @POST("pay/submit/wechat-entrust-app-sign")
    Object submitWechatEntrustAppSign(@Body PaySubmitRequestDto requestDto, @Header("Authorization") String token, Continuation<? super ApiResponse<PaySubmitResponseDto>> continuation);

    @GET("messages")
    Object fetchMessages(Continuation<? super ApiResponse<List<MessageResponseDto>>> continuation);

    /**
     * Both voice-services routes are POSTs with no body, so only the path tells them apart.
     */
    @POST("voice-services/recognition")
    Object startVoiceRecognition(Continuation<? super ApiResponse<VoiceAuthorizationResponseDto>> continuation);

    @POST("voice-services/reading")
    Object fetchVoiceReadings(Continuation<? super ApiResponse<VoiceReadingResponseDto>> continuation);

    @GET("pay/subscription/status")
    Object fetchSubscriptionStatus(Continuation<? super ApiResponse<SubscriptionStatusResponseDto>> continuation);

    /**
     * The status in the returned PayRefundResponseDto is what RefundStatusMapper.toMessage turns
     * into error text.
     */
    @POST("pay/refund")
    Object refundOrder(@Body PayRefundRequestDto requestDto, Continuation<? super ApiResponse<PayRefundResponseDto>> continuation);

    /**
     * fetchPhrases takes no paging arguments and returns a single PhrasePageResponseDto.
     */
    @GET("phrases")
    Object fetchPhrases(Continuation<? super ApiResponse<PhrasePageResponseDto>> continuation);
}
