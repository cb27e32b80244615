/*
 * Holds a quiz ID and a user ID and acts as its own Retrofit callback. receiveQuiz hands this
 * object and the stored quiz ID to HttpRequester.requestQuiz, and the result arrives later in
 * onResponse or onFailure.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;
import com.telraren.eitvcloudapi.network.HttpRequester;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnswerQuiz implements Callback {
    private String quizID;
    private String userID;

    public AnswerQuiz(String quizID, String userID) {
        this.quizID = quizID;
        this.userID = userID;
    }

    /**
     * Reads quizID at call time, so setQuizID must run first to fetch a different quiz.
     */
    public void receiveQuiz(){
        HttpRequester.requestQuiz(this, this.quizID);
    }

    @Override
    public void onResponse(Call call, Response response) {

        // A body of any other type, including null, skips the block, and a non-successful status
        // inside it is only logged as a stack trace.
        if(response.body() instanceof QuizMedia) {
            if (!response.isSuccessful()) {
                try {
                    throw new Exception("Response from get quiz not successful");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            QuizMedia quizMedia = (QuizMedia) response.body();
        }

    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Network or conversion failures are only printed.
        t.printStackTrace();
    }

    public String getQuizID() {
        return quizID;
    }

    public String getUserID() {
        return userID;
    }

    //Setters
    public void setQuizID(String quizID) {
        this.quizID = quizID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
