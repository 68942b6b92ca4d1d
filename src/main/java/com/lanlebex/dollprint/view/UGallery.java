/*
 * Makes a Gallery move one item per fling by sending a synthetic D-pad left or right key instead
 * of using the Gallery's fling scroll. The same key path serves an auto-slide loop and the
 * messages from outside that arrive through mTaskHandler. Auto-slide is a self-reposting handler
 * message that moves right every 3 s; a manual fling resets its countdown, and stopSlide cancels
 * it. When onItemSelected is called, the selected position is forwarded to changePointHandler.
 */
package com.lanlebex.dollprint.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;

public class UGallery extends Gallery implements AdapterView.OnItemSelectedListener {

	private boolean isAutoSlide = false;
	private final String TAG = "UGallery";
	/**
	 * Each message moves one item right and queues the next one 3000 ms later. The loop continues
	 * until message 0 is removed.
	 */
	private final Handler mTimeerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			UGallery.this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			mTimeerHandler.sendEmptyMessageDelayed(0, 3000);
		};
	};

	public UGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// e2 to the right of e1 means the finger moved right, which shows the previous item.
		// Example: down at x=300 and up at x=100 gives DPAD_RIGHT.
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (isScrollingLeft(e1, e2)) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		if (isAutoSlide) {
			// The restarted countdown gives a full 3 s pause after a manual fling before the next
			// automatic move.
			resetTimer();
		}
		// Returning true without calling super skips the Gallery's own fling, so velocity has no
		// effect.
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		sendPointMessage(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private void sendPointMessage(int currentitemId) {
		if (changePointHandler != null) {
			// The position is sent boxed as an Integer along with Task.TASK_OK and 0x1001. Nothing
			// is sent while no handler is set.
			changePointHandler.sendObjectMessage(
					Task.TASK_OK, Integer.valueOf(currentitemId), 0x1001);
		}
	}

	private TaskService.TaskHandler mTaskHandler = new TaskService.TaskHandler() {
		@Override
		public void onTaskObject(Message msg) {
			super.onTaskObject(msg);
			// arg1 1 moves left, 2 moves right and other values only reach the base handling.
			if (msg.arg1 == 1) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			} else if (msg.arg1 == 2) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		}
	};

	public TaskService.TaskHandler getmTaskHandler() {
		return mTaskHandler;
	}

	public void setmTaskHandler(TaskService.TaskHandler mTaskHandler) {
		this.mTaskHandler = mTaskHandler;
	}

	private TaskService.TaskHandler changePointHandler;

	public TaskService.TaskHandler getChangePointHandler() {
		return changePointHandler;
	}

	public void setChangePointHandler(TaskService.TaskHandler changePointHandler) {
		this.changePointHandler = changePointHandler;
	}

	@SuppressWarnings("unused")
	private int getNextPosition() {
		int currentPosition = getSelectedItemPosition();
		int totalCount = getCount();
		int newPosition = 0;
		if (totalCount > 0) {
			newPosition = (currentPosition + 1) % totalCount;
		}

		return newPosition;
	}

	private void resetTimer() {
		// Removing before posting keeps a single countdown pending.
		mTimeerHandler.removeMessages(0);
		mTimeerHandler.sendEmptyMessageDelayed(0, 3000);
	}

	public void stopSlide() {
		isAutoSlide = false;
		mTimeerHandler.removeMessages(0);
	}

	public void startSlide() {
		isAutoSlide = true;
		// The first automatic move comes after 4 s, and later ones come every 3 s from the handler
		// loop.
		mTimeerHandler.sendEmptyMessageDelayed(0, 4000);
	}

	public void destroy() {
		stopSlide();
	}

}
