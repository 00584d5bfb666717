/*
 * Shows one answered quiz question with its four options, marking the correct option and, if the
 * user's pick differs, the option the user chose. initUI reads position, question and answer from
 * the fragment arguments and takes the option texts and right answer from
 * StartGameActivity.questionList at that position. checkRightAnswer and checkWrongAnswer then
 * match those answers against the option texts shown.
 */
package talents.learnearn.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import talents.learnearn.Activity.StartGameActivity;
import talents.learnearn.Modules.QuestionBankInfo;
import talents.learnearn.R;

public class ShowDeclarationFragment extends Fragment {


    View rootView;
    TextView txt_ouestion, txt_ansA, txt_ansB, txt_ansC, txt_ansD, txt_declaration;
    String question, answerA, answerB, answerC, answerD, declaration, rightanswer,
            wronganswer, useranswer;
    /**
     * Refers to the activity's static list, so the position argument must be a valid index into it
     * when this fragment is created.
     */
    ArrayList<QuestionBankInfo> answerchecklist;
    int position;
    public ShowDeclarationFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_show_declartion, container, false);
        initUI();
        return rootView;
    }

    void initUI()
    {
        answerchecklist = StartGameActivity.questionList;
        position = getArguments().getInt("position");
        // getInt returns 0 when position is absent, so a missing argument shows the first
        // question's options.
        QuestionBankInfo questionBankInfo = answerchecklist.get(position);
        question = getArguments().getString("question");
        useranswer = getArguments().getString("answer");
        rightanswer=questionBankInfo.getRightanswer();

        txt_ouestion = rootView.findViewById(R.id.txt_ouestion);
        txt_ansA = rootView.findViewById(R.id.txt_ansA);
        txt_ansB = rootView.findViewById(R.id.txt_ansB);
        txt_ansC = rootView.findViewById(R.id.txt_ansC);
        txt_ansD = rootView.findViewById(R.id.txt_ansD);
        txt_declaration = rootView.findViewById(R.id.txt_declaration);

        txt_ouestion.setText(question);
        txt_ansA.setText(questionBankInfo.getAnswerA());
        txt_ansB.setText(questionBankInfo.getAnswerB());
        txt_ansC.setText(questionBankInfo.getAnswerC());
        txt_ansD.setText(questionBankInfo.getAnswerD());

        //Check for right answer
        checkRightAnswer();
        // Comparison is by exact text; e.g. right answer Paris and user answer Rome, with A Rome
        // and B Paris, gives B the right background and A the wrong one.
        if (!useranswer.equals(rightanswer))
        {
            //If wrong answer check wrong answer
            checkWrongAnswer();
        }
    }

    void checkRightAnswer()
    {

        // Matches by option text, not by letter; only the first option whose text equals the right
        // answer is marked, and none is marked if no text matches.
        if(rightanswer.equals(txt_ansA.getText().toString()))
        {
            txt_ansA.setBackground(getActivity().getDrawable(R.drawable.rightanswerbackground));
        }
        else if (rightanswer.equals(txt_ansB.getText().toString()))
        {
            txt_ansB.setBackground(getActivity().getDrawable(R.drawable.rightanswerbackground));
        }
        else if (rightanswer.equals(txt_ansC.getText().toString()))
        {
            txt_ansC.setBackground(getActivity().getDrawable(R.drawable.rightanswerbackground));
        }
        else if (rightanswer.equals(txt_ansD.getText().toString()))
        {
            txt_ansD.setBackground(getActivity().getDrawable(R.drawable.rightanswerbackground));
        }
    }

    void checkWrongAnswer()
    {

        // Runs only when the user's answer differs from the right one, so the option it marks can
        // never be the one already given the right-answer background.
        if(useranswer.equals(txt_ansA.getText().toString()))
        {
            txt_ansA.setBackground(getActivity().getDrawable(R.drawable.wronganswerbackground));
        }
        else if (useranswer.equals(txt_ansB.getText().toString()))
        {
            txt_ansB.setBackground(getActivity().getDrawable(R.drawable.wronganswerbackground));
        }
        else if (useranswer.equals(txt_ansC.getText().toString()))
        {
            txt_ansC.setBackground(getActivity().getDrawable(R.drawable.wronganswerbackground));
        }
        else if (useranswer.equals(txt_ansD.getText().toString()))
        {
            txt_ansD.setBackground(getActivity().getDrawable(R.drawable.wronganswerbackground));
        }
    }
}
