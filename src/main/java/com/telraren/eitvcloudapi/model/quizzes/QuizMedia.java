/*
 * Gson wrapper for a quiz response, bundling the quiz definition, the answers given and the result
 * computed for them.
 */
package com.telraren.eitvcloudapi.model.quizzes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class QuizMedia implements Serializable {


    @SerializedName("quiz")
    public QuizzInfo quiz;
    @SerializedName("answers")
    public LinkedList<Answer> answers;
    @SerializedName("quiz_result")
    public QuizResult quiz_result;


}
