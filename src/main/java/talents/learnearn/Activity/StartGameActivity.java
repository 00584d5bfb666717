package talents.learnearn.Activity;

import talents.learnearn.Bonanza.BonanzaGameActivity;
import talents.learnearn.Server.VolleyRequest;
import talents.learnearn.config.Constants;

/**
 * The daily quiz. It runs on the bonanza quiz engine and differs only in where its questions come
 * from (the backend draws them from the subjects the user chose) and where its answers go. The
 * static questionList is the one inherited from BonanzaGameActivity.
 */
public class StartGameActivity extends BonanzaGameActivity {

    @Override
    protected void requestQuestions() {
        VolleyRequest.getQuestionByCategory(this, Constants.GET_BONZA_QUS, this);
    }

    @Override
    protected String getSubmitUrl() {
        return "https://admin.quizapp.example/Questions/SubmitQuiz";
    }
}
