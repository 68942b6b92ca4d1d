/*
 * Moves seek bar progress to a new value in small timed steps instead of jumping there. A finger
 * lift or setSlideProgress records the start, target and offset, then starts a Handler message
 * loop. Each message advances progress, notifies the listener and reposts itself after 10 ms. An
 * offset of zero is shared by all three as the idle marker, and getSlideProgress uses it to choose
 * between the target and the live progress.
 */
package com.lanlebex.dollprint.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.lanlebex.dollprint.utils.Utils;

public class SlideSeekBar extends SeekBar {

    private static final String TAG = SlideSeekBar.class.getName();
    private OnProgressChangedListener mListener;
    private int mProgressOffset = 0;
    private int mStartProgress = 0;
    private int mTargetProgress = 0;

    /**
     * Animation step: move by a tenth of the total offset, then repost 10 ms later. It stops on
     * the first check that finds progress past start plus offset, or when progress can no longer
     * move (a step is at least 1). Example: 20 to 70 moves in steps
     * of 5 and ends at 75.
     */
    private Handler mH = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mProgressOffset == 0) {
                        break;
                    }
                    if (mProgressOffset > 0) {
                        if (getProgress() - mStartProgress > mProgressOffset) {
                            mProgressOffset = 0;
                            break;
                        }
                    } else {
                        if (getProgress() - mStartProgress < mProgressOffset) {
                            mProgressOffset = 0;
                            break;
                        }
                    }
                    // Integer division truncates toward zero, so offsets under 10 in size would
                    // give a zero step. Example: 20 to 13 has offset -7 and step -1, and it stops
                    // at 12 once 12-20 is below -7.
                    int step = mProgressOffset / 10;
                    if (step == 0) {
                        step = mProgressOffset > 0 ? 1 : -1;
                    }
                    int before = getProgress();
                    setProgress(before + step);
                    // ProgressBar clamps setProgress to 0..max. Example: at max 100 with a target
                    // of 120, the value stays 100 and the loop ends.
                    if (getProgress() == before) {
                        mProgressOffset = 0;
                        break;
                    }
                    // The listener gets the progress actually reached after each step, not the
                    // target.
                    if (mListener != null) {
                        mListener.onProgressChanged(SlideSeekBar.this, getProgress());
                    }
                    mH.sendEmptyMessageDelayed(0, 10);
                    invalidate();
                    break;
            }
        }

    };
    public SlideSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlideSeekBar(Context context) {
        this(context, null);
    }

    public SlideSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener li) {
        this.mListener = li;
    }

    /**
     * Offset is measured from the current progress, so a target equal to it gives 0 and the first
     * message does nothing. Removing queued messages first keeps a single loop running.
     */
    public void setSlideProgress(int progress) {
        mStartProgress = getProgress();
        mProgressOffset = progress - getProgress();
        mTargetProgress = progress;
        mH.removeMessages(0);
        mH.sendEmptyMessageDelayed(0, 10);
    }

    
    public synchronized int getSlideProgress() {
    	Utils.LOGD(TAG, "getSlideProgress");
        // While an animation is pending this returns mTargetProgress, which onTouchEvent and
        // setSlideProgress set.
        return mProgressOffset != 0 ? mTargetProgress : super.getProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            	// A max of 0 is replaced by 100 so that the proportion below can produce a target.
            	if(getMax() == 0){
        			setMax(100);
        		}
                // The target is the lift X as a share of the measured width. Example: width 400,
                // max 100 and lift at x=100 gives 25. A lift outside the bar gives a value outside
                // 0..max, which setProgress then clamps.
                mTargetProgress = (int) (event.getX() * getMax() * 1.0f / getMeasuredWidth());
                mStartProgress = getProgress();
                mProgressOffset = mTargetProgress - getProgress();
                mH.removeMessages(0);
                mH.sendEmptyMessageDelayed(0, 10);
                break;
        }
        // Every event also reaches SeekBar's own handling. Its result is ignored, and the view
        // always reports the event as handled.
        super.onTouchEvent(event);
        return true;
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(SlideSeekBar seekBar, int progress);
    }

}
