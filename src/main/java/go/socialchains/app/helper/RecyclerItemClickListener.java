/*
 * Turns raw touch events on a RecyclerView into item click and long-click callbacks by feeding
 * each intercepted event to a GestureDetector. A tap reported by the detector triggers onItemClick
 * for the child under the touch. A long press triggers onItemLongClick unless the flag set through
 * Linkclicked is on or the swipe flag from Utilities is off. Interception always returns false, so
 * the RecyclerView still scrolls and handles the touches itself.
 */
package go.socialchains.app.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes onTouchEvent report the tap on the up event, and that is
                // what lets onInterceptTouchEvent call onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && mListener != null && !linkclicked && Utilities.getIsSwipeItem()) {
                    mListener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
                // Set back to true after every long press, whether or not a callback ran.
                Utilities.setIsSwipeItem(true);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {

        try {
            // Pointer index of the pointer that triggered this action
            int action = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            View childView = view.findChildViewUnder(e.getX(action), e.getY(action));
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
        } catch (Exception e1) {
            ChatUtils.printLog("FileCreateDeleteLog", e1.getLocalizedMessage() + "");
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public void Linkclicked(boolean islinkcliked) {
        linkclicked = islinkcliked;
    }

    private boolean linkclicked = false;
}
