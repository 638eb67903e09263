/*
 * Lets a chat row be dragged right to trigger a reply, and draws a growing reply icon in the gap
 * behind the row. ItemTouchHelper first calls getMovementFlags, which records the row's view, then
 * calls onChildDraw on every frame. onChildDraw installs a touch listener on the RecyclerView and
 * draws the icon. When the finger lifts, the listener raises mSwipeBack so the row springs back
 * instead of being swiped away, and fires the callback if the row had moved at least 100 dp. All
 * of this state lives in shared fields, so an instance tracks one row at a time.
 */
package go.socialchains.app.chat.chatarea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import go.socialchains.app.R;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.Utilities;

public class SwipeController extends ItemTouchHelper.Callback {

    /**
     * mDx is the last dX passed on to the default drawing. mReplyButtonProgress runs from 0 to 1
     * as the icon fades and grows in.
     */
    private float mDx = 0, mReplyButtonProgress = 0;
    private long mLastReplyButtonAnimationTime = 0;
    private boolean mSwipeBack = false, mIsVibrating = false, mStartTracking = false;
    /**
     * The offsets are in dp and are converted on each use. The background color is applied as a
     * MULTIPLY tint.
     */
    private int mBackgroundColor = 0x20606060, mReplyBackgroundOffset = 18, mReplyIconXOffset = 12, mReplyIconYOffset = 11;
    private Drawable mReplyIcon, mReplyIconBackground;
    private ISwipeControllerActions mSwipeControllerActions;
    private RecyclerView.ViewHolder mCurrentViewHolder;
    private Context mContext;
    private View mView;
    public SwipeController(Context context, ISwipeControllerActions actions ) {
        mContext = context;
        mSwipeControllerActions = actions;
        mReplyIcon = ContextCompat.getDrawable(context, R.drawable.ic_reply_back);
        mReplyIconBackground = ContextCompat.getDrawable(mContext, R.drawable.ic_round_shape);
    }

    public SwipeController(Context context, ISwipeControllerActions actions, int replyIcon, int replyButtonDrawable, int backgroundColor) {
        mContext = context;
        mSwipeControllerActions = actions;
        mReplyIcon = ContextCompat.getDrawable(context, replyIcon);
        mReplyIconBackground = ContextCompat.getDrawable(mContext, replyButtonDrawable);
        mBackgroundColor = backgroundColor;
    }
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Caches the row's view. onChildDraw, the touch listener and drawReplyButton all read
        // mView, so this call has to come first.
        mView = viewHolder.itemView;
        return makeMovementFlags(0, ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // Only writes a log line. The reply action is fired from the touch listener instead.
        ChatUtils.printLog("FileCreateDeleteLog","");

    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Consumes the flag once: returning 0 reports no swipe direction, so ItemTouchHelper
        // animates the row back. Later lookups follow the normal rule.
        if (mSwipeBack) {
            mSwipeBack = false;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
            setTouchListener(recyclerView, viewHolder);

        // The row follows the finger until it is 130 dp out. Past that point, only a move back to
        // the left (a dX smaller than the last one) is passed on, so the row stays near 130 dp
        // while the finger keeps going.
        if (mView.getTranslationX() < convertToDp(130) || dX < mDx) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            mDx = dX;
            mStartTracking = true;
        }
        mCurrentViewHolder = viewHolder;
        drawReplyButton(c);
    }

    private void setTouchListener(RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        // Replaces the RecyclerView's single touch listener on each swipe frame. Returning false
        // leaves every event to the view's usual handling.
        recyclerView.setOnTouchListener((view, motionEvent) -> {
            if(motionEvent.getAction() ==MotionEvent. ACTION_CANCEL|| motionEvent.getAction() == MotionEvent.ACTION_UP){
                mSwipeBack = true;
            } else {
                mSwipeBack = false;
            }
            if (mSwipeBack) {
                Utilities.setIsSwipeItem(false);
                // The action fires only if the row is at least 100 dp out when the gesture ends or
                // is cancelled.
                if (Math.abs(mView.getTranslationX()) >= convertToDp(100)) {
                    mSwipeControllerActions.onSwipePerformed(view,viewHolder.getAdapterPosition());

                }
            }

            return false;
        });
    }

    /**
     * Despite its name, this treats its argument as dp and returns pixels.
     */
    private int convertToDp(int pixels) {
        return getDP(pixels, mContext);
    }

    public static int getDP(float dp, Context context) {
        if (dp == 0) {
            return 0;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds up. For example, 130 dp at density 2.75 gives 357.5, which becomes 358 px.
        return (int) Math.ceil(density * dp);
    }

    private void drawReplyButton(Canvas canvas) {
        if (mCurrentViewHolder == null) {
            return;
        }
        float translationX = mView.getTranslationX();
        long newTime = System.currentTimeMillis();
        // Frame time is capped at 17 ms, so after a pause progress steps by at most 17/180 ≈
        // 0.094. A full fade from 0 to 1 takes about 180 ms of frames.
        long dt = Math.min(17, newTime - mLastReplyButtonAnimationTime);
        mLastReplyButtonAnimationTime = newTime;
        // The icon grows once the row is 30 dp out, shrinks while the row is between 0 and 30 dp,
        // and resets along with the tracking flags when the row is back at 0.
        boolean showing = translationX >= convertToDp(30);
        if (showing) {
            if (mReplyButtonProgress < 1.0f) {
                mReplyButtonProgress += dt / 180.0f;
                if (mReplyButtonProgress > 1.0f) {
                    mReplyButtonProgress = 1.0f;
                } else {
                    mView.invalidate();
                }
            }
        } else if (translationX <= 0.0f) {
            mReplyButtonProgress = 0.0f;
            mStartTracking = false;
            mIsVibrating = false;
        } else {
            if (mReplyButtonProgress > 0.0f) {
                mReplyButtonProgress -= dt / 180.0f;
                if (mReplyButtonProgress < 0.1f) {
                    // Below 0.1 the progress snaps to 0.
                    mReplyButtonProgress = 0.0f;
                }
            }
            mView.invalidate();
        }
        int alpha;
        int x;
        float y;
        float progress;

        if (showing) {
            if (mReplyButtonProgress <= 0.8f) {
                // While showing, the scale overshoots: it reaches 1.2 at progress 0.8 and settles
                // to 1.0 at progress 1. For example, 0.9 gives 1.2 − 0.2 × 0.5 = 1.1. Alpha is
                // full by 0.8, and 0.4 gives 127.
                progress = 1.2f * (mReplyButtonProgress / 0.8f);
            } else {
                progress = 1.2f - 0.2f * ((mReplyButtonProgress - 0.8f) / 0.2f);
            }
            alpha = Math.min(255, (int) (mReplyButtonProgress / 0.8f * 255));
        } else {
            progress = mReplyButtonProgress;
            alpha = Math.min(255, (int) (mReplyButtonProgress * 255));
        }
        mReplyIconBackground.setAlpha(alpha);
        mReplyIcon.setAlpha(alpha);
        if (mStartTracking) {
            // The haptic tap fires once per drag, when the row crosses 100 dp, the same distance
            // that triggers the action. mIsVibrating is cleared only when the row returns to 0.
            if (!mIsVibrating) {
                if (mView.getTranslationX() >= convertToDp(100)){
                    mView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    mIsVibrating = true;
                }
            }
        }
        // The icon sits halfway into the exposed gap, capped at 65 dp once the row passes 130 dp.
        // y is the row's vertical center.
        if (mView.getTranslationX() > convertToDp(130)) {
            x = convertToDp(130) / 2;
        } else {
            x = (int) mView.getTranslationX() / 2;
        }
        y = mView.getTop() + mView.getMeasuredHeight() / 2.0f;
        mReplyIconBackground.setColorFilter(mBackgroundColor, PorterDuff.Mode.MULTIPLY);

        // Both bounds scale with progress around (x, y). The background is a square with a
        // half-side of 18 dp, and the icon a box with half-extents of 12 by 11 dp.
        mReplyIconBackground.setBounds(new Rect((int) (x - convertToDp(mReplyBackgroundOffset) * progress), (int) (y - convertToDp(mReplyBackgroundOffset) * progress), (int) (x + convertToDp(mReplyBackgroundOffset) * progress), (int) (y + convertToDp(mReplyBackgroundOffset) * progress)));
        mReplyIconBackground.draw(canvas);

        mReplyIcon.setBounds(new Rect((int) (x - convertToDp(mReplyIconXOffset) * progress), (int) (y - convertToDp(mReplyIconYOffset) * progress), (int) (x + convertToDp(mReplyIconXOffset) * progress), (int) (y + convertToDp(mReplyIconYOffset) * progress)));
        mReplyIcon.draw(canvas);

        mReplyIconBackground.setAlpha(255);
        mReplyIcon.setAlpha(255);

    }
    public interface ISwipeControllerActions {
        void onSwipePerformed(View view,int position);
    }
}
