package com.telraren.eitvcloudapi.network.utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stands in for a null callback, since Retrofit's enqueue does not accept null; ignores the result.
 */
public class EmptyCallback implements Callback {

    /**
     * Both methods do nothing, so results and failures of these calls are dropped.
     */
    @Override
    public void onResponse(Call call, Response response) {

    }

    @Override
    public void onFailure(Call call, Throwable t) {

    }
}
