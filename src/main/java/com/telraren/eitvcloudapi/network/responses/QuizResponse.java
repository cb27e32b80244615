/*
 * Gson-bound quiz submission reply: a boolean status and errors.quiz_result, which holds general
 * messages under FIELD and, for each question, a question_id with its value messages.
 */
package com.telraren.eitvcloudapi.network.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuizResponse {

    @SerializedName("status")
    public boolean status;
    @SerializedName("errors")
    public Errors errors;

    public class Errors {
        @SerializedName("quiz_result")
        public QuizResult quizResult;
    }

    public class QuizResult {
        @SerializedName("FIELD")
        public List<String> field;
        /**
         * The dotted name is matched as one literal key, not as a nested path.
         */
        @SerializedName("quiz.questions.answers")
        public List<QuizQuestionAnswers> quizQuestionAnswers;
    }

    public class QuizQuestionAnswers {
        @SerializedName("question_id")
        public String question_id;
        @SerializedName("errors")
        public ErrorsQuiz errors;
    }

    public class ErrorsQuiz {
        @SerializedName("value")
        public List<String> value;
    }

}
