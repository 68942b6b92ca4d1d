/*
 * Keeps a process-wide stack of open activities in static fields, created on the first getInstance
 * call. For that reason getInstance must run before any other method touches the stack.
 * pushActivity adds screens while closing older copies of the same class, and the pop methods
 * finish activities as they remove them.
 */
package com.lanlebex.dollprint.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

public class ActivitiesManager {
    public static final String TAG = "ActivitiesManager";

    private static Stack<Activity> mActivityStack;

    private static ActivitiesManager mActivitiesManager;

    public static ActivitiesManager getInstance() {
        if (mActivitiesManager == null) {
            mActivitiesManager = new ActivitiesManager();
            if (mActivityStack == null) {
                mActivityStack = new Stack<Activity>();

            }
        }
        return mActivitiesManager;
    }

    public int stackSize() {
        return mActivityStack.size();
    }

    /**
     * Returns null on an empty stack, because lastElement throws there and the exception is
     * swallowed.
     */
    public Activity getTopActivity() {
        Activity activity = null;
        try{
            activity = mActivityStack.lastElement();
        }catch(Exception ex){
        }
        return activity;
    }

    /**
     * Unlike getTopActivity, this throws NoSuchElementException on an empty stack.
     * popAllActivities checks isEmpty before each call to avoid that.
     */
    public void popActivity() {
        Activity activity = mActivityStack.lastElement();
        if (null != activity) {
            Utils.LOGD(TAG, "popActivity-->" + activity.getClass().getSimpleName());
            mActivityStack.remove(activity);
            activity.finish();

        }
    }

    public void popActivity(Activity activity) {
        if (null != activity) {
            Utils.LOGD(TAG, "popActivity-->" + activity.getClass().getSimpleName());
            mActivityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * Finishes activities from the bottom of the stack upward until it meets the given one, which
     * stays along with everything above it. If the given activity is not on the stack, all of them
     * are finished. A non-Activity context does nothing.
     */
    public void popOthersActivity(Context context) {
        if (context instanceof Activity) {
            while (!mActivityStack.isEmpty()) {
                Activity act = mActivityStack.get(0);
                if (act == context) {
                    return;
                } else {
                    popActivity(act);
                }
            }
        }
    }

    public void pushActivity(Activity activity) {

        // Any earlier instance of the same class is finished and removed before the new one is
        // added, except ModelEnginActivity, which may appear several times. Exceptions during the
        // scan are swallowed and the push still happens.
        try {
            Iterator<Activity> iterator = mActivityStack.iterator();
            while (iterator.hasNext()) {
                Activity act = iterator.next();
                Utils.LOGE(TAG, "Push activity = " + activity.getClass().getName());
                Utils.LOGE(TAG, "Stack act = " + act.getClass().getName());
                if (act != null) {
                    if (!"com.lanlebex.dollprint.activity.ModelEnginActivity".equals(
                            activity.getClass().getName())) {
                        if (act.getClass().getName().equals(activity.getClass().getName())) {
                            act.finish();
                            iterator.remove();
                            Utils.LOGE(TAG, "##　栈中存在此activity,将其关闭。");
                        }
                    }
                }
            }
        } catch(Exception e){
        }
            mActivityStack.add(activity);
            Utils.LOGD(TAG, "pushActivity-->" + activity.getClass().getSimpleName());
    }
    
    public void popAllActivities(){
    	
    	while(!mActivityStack.isEmpty()){
    		popActivity();
    	}
    }
    /**
     * Matches the exact runtime class, so subclasses of clazz stay. Removal goes through the
     * iterator so the stack is not changed under the loop.
     */
    public void popSpecialActivity(Class<?> clazz) {
    	
    	try{
    		Iterator<Activity> iterator = mActivityStack.iterator();
    		while (iterator.hasNext()) {
    			Activity activity = iterator.next();
    			if (activity != null && activity.getClass().equals(clazz)) {
    				iterator.remove();
    				activity.finish();
    			}
    		}    		
    	} catch(Exception e){}
        
    }

    public void showAllActivityInfo() {
        for (Activity activity : mActivityStack) {
            if (activity != null) {
                Utils.LOGD(TAG, "peekActivity()-->" + activity.getClass().getSimpleName());
            }

        }
    }
}
