/*
 * Requests the recommended-text list from the REST service and, when it is non-empty, stores it as
 * a JSON string under "recommendText" in StorageManager. A failed call or an empty list leaves the
 * previously stored value unchanged.
 */
package com.zenrelin.ocamera.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenrelin.ocamera.rest.Api;
import com.zenrelin.ocamera.rest.response.RecommendTextResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendTextUtil {
    public static void getRecommendText(final Context context) {
        Api.getService().getRecommendText().clone().enqueue(new Callback<RecommendTextResponse>() {
            @Override
            public void onResponse(Call<RecommendTextResponse> call, Response<RecommendTextResponse> response) {
                if (response != null) {
                    RecommendTextResponse recommendTextResponse = response.body();
                    if (recommendTextResponse != null && recommendTextResponse.data != null && !recommendTextResponse.data.isEmpty()) {
                        StorageManager.putString(context, "recommendText", JSON.toJSONString(recommendTextResponse.data));
                    }
                }
            }

            @Override
            public void onFailure(Call<RecommendTextResponse> call, Throwable t) {
                LogUtil.logError("", t);
            }
        });
    }
}
