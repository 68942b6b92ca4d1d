/*
 * Base class for background work that TaskService queues and runs on its worker threads. A
 * subclass puts its non-UI work in run() and reports results through the attached TaskHandler.
 * Before calling run(), the worker passes itself to setTaskThread and clears it afterwards, so
 * cancel() reaches a thread only while the task is running. A task that is still waiting only gets
 * its exit flag set, and workers then pass over it. A task ID other than NO_TASK_ID makes
 * TaskService treat separate instances with that ID as the same task.
 */
package com.lanlebex.dollprint.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 抽象任务类
 * 所有需要在后台线程中运行的任务，都要继承这个类，实现run()方法，
 * 以及基本的一些方法
 */
public abstract class Task implements Runnable{
    private static String TAG = "Task";
    public static final int NO_TASK_ID = -1;
    @Deprecated
    private Activity mAct; //当前在那个Activity中
    protected Context mContext; //当前在哪个Service中
    private boolean isDaemon = false; // 当前任务是否为守护线程任务
    private TaskService.WorkThread mTaskThread; //执行当前任务的线程
    /**
     * Once set, nothing shown resets it: newTask drops a task with this flag, and workers skip it
     * in the waiting list.
     */
    private boolean isExit = false; // 当前线程的流程是否结束，表示不再执行
    /**
     * While this is NO_TASK_ID, TaskService's duplicate and cancel lookups match this task only by
     * identity.
     */
    private int mTaskID = NO_TASK_ID;
    private boolean isOpenThread = true; // 表示是否需要起线程异步执行这个任务

    protected TaskService.TaskHandler mHandler; // 任务所关联的Handler
    public static final int UserLoginTASK = 0x00006003;
    //上传模型信息
    public static final int UploadModelInfoTASK = 0x00006001;
    public static final int TASK_NONE = 0x10000000;
    public static final int TASK_OK = 0x10000001;
    public static final int TASK_FAILED = 0x10000002;
    public static final int CUSTOM = 0x10000004;
    public static final int TASK_TIMER = 0x10000003;
    public static final int TASK_CANCELED = 0x10000005;

    public Task(Context ctx) {
        mContext = ctx;
    }

    public Task(Context ctx, TaskService.TaskHandler hanlder){
        this.mContext = ctx;
        this.mHandler = hanlder;
    }

    public Task(Context ctx, TaskService.TaskHandler hanlder, int id){
        this.mContext = ctx;
        this.mHandler = hanlder;
        this.mTaskID = id;
    }

    public int getTaskID() {
        Utils.LOGD(TAG, "mTaskID = " + mTaskID);
        return mTaskID;
    }

    public void setTaskID(int taskID) {
        this.mTaskID = taskID;
    }



    public void setExitStatus() {
        isExit = true;
    }

    public boolean getExitStatus() {
        return isExit;
    }

    public void setTaskThread(TaskService.WorkThread t) {
        mTaskThread = t;
    }

    public TaskService.WorkThread getTaskThread() {
        return mTaskThread;
    }

    /**
     * 取消当前任务
     */
    public void cancel() {
        // A running task's worker is flagged so its loop ends after this task, and the task is
        // marked exited. Then onTaskCanceled(null) is called directly on the calling thread, not
        // posted as a message. A task that is not running only gets the exit flag.
        if (mTaskThread != null) {
            mTaskThread.cancel();
            if (mTaskThread.isAlive()) {
                Utils.LOGD(TAG, "## 当前线程被强制关闭了。" + mTaskThread.getName());
                isExit = true;
                // The interrupt only breaks blocking calls such as wait or sleep; run() must check
                // getExitStatus() or the interrupt itself to stop early.
                mTaskThread.interrupt();
            }

            if(mHandler != null){
                mHandler.onTaskCanceled(null);
            }
        } else {
            isExit = true;
        }
    }

    /**
     * 当前任务是否为守护线程任务
     * @return 当前任务是否为守护线程任务
     */
    public boolean isDaemon() {
        return isDaemon;
    }

    /**
     * 设置当前任务是否为后台任务
     * @param isDaemon 设置当前任务是否为后台任务
     */
    public void setAsDaemon(boolean isDaemon) {
        this.isDaemon = isDaemon;
    }

    public TaskService.TaskHandler getHandler() {
        return mHandler;
    }

    public void setHandler(TaskService.TaskHandler mHandler) {
        this.mHandler = mHandler;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context){
        mContext = context;
    }

    @Deprecated
    public Context getActivity() {
        return mContext;
    }

    /*******
     * 当前Task所有需要做的主要工作都在这个方法中实现，
     * 但是，Activity交给这个方法的主要是非UI操作的逻辑，
     * 在做完这个方法中的主要逻辑的处理后，将输出数据的处理交给
     * 同TaskService关联的Handler做出处理
     *******/
    public abstract void run();

}
