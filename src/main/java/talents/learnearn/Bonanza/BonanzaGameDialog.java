/*
 * Promotes the bonanza game in a dialog fragment. On the bonanza weekday it shows a play banner,
 * and its button opens BonanzaGameActivity. On other days it shows a subscribe banner, and the
 * button opens MySubscription with the "special" extra. The weekday is read once when the fragment
 * is built. The size comes from two dimension resources, which are read in onCreateView and
 * applied to the window in onResume.
 */
package talents.learnearn.Bonanza;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Calendar;

import talents.learnearn.Fragment.MySubscription;
import talents.learnearn.LearnEarn;
import talents.learnearn.R;
import talents.learnearn.Util.AppController;

public class BonanzaGameDialog extends DialogFragment implements BonanzaPurchaseInterFace {
    private AVLoadingIndicatorView avLoadingIndicatorView;
    Calendar calendar = Calendar.getInstance();
    /**
     * Calendar.DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7) and is compared with
     * LearnEarn.BONANZA_Day; it is fixed when the instance is created.
     */
    private int day = calendar.get(Calendar.DAY_OF_WEEK);
    AppController appController;
    private int h;
    private int w;
    Button playGameButton;

    /**
     * The title is stored in the arguments bundle under "title", so it survives fragment
     * re-creation.
     */
    public static BonanzaGameDialog newInstance(String title) {
        BonanzaGameDialog frag = new BonanzaGameDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // onResume applies the same size again after onCreateView has read both dimensions.
        dialog.getWindow().setLayout(w, h);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        appController=new AppController(getActivity());
        // The dimension resources are converted to pixels and truncated to int.
        h = (int) (getResources().getDimension(R.dimen.bonanza_dialog_hight));
        w= (int) getResources().getDimension(R.dimen.bonanza_dialog_width);
        View rootView = inflater.inflate(R.layout.fragment_bonanza, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is resized on every resume, once w and h hold the resource values, so it
        // matches the dimension resources.
        getDialog().getWindow().setLayout(w, h);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avl_view);
        avLoadingIndicatorView.hide();
        ImageView imageView=view.findViewById(R.id.iv_back);
        // Both the memory and disk caches are skipped, so the banner is fetched anew each time the
        // dialog shows.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        String url;
        if (day==LearnEarn.BONANZA_Day) {
            url="https://www.quizapp.example/uploads/holiday-specials/play_bonanza.png";
        }else {
            url="https://www.quizapp.example/uploads/holiday-specials/subscribe.png";
        }
        Glide.with(getContext()).load(url).apply(requestOptions).into(imageView);
        playGameButton=view.findViewById(R.id.btn_play_bonnaza);
        TextView dissmiss=view.findViewById(R.id.tv_dismiss);
        dissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        playGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the same fixed day value as the banner choice, so the button's action
                // always matches the image shown.
                if (day==LearnEarn.BONANZA_Day){
                    openBonanzaGame();
                }else {
                    // The dialog is dismissed before MySubscription starts with the boolean extra
                    // "special" set to true.
                    dismiss();
                    Intent intent=new Intent(getContext(), MySubscription.class);
                    intent.putExtra("special",true);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void showProgress() {
        avLoadingIndicatorView.show();
    }

    @Override
    public void hideProgress() {
avLoadingIndicatorView.hide();
    }

    @Override
    public void showMesssage(String message) {

    }

    @Override
    public void openBonanzaGame() {
        // If starting the activity throws, the exception is swallowed and dismiss is skipped, so
        // the dialog stays open.
        try {
            startActivity(new Intent(getContext(),BonanzaGameActivity.class));
            dismiss();
        }catch (Exception e){}
    }
}
