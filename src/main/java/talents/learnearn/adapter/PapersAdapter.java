/*
 * RecyclerView adapter that would bind items into PaperViewHolder instances, each of which wraps
 * one item view passed in when it is created.
 */
package talents.learnearn.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class PapersAdapter  extends RecyclerView.Adapter<PapersAdapter.PaperViewHolder> {


    @NonNull
    @Override
    public PaperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull PaperViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // A count of zero tells the RecyclerView there are no rows, so it requests no holders and
        // binds nothing.
        return 0 ;
    }

    public class PaperViewHolder extends RecyclerView.ViewHolder {
        public PaperViewHolder(View itemView) {
            super(itemView);
        }
    }
}
