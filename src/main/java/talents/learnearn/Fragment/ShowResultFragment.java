/*
 * Displays a finished quiz. The Intent supplies the correct and total counts as strings and the
 * answered questions as a parcelable list; the list feeds ResultAdapter, whose rows show each
 * question numbered from 1 with the user's answer and the right one. A tap calls showDeclaration,
 * which adds ShowDeclarationFragment into frame_declaration on the back stack so back closes it.
 * showDeclaration also points the static BonanzaGameActivity.questionList at this list, state it
 * shares with the quiz screen.
 */
package talents.learnearn.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import talents.learnearn.Bonanza.BonanzaGameActivity;
import talents.learnearn.Modules.QuestionBankInfo;
import talents.learnearn.R;

/**
 * An Activity despite its name: shows a finished quiz as "correct of total" and each question
 * with the user's answer and the right one. Tapping a question opens ShowDeclarationFragment over
 * the list.
 */
public class ShowResultFragment extends AppCompatActivity {
    TextView txt_result;
    RecyclerView recycler_result;
    ArrayList<QuestionBankInfo> resultList;
    String total, correct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_result);
        setTitle("Results");
        // Read as strings and joined into text: "7" and "10" show as "7 of 10"; a missing extra
        // shows as "null".
        total = getIntent().getStringExtra("total");
        correct = getIntent().getStringExtra("correct");
        // The caller must pass the "result" extra: the adapter calls size() on this list.
        resultList = getIntent().getParcelableArrayListExtra("result");

        txt_result = (TextView) findViewById(R.id.txt_result);
        txt_result.setText(correct + " of " + total);
        recycler_result = (RecyclerView) findViewById(R.id.recycler_result);
        recycler_result.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recycler_result.setAdapter(new ResultAdapter(resultList));
    }

    /**
     * ShowDeclarationFragment reads its options from the static list of the quiz screen by
     * position, so that list is pointed at the list shown here first.
     */
    void showDeclaration(int position) {
        // position comes from the tapped row's getAdapterPosition.
        QuestionBankInfo info = resultList.get(position);
        // Assigned before the fragment is created so it finds these questions at the same
        // position.
        BonanzaGameActivity.questionList = resultList;
        ShowDeclarationFragment fragment = new ShowDeclarationFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("question", info.getQuestion());
        args.putString("answer", info.getUseranswer());
        fragment.setArguments(args);
        // Named back stack entry, so back removes the declaration and shows the list again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_declaration, fragment)
                .addToBackStack("declaration")
                .commit();
    }

    class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultHolder> {
        ArrayList<QuestionBankInfo> questionList;

        ResultAdapter(ArrayList<QuestionBankInfo> questionList) {
            this.questionList = questionList;
        }

        @NonNull
        @Override
        public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_result_row, parent, false);
            return new ResultHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final ResultHolder holder, int position) {
            QuestionBankInfo info = questionList.get(position);
            // Numbering starts at 1: the row at position 0 reads "1. " and the question.
            holder.txt_question.setText((position + 1) + ". " + info.getQuestion());
            holder.txt_useranswer.setText("Your answer: " + info.getUseranswer());
            holder.txt_rightanswer.setText("Right answer: " + info.getRightanswer());
            // The position is read from the holder at tap time rather than taken from bind time,
            // so a tap follows the row if items move.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeclaration(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return questionList.size();
        }

        class ResultHolder extends RecyclerView.ViewHolder {
            TextView txt_question, txt_useranswer, txt_rightanswer;

            ResultHolder(@NonNull View itemView) {
                super(itemView);
                txt_question = (TextView) itemView.findViewById(R.id.txt_question);
                txt_useranswer = (TextView) itemView.findViewById(R.id.txt_useranswer);
                txt_rightanswer = (TextView) itemView.findViewById(R.id.txt_rightanswer);
            }
        }
    }
}
