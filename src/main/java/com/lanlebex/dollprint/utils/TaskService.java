/*
 * Keeps static lists of waiting and running Task objects and a pool of WorkThread workers, plus an
 * Android Service that the first newTask call starts. newTask adds a task to the waiting list,
 * then either starts a new worker or wakes idle ones with notifyAll on mThreadPool. A worker moves
 * the first non-exited waiting task to the running list and runs it on its own thread. It removes
 * the task when done and waits on mThreadPool when nothing runnable is queued. Lookups and cancels
 * scan both lists and match by identity or by a shared ID. TaskHandler delivers results as
 * Messages whose what codes are Task constants.
 */
package com.lanlebex.dollprint.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;

public class TaskService extends Service {
    public static final String TAG = "TaskService";
    private static final String THREAD_PREFIX = "TaskThread:";
    /**
     * newTask stops creating workers and only wakes existing ones once sThreadCount exceeds this,
     * which means five or more live workers.
     */
    private static final int MAX_THREAD_COUNT = 4;
    /**
     * These lists are static and shared by every caller; each list is always locked on itself
     * before it is read or changed.
     */
    private static ArrayList<Task> mWaitTaskList = new ArrayList<Task>(); // 待执行的任务列表
    private static ArrayList<Task> mRunningTaskList = new ArrayList<Task>(); // 正在执行的任务列表
    private static ArrayList<WorkThread> mThreadPool = new ArrayList<WorkThread>(); // 线程池
    /**
     * This follows only startTaskService and stopTaskService calls, not the Service's real
     * lifecycle callbacks.
     */
    private static boolean isServiceStart = false; // Service是否已经启动
    /**
     * WorkThread.run increments this on entry and decrements it on exit, always under sLock.
     */
    private static int sThreadCount = 0; // 当前正在运行的线程数
    private static Object sLock = new Object(); // 用户用作同步的锁

    private Message msg;
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so there is no binder.
        return null;
    }

    /**
     * 开启后台任务服务
     * @param context 上下文Context
     */
    public static void startTaskService( Context context ) {
        Intent intent = new Intent(context, TaskService.class);
        context.startService(intent);

        Utils.LOGD(TAG, "startTaskService方法被执行");
        // The flag is set as soon as the start request is sent, before onCreate has run, so later
        // newTask calls don't send the request again.
        isServiceStart = true;
    }

    /**
     * 停止后台任务服务
     * @param context 上下文
     */
    public static void stopTaskService( Context context ) {
        Utils.LOGD(TAG, "stopTaskService方法被执行");
        // A nonzero count is only logged; the service is still stopped. Workers are plain threads,
        // so they keep running.
        if (sThreadCount != 0) {
            Utils.LOGE(TAG,"还有未执行完的任务");
        }

        Intent intent = new Intent( context, TaskService.class);
        context.stopService(intent);
        isServiceStart = false;
    }

    /**
     * Activity/Service 关闭时，要调用这个方法。
     * 非主线程（守护线程）中的任务不能被关闭
     * @param context 任务运行时的上下文
     */
    public static void onDestroy(Context context){
        // This is a static method with a Context parameter, so it does not override
        // Service.onDestroy, and callers must invoke it from their own teardown. Tasks are matched
        // by reference to the given context, and daemon tasks are left alone.
        synchronized(mWaitTaskList) {
            for (Task t : mWaitTaskList) {
                if (t.getContext() == context && !t.isDaemon()) {
                    t.cancel();
                }
            }
        }

        synchronized(mRunningTaskList) {
            for (Task t : mRunningTaskList) {
                if (t.getContext() == context && !t.isDaemon()) {
                    t.cancel();
                }
            }
        }
    }

    /**
     * 将一个新的任务添加到当前TaskService中去，
     * 新添加的任务将会被起一个新的线程来执行。
     * 如果是守护线程的任务，则这个任务不会被Activity/Service的关闭方法所中止。
     * 如果没有开启这项服务的话，将会自动开启，但是，没有自动结束的功能。
     * 可以通过cancelTask()/cancel()来结束
     * @param t 需要加入任务管理队列中的任务
     * @param name 将要启动的线程的名字
     * @param priority 线程的优先级：1-10
     */
    public static void newTask(Task t, String name, int priority) {
        // A task already marked exited is dropped before the service is started or any queue is
        // touched; a null task skips this check.
        if (t != null && t.getExitStatus()) {
            Utils.LOGD(TAG, name + ": 不再执行，直接退出。");
            return;
        }

        if (!isServiceStart) {
            startTaskService(t.getActivity() );
        }
        Utils.LOGD(TAG, "newTask方法被执行");
        // Duplicates are dropped silently. For example, a second task with ID UserLoginTASK is
        // ignored while another task with that ID is waiting or running.
        if (hasTask(t)) {
            return;
        }

        synchronized(mWaitTaskList) {
            mWaitTaskList.add(t);
        }

        if (sLock != null) {
            synchronized(sLock) {
                // With MAX_THREAD_COUNT at 4, this branch is taken only once five or more workers
                // have counted themselves in run().
                if (sThreadCount > MAX_THREAD_COUNT) {
                    synchronized(mThreadPool) {
                        mThreadPool.notifyAll();
                    }
                    return ;
                }
            }
        }

        // The pool holds busy workers as well as idle ones. For example, 2 waiting tasks and 1
        // pooled thread start a new thread, while 1 waiting task and 2 pooled threads only wake
        // the pool.
        if (mWaitTaskList.size() > mThreadPool.size()) {
            WorkThread thr = new WorkThread(THREAD_PREFIX + name, priority);
            Utils.LOGD(TAG, "# 启动新线程" + thr.getName());
            synchronized(mThreadPool) {
                mThreadPool.add(thr);
                thr.start();
            }
        } else {
            Utils.LOGD(TAG, "# 唤醒等待线程");
            synchronized(mThreadPool) {
                mThreadPool.notifyAll();
            }
        }
    }

    /**
     * 将一个新的任务添加到当前TaskService中去，
     * 新添加的任务将会被起一个新的线程来执行。
     * 线程的默认优先级为5。
     * 如果是守护线程的任务，则这个任务不会被Activity/Service的关闭方法所中止。
     * 如果没有开启这项服务的话，将会自动开启，但是，没有自动结束的功能。
     * 可以通过cancelTask()/cancel()来结束
     * @param t 需要加入任务管理队列中的任务
     */
    public static void newTask(Task t) {
        // The thread name defaults to the task's fully qualified class name.
        newTask(t, t.getClass().getName() );
    }

    /**
     * 将一个新的任务添加到当前TaskService中去，
     * 新添加的任务将会被起一个新的线程来执行。
     * 线程的默认优先级为5。
     * 如果是守护线程的任务，则这个任务不会被Activity/Service的关闭方法所中止。
     * 如果没有开启这项服务的话，将会自动开启，但是，没有自动结束的功能。
     * 可以通过cancelTask()/cancel()来结束
     * @param t 需要加入任务管理队列中的任务
     * @param name 将要启动的线程的名字
     */
    public static void newTask(Task t, String name) {
        // 5 is the middle of Thread's 1–10 priority range.
        newTask(t, name, 5);
    }

    /**
     * 取消等待队列中或正在执行的任务的关联的线程
     * @param t 需要执行cancel方法的任务的实例
     */
    public static void cancelTask(Task t) {
        // Only the first match is cancelled: the waiting list is scanned before the running list,
        // and a match by ID counts only when t has an ID.
        synchronized(mWaitTaskList) {
            for (Task task : mWaitTaskList) {
                if (task == t) {
                    task.cancel();
                    return;
                } else if (t.getTaskID() != Task.NO_TASK_ID 
                        && task.getTaskID() == t.getTaskID()) {
                    task.cancel();
                    return;
                }
            }
        }

        synchronized(mRunningTaskList) {
            for (Task task : mRunningTaskList) {
                if (task == t) {
                    task.cancel();
                    return;
                } else if (t.getTaskID() != Task.NO_TASK_ID 
                        && task.getTaskID() == t.getTaskID()) {
                    task.cancel();
                    return;
                }
            }
        }
    }

    /**
     * 取消一个等待队列中或正在执行的任务的关联的线程
     * @param taskID
     */
    public static void cancelTask(int taskID) {
        synchronized(mWaitTaskList) {
            for (Task task : mWaitTaskList) {
                // Passing NO_TASK_ID never matches, because tasks without an ID are excluded.
                if ( task.getTaskID() != Task.NO_TASK_ID
                        && task.getTaskID() == taskID) {
                    task.cancel();
                    return;
                }
            }
        }

        synchronized(mRunningTaskList) {
            for (Task task : mRunningTaskList) {
                if (task.getTaskID() != Task.NO_TASK_ID
                        && task.getTaskID() == taskID) {
                    task.cancel();
                    return;
                }
            }
        }
    }

    /**
     * 查询当前Task是否存在于后台任务服务之中
     * @param t 需要查询的任务
     * @return 如果存在，则返回true，反之为false
     */
    public static boolean hasTask(Task t) {
        synchronized(mWaitTaskList) {
            for (Task task : mWaitTaskList) {
                // A task matches when it is the same instance, or when both it and t carry the
                // same ID other than NO_TASK_ID.
                if (task == t) {
                    return true;
                } else if (t.getTaskID() != Task.NO_TASK_ID 
                        && task.getTaskID() == t.getTaskID()) {
                    Utils.LOGD(TAG, "# 重复任务：" + t.getTaskID());
                    return true;
                }
            }
        }

        synchronized(mRunningTaskList) {
            for (Task task : mRunningTaskList) {
                if (task == t) {
                    return true;
                } else if (t.getTaskID() != Task.NO_TASK_ID 
                        && task.getTaskID() == t.getTaskID()) {
                    Utils.LOGD(TAG, "# 重复任务：" + t.getTaskID());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 查询当前Task是否存在于后台任务服务之中
     * @param taskID  任务编号（ID）不能为NO_TASK_ID
     * @return 如果存在，则返回true，反之为false
     */
    public static boolean hasTask(int taskID) {
        synchronized(mWaitTaskList) {
            for (Task task : mWaitTaskList) {
                // Returns true as soon as the first waiting or running task carries this ID.
                if (task.getTaskID() != Task.NO_TASK_ID && task.getTaskID() == taskID) {
                    Utils.LOGD(TAG, "# 重复任务：" + taskID);
                    return true;
                }
            }
        }

        synchronized(mRunningTaskList) {
            for (Task task : mRunningTaskList) {
                if (task.getTaskID() != Task.NO_TASK_ID && task.getTaskID() == taskID) {
                    Utils.LOGD(TAG, "# 重复任务：" + taskID);
                    return true;
                }
            }
        }

        Utils.LOGD(TAG, "# 没有任务：" + taskID);
        return false;
    }

    /**
     * Only the waiting list counts; tasks marked exited stay in that list but are not runnable.
     */
    private static boolean hasRunnableTask() {
        synchronized(mWaitTaskList) {
            for (Task tsk : mWaitTaskList) {
                if (!tsk.getExitStatus()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * {@link Service#onCreate()}
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.LOGD(TAG, "onCreate方法被执行");
    }
    /**
     * {@link Service#onStartCommand(Intent, int, int)}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.LOGD(TAG, "onStartCommand方法被执行");
        // This keeps Service's default return value; all task handling happens in the static
        // methods and worker threads.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 当前服务的工作线程，在没有任务执行的时候将会等待，等待有新的任务来执行
     *
     */
    static class WorkThread extends Thread {
        /**
         * Reset to null at the start of every loop pass, so it is non-null only after a task was
         * taken.
         */
        private Task mCurrentTask; // 当前线程正准备执行或正在执行的Task
        /**
         * This field is separate from the thread's interrupt status, and only cancel() sets it.
         */
        private boolean isInterrupted = false; // 是否强制关闭线程

        /**
         * @param name 当前线程的名字
         * @param pririoty 线程的优先级
         */
        public WorkThread(String name, int pririoty) {
            super(name);
            // Thread.setPriority throws for values outside 1–10, so the value is clamped first: 12
            // becomes 10 and 0 becomes 1.
            if (pririoty > 10) {
                pririoty = 10;
            }

            if (pririoty < 1) {
                pririoty = 1;
            }
            setPriority(pririoty);
        }

        /**
         * 取消后台线程，本方法只是设置标志位，不会有其它操作，
         * 在方法执行完之后，线程如果没有正在处理任务，则会结束，
         * 如果 正在执行任务，则不会停止
         */
        public void cancel() {
            // The flag is read only at the top of the run loop, so a task already in progress runs
            // to its end.
            isInterrupted = true;
        }

        /* (non-Javadoc)
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {
            if (sLock != null) {
                synchronized(sLock) {
                    sThreadCount ++;
                }
            }
            Utils.LOGD(TAG, getName() + ":线程被执行");
            while (!isInterrupted) {
                mCurrentTask = null;
                synchronized(mWaitTaskList) {
                    // Exited tasks are skipped and stay in the list. Removing during the for-each
                    // is followed at once by break, so the iterator is not used again.
                    for (Task tsk : mWaitTaskList) {
                        if (!tsk.getExitStatus()) {
                            mCurrentTask = tsk;
                            mWaitTaskList.remove(tsk);
                            break;
                        }
                    }
                }

                if (mCurrentTask != null) {
                    synchronized(mRunningTaskList) {
                        // Tasks in the running list are visible to hasTask, cancelTask and
                        // onDestroy.
                        mRunningTaskList.add(mCurrentTask);
                    }
                    // Attaching the thread before run() is what lets Task.cancel reach and
                    // interrupt this worker.
                    mCurrentTask.setTaskThread(this);
                    try {
                        mCurrentTask.run();
                    } catch (Exception e) {
                        Utils.LOGD(TAG, getName() + ":线程被结束\n");

                        e.printStackTrace();
                    }
                    mCurrentTask.setTaskThread(null);
                    synchronized(mRunningTaskList) {
                        mRunningTaskList.remove(mCurrentTask);
                    }
                } else {
                    try {
                        // 当没有任务时
                        Utils.LOGD(TAG, "# 线程空闲睡眠：" + getName());
                        // hasRunnableTask is checked while holding the same lock that newTask's
                        // notifyAll needs, so the worker does not sleep while runnable work is
                        // already queued.
                        synchronized(mThreadPool) {
                            if (!hasRunnableTask()) {
                                mThreadPool.wait(); // 等待唤醒
                            }
                        }
                        Utils.LOGD(TAG, "# 等待线程被唤醒：" + this.getName());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

            // After a cancel, mCurrentTask still holds the last task that ran. This branch removes
            // that task from the running list and takes the worker out of the pool, so newTask's
            // size check can start a replacement.
            if (isInterrupted && mCurrentTask != null) {
                Utils.LOGD(TAG, getName() + ":线程被结束");
                synchronized(mRunningTaskList) {
                    mRunningTaskList.remove(mCurrentTask);
                }
                synchronized(mThreadPool) {
                    mThreadPool.remove(this);
                }
            }

            if (sLock != null) {
                synchronized(sLock) {
                    sThreadCount --;
                }
            }
        }
    }

    /**
     * Routes each message by its what code to an overridable hook. Other codes, including
     * TASK_NONE and TASK_TIMER, are ignored.
     */
    public static class TaskHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Task.TASK_OK:
                    onTaskOk(msg);
                    break;
                case Task.TASK_FAILED:
                    onTaskFailed(msg);
                    break;
                case Task.CUSTOM:
                    onTaskObject(msg);
                    break;

                case Task.TASK_CANCELED:
                    onTaskCanceled(msg);
                    break;

                default:
                    break;
            }
        }

        /**
         * These hooks are empty by default; subclasses override the ones they need.
         */
        public void onTaskOk(Message msg) {};

        public void onTaskFailed(Message msg) {};

        public void onTaskObject(Message msg) {};

        public void onTaskCanceled(Message msg) {};

        /**
         * Unlike the other senders, the caller chooses the what code here.
         */
        public void sendObjectMessage( int msgType, Object o, int arg1 ) {
            Message msg = Message.obtain();
            msg.what = msgType;
            msg.arg1 = arg1;
            if ( o != null) {
                msg.obj = o;
            }

            sendMessage(msg);
        }

        public void sendObjectMessage(Object o, int arg1) {
            Message msg = Message.obtain();
            msg.what = Task.CUSTOM;
            msg.arg1 = arg1;
            if ( o != null) {
                msg.obj = o;
            }

            sendMessage(msg);
        }

        /**
         * The message is queued to arrive after timedelay milliseconds.
         */
        public void sendObjectDelayedMessage(Object o, int arg1, long timedelay) {
            Message msg = Message.obtain();
            msg.what = Task.CUSTOM;
            msg.arg1 = arg1;
            if ( o != null) {
                msg.obj = o;
            }

            sendMessageDelayed(msg, timedelay);
        }

        public void sendFailedMessage(Object object){
            Utils.LOGD(TAG, "Send Failed Message");
            Message msg = Message.obtain();
            msg.what = Task.TASK_FAILED;
            msg.arg1 = 0;
            if (object != null) {
                msg.obj = object;
            }
            sendMessage(msg);
        }

        public void sendFailedMessage(Object object, int arg1){
            Utils.LOGD(TAG, "Send Failed Message");
            Message msg = Message.obtain();
            msg.what = Task.TASK_FAILED;
            msg.arg1 = arg1;
            if (object != null) {
                msg.obj = object;
            }
            sendMessage(msg);
        }

        public void sendFailedDelayedMessage(Object object, int arg1, long delay){
            Utils.LOGD(TAG, "Send Failed Message");
            Message msg = Message.obtain();
            msg.what = Task.TASK_FAILED;
            msg.arg1 = arg1;
            if (object != null) {
                msg.obj = object;
            }
            sendMessageDelayed(msg, delay);
        }

        /**
         * The empty variants carry no object, and arg1 is 0.
         */
        public void sendEmptyFailedMessage(){
            Utils.LOGD(TAG, "Send Failed Message");
            sendEmptyMessage( Task.TASK_FAILED );
        }

        public void sendSucessMessage(Object object){
            Utils.LOGD(TAG, "Send Sucess Message");
            Message msg = Message.obtain();
            msg.what = Task.TASK_OK;
            msg.arg1 = 0;
            if (object != null) {
                msg.obj = object;
            }
            sendMessage(msg);
        }

        public void sendSucessMessage(Object object, int arg1){
            Utils.LOGD(TAG, "Send Sucess Message");
            Message msg = Message.obtain();
            msg.what = Task.TASK_OK;
            msg.arg1 = arg1;
            if (object != null) {
                msg.obj = object;
            }
            sendMessage(msg);
        }

        public void sendEmptySucessMessage(){
            Utils.LOGD(TAG, "Send Sucess Message");
            sendEmptyMessage( Task.TASK_OK );
        }

        public void sendEmptyTaskCancelMessage(){
            Utils.LOGD(TAG, "Send canceled Message");
            sendEmptyMessage( Task.TASK_CANCELED );
        }

        public void sendDataMessage(Bundle data){

            // A Bundle whose "isSuccess" value is "failed" goes out as TASK_FAILED. Any other
            // value, or a missing key, goes out as TASK_OK, and the whole Bundle is put in obj.
            String os = data.getString("isSuccess");

            if("failed".equals(os)){

                Message msg = obtainMessage();
                msg.what = Task.TASK_FAILED;
                msg.obj = data;
                sendMessage(msg);
            }else{
                Message msg = obtainMessage();
                msg.what = Task.TASK_OK;
                msg.obj = data;
                sendMessage(msg);
            }
        }
    }
}
