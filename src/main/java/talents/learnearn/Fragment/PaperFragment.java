/*
 * Shows two cards, one for each paper. Tapping a card opens PaperViewFragment with the matching
 * paper number passed as an argument.
 */
package talents.learnearn.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talents.learnearn.R;

public class PaperFragment extends Fragment implements View.OnClickListener {

    RecyclerView recyclerView;
    CardView paper1,paper2;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paper,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView=view.findViewById(R.id.rv_papers);
        paper1 = view.findViewById(R.id.cv_paper1);
        paper2 = view.findViewById(R.id.cv_paper2);

        paper1.setOnClickListener(this);
        paper2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The paper number goes into the "paper" argument, which PaperViewFragment reads to choose
        // what to load.
        Fragment modelFragment = new PaperViewFragment();
        Bundle bundle = new Bundle();
        // Only the two card ids lead anywhere; for any other view the new fragment is dropped.
        switch (v.getId()){
            case R.id.cv_paper1:
                bundle.putInt("paper", 1);
                modelFragment.setArguments(bundle);
                // Added to the back stack so Back returns to this list. commitAllowingStateLoss
                // lets the commit go ahead even after the activity's state has been saved.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, modelFragment)
                        .addToBackStack(null).commitAllowingStateLoss();
                break;
            case R.id.cv_paper2:
                bundle.putInt("paper", 2);
                modelFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, modelFragment)
                        .addToBackStack(null).commitAllowingStateLoss();
                break;
        }
    }
}
