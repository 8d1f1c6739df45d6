/*
 * Retrofit interface declaring the app's server endpoints under /v1/supports. getToken and
 * feedback return RxJava Observables of raw bodies so callers can compose them into streams. The
 * others return Call objects, most of them converted to typed response classes. @Query arguments
 * are appended to the URL, and feedback sends its form as the request body.
 */
package com.zenrelin.ocamera.rest;

import com.zenrelin.ocamera.rest.request.FeedbackForm;
import com.zenrelin.ocamera.rest.response.AppUpdateResponse;
import com.zenrelin.ocamera.rest.response.FilterResponse;
import com.zenrelin.ocamera.rest.response.FontTypefaceResponse;
import com.zenrelin.ocamera.rest.response.RecommendTextResponse;
import com.zenrelin.ocamera.rest.response.WelcomeImageResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService {

    /**
     * The raw body is parsed by the caller, which expects a "data" object holding need_upload,
     * token and key.
     */
    @GET("/v1/supports/uptoken")
    Observable<ResponseBody> getToken(@Query("name") String name,
                                      @Query("prefix") String prefix);

    /**
     * The form is serialized by whatever converter the Retrofit instance is configured with.
     */
    @POST("/v1/supports/feedbacks")
    Observable<ResponseBody> feedback(@Body FeedbackForm feedbackForm);

    //获取欢迎图片
    @GET("/v1/supports/ad")
    Call<WelcomeImageResponse> getWelcomeImage(@Query("os") String os);

    //欢迎图片上传统计信息
    @POST("/v1/supports/adstat")
    Call<ResponseBody> uploadWelcomeImageInfo(@Query("id") String id,
                                              @Query("os") String os,
                                              @Query("skip") String skip);

    /**
     * The platform is sent as "os" so the server can answer with that platform's version
     * information.
     */
    @GET("/v1/supports/version")
    Call<AppUpdateResponse> checkUpdate(@Query("os") String os);

    @GET("/v1/supports/filters")
    Call<FilterResponse> getFilter();

    @GET("/v1/supports/fonts")
    Call<FontTypefaceResponse> getFontTypeface();

    @GET("/v1/supports/texts")
    Call<RecommendTextResponse> getRecommendText();
}
