/*
 * Retrofit multipart endpoint posting to quizzes/{quiz_id}.json. Each PartMap entry becomes a
 * named form part, and the list supplies prebuilt parts such as files. Callers build the
 * RequestBody and MultipartBody.Part values themselves.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.network.responses.QuizResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

//Multipart

public interface PostQuizRequest {

    @Multipart
    @POST("quizzes/{quiz_id}.json")
    Call<QuizResponse> postQuiz(@Path("quiz_id") String id, @PartMap Map<String, RequestBody> params, @Part List<MultipartBody.Part> file);

}
