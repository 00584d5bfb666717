/*
 * Passes every touch event that reaches the RecyclerView to one GestureDetector and turns what it
 * detects into ClickListener calls, but never claims the events, so scrolling and the rows' own
 * views still get them. A tap is reported from onInterceptTouchEvent when the detector says it
 * handled the event. A long press is reported from inside the detector's onLongPress callback.
 * Both paths map the touched view to an adapter position and drop the event when there is none.
 */
package talents.learnearn.Interface;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long presses on RecyclerView rows: a tap calls onClick and a long press calls
 * onLongClick with the row's view and its adapter position.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Built once in the constructor and fed from onInterceptTouchEvent.
     */
    private GestureDetector gestureDetector;
    private ClickListener clickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes gestureDetector.onTouchEvent report true for the up
                // event that ends a tap, which onInterceptTouchEvent treats as a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The long press comes later through the detector, so the row is looked up again
                // from the press coordinates.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // A row with no current adapter position is skipped rather than reported.
                    if (position != RecyclerView.NO_POSITION) {
                        clickListener.onLongClick(child, position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Found before the detector runs, so the row reported is the one under this event's
        // coordinates.
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector sees every event; a completed tap on a row reports that row.
        if (gestureDetector.onTouchEvent(e) && child != null && clickListener != null) {
            int position = rv.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onClick(child, position);
            }
        }
        // Never intercepts, so this listener's onTouchEvent is not called and the gesture stays
        // with the RecyclerView and its rows.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Both methods get the touched row's view and its adapter position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
