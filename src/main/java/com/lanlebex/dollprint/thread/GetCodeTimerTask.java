/*
 * Counts down in seconds on a java.util.Timer and reports each remaining value to a TimerListener.
 * startTimer replaces any running timer, stores the listener and the values in fields, and
 * schedules a task that subtracts the interval on each tick. Each tick posts through timerHandler,
 * whose onTaskOk passes the current mTime to the listener; cancelTimer stops the countdown.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;
import android.os.Message;

import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class GetCodeTimerTask {
    private String TAG = "GetCodeTimerTask";
    private Context mContext;
    private int mTime = 60; // 默认倒计时为60秒
    private int mTimeInterval = 1000;
    private Timer mTimer = null;

    private TimerListener mTimerListener;

    public GetCodeTimerTask(Context act) {
        mContext = act;
    }

    /**
     * 开启倒计时，默认为倒计时60秒
     */
    public void startTimer(TimerListener timerListener) {
        startTimer(timerListener, 60, 1, false);
    }

    /**
     * 时间为秒
     * @param time
     */
    public void startTimer(TimerListener timerListener, int time) {
        startTimer(timerListener, time, 1, false);
    }


    /**
     * 开启定时器
     * @param timerListener 接口回调
     * @param time 倒计时长
     * @param timeInterval 时间间隔
     * @param cycle 是否循环
     */
    public void startTimer(TimerListener timerListener, int time, final int timeInterval, final boolean cycle) {

        // 如果已经开启了定时器，则取消之前的定时器
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mTime = time;
        mTimeInterval = timeInterval;
        mTimerListener = timerListener;
        mTimer = new Timer();
        // The first tick runs at once. With time 60 and interval 1 the listener first sees 59,
        // then one less each second, and a non-cycling timer cancels itself on the tick that
        // reaches 0. With cycle true it keeps running and mTime goes below zero until cancelTimer
        // or another startTimer.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mTime -= mTimeInterval;
                if (mTime <= 0 && !cycle) {
                    mTimer.cancel();
                }

                if (timerHandler != null) {
                    timerHandler.sendEmptySucessMessage();
                }
            }
        }, 0, mTimeInterval * 1000);
    }

    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    // 接口回调
    public interface TimerListener {
        public void onCountdown(int time);
    }

    TaskService.TaskHandler timerHandler = new TaskService.TaskHandler() {
        @Override
        public void onTaskOk(Message msg) {
            if (mTimerListener != null) {
                // mTime is read when the handler runs, not captured at the tick.
                Utils.LOGD(TAG, "onCountdown = " + mTime);
                mTimerListener.onCountdown(mTime);
            }
        }
    };
}
