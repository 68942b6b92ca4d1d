/*
 * Builds and shows the app's modal dialogs from fixed layouts: a general icon, content and button
 * dialog with up to three buttons, a titled variant, a text-entry dialog, a delete confirmation,
 * two option dialogs and a paged guide. Most builders create an AlertDialog, show it, swap in a
 * layout and fill its views, storing the result in the static alertDialog field so
 * closeDefaultDialog can dismiss it later; the edit and guide dialogs keep their dialogs local
 * instead. Buttons given no listener fall back to one that cancels their own dialog. Choices made
 * inside the edit, option and guide dialogs are reported through a TaskHandler rather than
 * returned. The guide dialog drives a ViewPager through MyPagerAdapter and MyOnPageChangeListener,
 * and setShowPicByPosition keeps its text and indicator dots in step with the page.
 */
package com.lanlebex.dollprint.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.TaskService.TaskHandler;
import com.lanlebex.dollprint.view.CommonEdittext;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so one dialog reference is shared by every caller in the process, and
 * each builder takes the Context it should attach to.
 */
public class DialogUtil {

    /**
     * Passed as type to showGuidDialog to choose the point-guide pictures and texts; with this
     * value the second title line stays visible.
     */
    public static final int GETPOINT_GUID = 12817;
    /**
     * Passed as type to showGuidDialog to choose the print-guide pictures and texts; with this
     * value the second title line is hidden.
     */
    public static final int PRINT_GUID = 12818;
    /**
     * Holds only the latest dialog created by the methods that assign it. Opening a second dialog
     * replaces the reference, so closeDefaultDialog acts on the newer dialog; the default
     * listeners cancel the dialog they were created with.
     */
    public static AlertDialog alertDialog = null;
    /**
     * Set to the text field of the most recently built edit dialog; the confirm fallback reads
     * this field at click time, so it reads whichever edit dialog was built last.
     */
    private static CommonEdittext mEdittext = null;

    /**
     * Single-button text form with no tip; it ends in the full string builder with null second and
     * third buttons, so those stay hidden.
     */
    public static AlertDialog showDefaultDialog(Context context, int resId, String content,
                                                String resStringBtn1, OnClickListener listener1) {
        return showDefaultDialog(context, resId, content, null, resStringBtn1, listener1);
    }

    /**
     * Adds a tip line to the single-button text form; a null tip keeps the tip view hidden.
     */
    public static AlertDialog showDefaultDialog(Context context, int resId, String content, String tip,
                                                String resStringBtn1, OnClickListener listener1) {
        return showDefaultDialog(context, resId, content, tip, resStringBtn1, null, listener1, null);
    }

    /**
     * Resource-id form; in the int builders 0 means absent, so passing 0 for the tip and later
     * buttons leaves those views hidden.
     */
    public static AlertDialog showDefaultDialog(Context context, int resId, int resIntContent,
                                                int resIntBtn1, OnClickListener listener1) {
        return showDefaultDialog(context, resId, resIntContent, 0, resIntBtn1, listener1);
    }

    /**
     * Passes 0 for the second button and a null second listener, so only the first button becomes
     * visible.
     */
    public static AlertDialog showDefaultDialog(Context context, int resId, int resIntContent, int resIntTip,
                                                int resIntBtn1, OnClickListener listener1) {
        return showDefaultDialog(context, resId, resIntContent, resIntTip, resIntBtn1, 0, listener1, null);
    }

    /**
     * Two-button text form without a tip; the third button is null and stays hidden.
     */
    public static AlertDialog showDefaultDialog(Context context, int resId, String contentStr,
                                                String btn1Str, String btn2Str, OnClickListener listener1,
                                                OnClickListener listener2) {
        return showDefaultDialog(context, resId, contentStr, null, btn1Str, btn2Str, listener1, listener2);
    }

    /**
     * Two-button text form with a tip, forwarded with a null third button and listener.
     */
    public static AlertDialog showDefaultDialog(Context context, int resId, String contentStr, String tip,
                                                String btn1Str, String btn2Str, OnClickListener listener1,
                                                OnClickListener listener2) {
        return showDefaultDialog(context, resId, contentStr, tip, btn1Str, btn2Str, null, listener1, listener2, null);
    }

    /**
     * Two-button resource form; the tip id 0 keeps the tip hidden.
     */
    public static AlertDialog showDefaultDialog(Context context, int resId, int resIntContent,
                                                int resIntBtn1, int resIntBtn2, OnClickListener listener1,
                                                OnClickListener listener2) {
        return showDefaultDialog(context, resId, resIntContent, 0, resIntBtn1, resIntBtn2, listener1, listener2);
    }

    /**
     * 需要显示提醒的dialog
     *
     * @param context
     * @param resId         提示icon
     * @param resIntContent 内容
     * @param resIntTip     提示
     * @param resIntBtn1    first button text
     * @param resIntBtn2    second button text
     * @param listener1     first button click listener
     * @param listener2     second button click listener
     * @return
     */
    public static AlertDialog showDefaultDialog(Context context, int resId, int resIntContent,
                                                int resIntTip, int resIntBtn1, int resIntBtn2, OnClickListener listener1,
                                                OnClickListener listener2) {
        // Forwards with third button id 0, so the ignore button stays hidden.
        return showDefaultDialog(context, resId, resIntContent, resIntTip, resIntBtn1, resIntBtn2, 0, listener1, listener2, null);
    }


    /**
     * 需要显示3个button的dialog
     *
     * @param context
     * @param resId         提示资源id
     * @param resIntContent 内容
     * @param resIntBtn1    第一个按钮文本
     * @param resIntBtn2    第二个按钮文本
     * @param resIntBtn3    第三个按钮文本
     * @param listener1     第一个按钮监听
     * @param listener2     第二个按钮监听
     * @param listener3     第三个按钮监听
     * @return
     */
    public static AlertDialog showDefaultDialog(Context context, int resId, int resIntContent,
                                                int resIntBtn1, int resIntBtn2, int resIntBtn3, OnClickListener listener1,
                                                OnClickListener listener2, OnClickListener listener3) {
        // Three-button resource form without a tip; the 0 tip id leaves the tip view hidden.
        return showDefaultDialog(context, resId, resIntContent, 0, resIntBtn1, resIntBtn2, resIntBtn3, listener1, listener2, listener3);
    }

    /**
     * Full resource-id builder. Each text argument is a string resource id, and 0 means leave the
     * view as the layout has it: the tip stays hidden, the content keeps its layout text, and a
     * button with id 0 stays hidden. Example: resIntBtn1 set, resIntBtn2 and resIntBtn3 both 0
     * shows only the ok button. Any exception while building is swallowed and null is returned, so
     * callers must check for null; by then the field may already point at the new dialog.
     */
    public static AlertDialog showDefaultDialog(Context context, int resId, int resIntContent, int resIntTip,
                                                int resIntBtn1, int resIntBtn2, int resIntBtn3, OnClickListener listener1,
                                                OnClickListener listener2, OnClickListener listener3) {
        try {
            alertDialog = new AlertDialog.Builder(context).create();
            // show() must come before setContentView: AlertDialog installs its own content when it
            // is first created during show(), which would replace a layout set earlier, and
            // findViewById only finds the layout's views after this call.
            alertDialog.show();
            alertDialog.setContentView(R.layout.act_general_dialog);

            TextView contextText = (TextView) alertDialog.findViewById(R.id.id_tv_content);
            TextView tipText = (TextView) alertDialog.findViewById(R.id.tv_tip_id);
            if (resIntTip != 0) {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(resIntTip);
            }
            if (resIntContent != 0)
                contextText.setText(resIntContent);
            ImageView mTips_image = (ImageView) alertDialog.findViewById(R.id.mTips_image);
            // resId becomes the icon's background, so passing 0 leaves the icon with no background
            // image.
            mTips_image.setBackgroundResource(resId);
            // Used for any visible button passed a null listener. It cancels the dialog created
            // here, and clears the field only if the field still holds it.
            final AlertDialog ownDialog = alertDialog;
            OnClickListener defaultListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ownDialog.cancel();
                    if (alertDialog == ownDialog) {
                        alertDialog = null;
                    }
                }
            };
            // Button slots map to fixed view ids whatever their text says: first to id_btn_ok,
            // second to id_btn_cancel, third to id_btn_ignore.
            if (resIntBtn1 != 0) {
                Button btn = (Button) alertDialog.findViewById(R.id.id_btn_ok);
                btn.setVisibility(View.VISIBLE);
                btn.setText(resIntBtn1);
                if (listener1 == null) {
                    btn.setOnClickListener(defaultListener);
                } else {
                    btn.setOnClickListener(listener1);
                }

            }

            if (resIntBtn2 != 0) {
                Button btn = (Button) alertDialog.findViewById(R.id.id_btn_cancel);
                btn.setVisibility(View.VISIBLE);
                btn.setText(resIntBtn2);
                if (listener2 == null) {
                    btn.setOnClickListener(defaultListener);
                } else {
                    btn.setOnClickListener(listener2);
                }

            }

            if (resIntBtn3 != 0) {
                Button btn = (Button) alertDialog.findViewById(R.id.id_btn_ignore);
                btn.setVisibility(View.VISIBLE);
                btn.setText(resIntBtn3);
                if (listener3 == null) {
                    btn.setOnClickListener(defaultListener);
                } else {
                    btn.setOnClickListener(listener3);
                }

            }
            return alertDialog;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Three-button text form without a tip; the null tip keeps the tip view hidden.
     */
    public static AlertDialog showDefaultDialog(Context context, int resId, String contentStr,
                                                String btn1Str, String btn2Str, String btn3Str, OnClickListener listener1,
                                                OnClickListener listener2, OnClickListener listener3) {

        return showDefaultDialog(context, resId, contentStr, null, btn1Str, btn2Str, btn3Str, listener1,
                listener2, listener3);
    }

    /**
     * Full string builder: null, not 0, marks an absent tip or button. It has no try/catch, so a
     * failure while building reaches the caller instead of turning into a null return. The content
     * text is set on every call, unlike the int builder, which skips a 0 content id.
     */
    public static AlertDialog showDefaultDialog(Context context, int resId, String contentStr, String tip,
                                                String btn1Str, String btn2Str, String btn3Str, OnClickListener listener1,
                                                OnClickListener listener2, OnClickListener listener3) {
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.act_general_dialog);

        TextView contextText = (TextView) alertDialog.findViewById(R.id.id_tv_content);
        TextView tipText = (TextView) alertDialog.findViewById(R.id.tv_tip_id);
        if (tip != null) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(tip);
        }
        contextText.setText(contentStr);
        ImageView mTips_image = (ImageView) alertDialog.findViewById(R.id.mTips_image);
        mTips_image.setBackgroundResource(resId);
        // Cancels the dialog created here. It does not clear the field, unlike
        // closeDefaultDialog.
        final AlertDialog ownDialog = alertDialog;
        OnClickListener defaultListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ownDialog.cancel();
            }
        };
        // Only null hides a button; an empty string still makes the button visible with blank
        // text.
        if (btn1Str != null) {
            Button btn = (Button) alertDialog.findViewById(R.id.id_btn_ok);
            btn.setVisibility(View.VISIBLE);
            btn.setText(btn1Str);
            if (listener1 == null) {
                btn.setOnClickListener(defaultListener);
            } else {
                btn.setOnClickListener(listener1);
            }

        }

        if (btn2Str != null) {
            Button btn = (Button) alertDialog.findViewById(R.id.id_btn_cancel);
            btn.setVisibility(View.VISIBLE);
            btn.setText(btn2Str);
            if (listener2 == null) {
                btn.setOnClickListener(defaultListener);
            } else {
                btn.setOnClickListener(listener2);
            }
        }

        if (btn3Str != null) {
            Button btn = (Button) alertDialog.findViewById(R.id.id_btn_ignore);
            btn.setVisibility(View.VISIBLE);
            btn.setText(btn3Str);
            if (listener3 == null) {
                btn.setOnClickListener(defaultListener);
            } else {
                btn.setOnClickListener(listener3);
            }
        }
        return alertDialog;
    }

    /**
     * 带标题、不显示图标的dialog
     *
     * @param context
     * @param title      标题
     * @param contentStr 内容
     * @param btn1Str    first button text
     * @param btn2Str    second button text
     * @param btn3Str    third button text
     * @param listener1  first button click listener
     * @param listener2  second button click listener
     * @param listener3  third button click listener
     * @return
     */
    public static AlertDialog showDefaultDialog(Context context, String title, String contentStr,
                                                String btn1Str, String btn2Str, String btn3Str, OnClickListener listener1,
                                                OnClickListener listener2, OnClickListener listener3) {
        // Titled variant without an icon: it hides the icon, shows the title row and left-aligns
        // the content. Button rules match the string builder, with null meaning hidden and a null
        // listener meaning cancel.
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.act_general_dialog);

        TextView contextText = (TextView) alertDialog.findViewById(R.id.id_tv_content);
        contextText.setText(contentStr);
        contextText.setGravity(Gravity.LEFT);
        ((ImageView) alertDialog.findViewById(R.id.mTips_image)).setVisibility(View.GONE);

        ((RelativeLayout) alertDialog.findViewById(R.id.textLayout)).setVisibility(View.VISIBLE);

        TextView mTitie = (TextView) alertDialog.findViewById(R.id.mTitie);
        mTitie.setText(title);


        // This fallback cancels without clearing alertDialog, so a later closeDefaultDialog finds
        // the dialog not showing and does nothing.
        final AlertDialog ownDialog = alertDialog;
        OnClickListener defaultListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ownDialog.cancel();
            }
        };
        if (btn1Str != null) {
            Button btn = (Button) alertDialog.findViewById(R.id.id_btn_ok);
            btn.setVisibility(View.VISIBLE);
            btn.setText(btn1Str);
            if (listener1 == null) {
                btn.setOnClickListener(defaultListener);
            } else {
                btn.setOnClickListener(listener1);
            }
        }

        if (btn2Str != null) {
            Button btn = (Button) alertDialog.findViewById(R.id.id_btn_cancel);
            btn.setVisibility(View.VISIBLE);
            btn.setText(btn2Str);
            if (listener2 == null) {
                btn.setOnClickListener(defaultListener);
            } else {
                btn.setOnClickListener(listener2);
            }
        }

        if (btn3Str != null) {
            Button btn = (Button) alertDialog.findViewById(R.id.id_btn_ignore);
            btn.setVisibility(View.VISIBLE);
            btn.setText(btn3Str);
            if (listener3 == null) {
                btn.setOnClickListener(defaultListener);
            } else {
                btn.setOnClickListener(listener3);
            }
        }
        return alertDialog;
    }


    /**
     * Hint-only form: empty initial text, button ids 0 so the layout's labels stay, and null
     * listeners so both fallbacks apply.
     */
    public static Dialog showEditDialog(Context context, String hintName, final TaskHandler mHandler) {
        return showEditDialog(context, "", hintName, mHandler, 0, 0, null, null);
    }

    /**
     * The nickName argument becomes the hint, not the initial text; the initial text passed on is
     * empty.
     */
    public static Dialog showEditDialog(Context context, String nickName, final TaskHandler mHandler, int btn1Str, int btn2Str, OnClickListener listener1,
                                        OnClickListener listener2) {
        return showEditDialog(context, "", nickName, mHandler, btn1Str, btn2Str, listener1, listener2);
    }

    /**
     * The local Dialog named alertDialog shadows the static field, so closeDefaultDialog never
     * reaches this dialog and the caller must keep the returned one to dismiss it. Both buttons
     * are always shown; a button id of 0 keeps the layout's label.
     */
    public static Dialog showEditDialog(Context context, String nickname, String hintName, final TaskHandler mHandler, int btn1Str, int btn2Str, OnClickListener listener1,
                                        OnClickListener listener2) {

        Dialog alertDialog = new Dialog(context, R.style.Theme_dialog);
        // Touches outside do not dismiss it, so the buttons or the back key close it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.setContentView(R.layout.act_general_edit_nickname_dialog);

        mEdittext = (CommonEdittext) alertDialog.findViewById(R.id.mEdittext);

        // Non-empty initial text is placed and the cursor moved to its end with
        // setSelection(length); the hint is set separately only when non-empty.
        if (!ToolUtil.isEmpty(nickname)){
            mEdittext.setText(nickname);
            mEdittext.setSelection(nickname.length());
        }

        if (!TextUtils.isEmpty(hintName)){
            mEdittext.setHint(hintName);
        }

        final Dialog dia = alertDialog;

        OnClickListener defaultListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                dia.cancel();
            }
        };

        // Confirm fallback: trims the entry and posts it through sendObjectMessage with
        // Task.CUSTOM and UserNameUpdateComplete only when something remains, e.g. "  abc " sends
        // "abc" and "   " sends nothing. The dialog closes in both cases.
        OnClickListener clickSure = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ToolUtil.isEmpty(mEdittext.getText().toString().trim())) {
                    mHandler.sendObjectMessage(Task.CUSTOM, mEdittext.getText().toString().trim(),
                            CommonVariable.UserNameUpdateComplete);
                }
                dia.cancel();
            }
        };

        Button btn1 = (Button) alertDialog.findViewById(R.id.id_btn_ok);
        btn1.setVisibility(View.VISIBLE);
        if (btn1Str != 0) {
            btn1.setText(btn1Str);
        }
        // A caller-supplied first listener replaces clickSure entirely, so then no handler message
        // is sent and the dialog stays open unless that listener closes it.
        if (listener1 == null) {
            btn1.setOnClickListener(clickSure);
        } else {
            btn1.setOnClickListener(listener1);
        }

        Button btn2 = (Button) alertDialog.findViewById(R.id.id_btn_cancel);
        btn2.setVisibility(View.VISIBLE);
        if (btn2Str != 0) {
            btn2.setText(btn2Str);
        }
        if (listener2 == null) {
            btn2.setOnClickListener(defaultListener);
        } else {
            btn2.setOnClickListener(listener2);
        }

        return alertDialog;
    }

    /**
     * Sizes the panel from the screen width with truncating casts: at 1080 px wide the panel is
     * 702 by 315 (702 * 0.45 = 315.9), both icon buttons are 112 px square (702 * 0.16 = 112.32)
     * and their row is 351 px wide. Cancel always just closes; a null listener makes the confirm
     * icon close too.
     */
    public static Dialog showDeleteModelDialog(Context context, OnClickListener listener) {
        int bgWidth = (int) (Common.getScreenWidth(context) * 0.65);
        int bgHeight = (int) (bgWidth * 0.45);
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.setContentView(R.layout.act_general_dialog_delete_model);

        LinearLayout delBg = (LinearLayout) alertDialog.findViewById(R.id.del_bg);
        // Each view's layout params are changed in place and then set back, which makes the view
        // apply the new size.
        android.view.ViewGroup.LayoutParams param = delBg.getLayoutParams();
        param.width = bgWidth;
        param.height = bgHeight;
        delBg.setLayoutParams(param);

        ImageView viewSure = (ImageView) alertDialog.findViewById(R.id.id_btn_ok);
        param = viewSure.getLayoutParams();
        param.width = (int) (bgWidth * 0.16);
        param.height = (int) (bgWidth * 0.16);
        viewSure.setLayoutParams(param);

        ImageView viewCancel = (ImageView) alertDialog.findViewById(R.id.id_btn_cancel);
        param = viewCancel.getLayoutParams();
        param.width = (int) (bgWidth * 0.16);
        param.height = (int) (bgWidth * 0.16);
        viewCancel.setLayoutParams(param);

        RelativeLayout sureOrCancel = (RelativeLayout) alertDialog.findViewById(R.id.sure_or_cancel);
        param = sureOrCancel.getLayoutParams();
        param.width = (int) (bgWidth * 0.5);
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        sureOrCancel.setLayoutParams(param);

        final AlertDialog ownDialog = alertDialog;
        OnClickListener defaultListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ownDialog.cancel();
            }
        };
        viewCancel.setOnClickListener(defaultListener);
        if (listener == null) {
            viewSure.setOnClickListener(defaultListener);
        } else {
            viewSure.setOnClickListener(listener);
        }
        return alertDialog;
    }

    /**
     * @param context
     * @param handler
     * @param btn1Str 按钮1名称
     * @param btn2Str 按钮2名称
     * @param btn3Str 取消按钮名称
     * @return
     */
    public static AlertDialog showBottomSelectDialog(Context context, final TaskHandler handler, int btn1Str, int btn2Str, int btn3Str) {
        // Option dialog. The first two buttons post Task.CUSTOM with an empty object and codes
        // 10011 and 10012 but leave the dialog open; since it stays in alertDialog, the receiver
        // can close it with closeDefaultDialog. A button id of 0 keeps the layout's label.
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.act_general_dialogupdatehead);

        // 整个布局
        RelativeLayout linear = (RelativeLayout) alertDialog.findViewById(R.id.linear);
        final AlertDialog ownDialog = alertDialog;
        OnClickListener defaultListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ownDialog.cancel();
            }
        };
        // A click on the root layout cancels; clicks on the buttons are consumed by their own
        // listeners and do not reach this one.
        linear.setOnClickListener(defaultListener);

        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendObjectMessage(Task.CUSTOM, "", 10011);
            }
        };

        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendObjectMessage(Task.CUSTOM, "", 10012);
            }
        };

        Button btn_Tackpic = (Button) alertDialog.findViewById(R.id.btn_Tackpic);
        btn_Tackpic.setOnClickListener(listener1);
        if (btn1Str != 0) {
            btn_Tackpic.setText(btn1Str);
        }

        Button btn_Photo = (Button) alertDialog.findViewById(R.id.btn_Photo);
        btn_Photo.setOnClickListener(listener2);
        if (btn2Str != 0) {
            btn_Photo.setText(btn2Str);
        }

        Button btn_cancel = (Button) alertDialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(defaultListener);
        if (btn3Str != 0) {
            btn_cancel.setText(btn3Str);
        }

        return alertDialog;
    }

    /**
     * Same pattern as showBottomSelectDialog with the layout's own labels: the two action buttons
     * post the same codes, 10011 and 10012, as that dialog's first and second buttons, and leave
     * the dialog open for the receiver to close.
     */
    public static AlertDialog showUpdateBindDialog(Context context, final TaskHandler handler) {
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.show();
        alertDialog.setContentView(R.layout.act_general_dialog_update_bind);

        // 整个布局
        RelativeLayout linear = (RelativeLayout) alertDialog.findViewById(R.id.linear);
        final AlertDialog ownDialog = alertDialog;
        OnClickListener defaultListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                ownDialog.cancel();
            }
        };
        linear.setOnClickListener(defaultListener);

        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendObjectMessage(Task.CUSTOM, "", 10011);
            }
        };

        View.OnClickListener listener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendObjectMessage(Task.CUSTOM, "", 10012);
            }
        };

        Button btn_Update_bind = (Button) alertDialog.findViewById(R.id.btn_update_bind_id);
        btn_Update_bind.setOnClickListener(listener1);

        Button btn_Unbind = (Button) alertDialog.findViewById(R.id.btn_unbind_id);
        btn_Unbind.setOnClickListener(listener2);

        Button btn_cancel = (Button) alertDialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(defaultListener);

        return alertDialog;
    }


    /**
     * Builds a paged guide scaled from bgWidth, 46.9% of the screen height: at 1920 px, bgWidth is
     * 900, the pager is 714 px square (900 * 0.794 = 714.6), the title's top margin is 55 and the
     * ok button is 450 by 96. The dialog is local and never stored in alertDialog, so
     * closeDefaultDialog does not reach it. Both exits, the ok button and the back key, cancel and
     * then call handler.sendEmptySucessMessage.
     */
    public static AlertDialog showGuidDialog(Context ctx, int type, final TaskHandler handler){
        int bgWidth = (int) (Common.getScreenHeight(ctx) * 0.469);

        final AlertDialog mGuidDialog = new AlertDialog.Builder(ctx).create();
        mGuidDialog.setCanceledOnTouchOutside(false);
        mGuidDialog.show();
        mGuidDialog.setContentView(R.layout.getpoint_guid_view);
        // Returning false leaves the key event to the dialog's normal handling after the cancel
        // and the handler message.
        mGuidDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    dialog.cancel();
                    handler.sendEmptySucessMessage();
                }
                return false;
            }});

        //边框大小调整
        LinearLayout linBg = (LinearLayout)mGuidDialog.findViewById(R.id.lin_guid_bg);
        ViewGroup.LayoutParams params = linBg.getLayoutParams();
        params.width = bgWidth;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        linBg.setLayoutParams(params);

        //设置title
        TextView title = (TextView)mGuidDialog.findViewById(R.id.tv_title_id);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) title.getLayoutParams();
        param.topMargin = (int) (bgWidth * 0.062);
        title.setLayoutParams(param);
        // The size is computed in pixels from bgWidth, converted by Utils.px2dip, and passed to
        // setTextSize, which reads its argument as scaled pixels.
        title.setTextSize(Utils.px2dip(ctx, bgWidth * 0.058f));

        TextView title2 = (TextView)mGuidDialog.findViewById(R.id.tv_title2_id);
        LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) title2.getLayoutParams();
        param1.topMargin = (int) (bgWidth * 0.060);
        title2.setLayoutParams(param1);
        title2.setTextSize(Utils.px2dip(ctx, bgWidth * 0.053f));

        int[] guidPictRes = null;
        int[] guidTextRes = null;
        // The picture and text arrays are filled only for the two type constants; each set has
        // four entries to match the four indicator dots.
        if(type == GETPOINT_GUID){
            guidPictRes = new int[]{R.drawable.getpoint_guid1, R.drawable.getpoint_guid2,
                    R.drawable.getpoint_guid3, R.drawable.getpoint_guid4};

            guidTextRes = new int[]{R.string.str_getpoint_guid1_value, R.string.str_getpoint_guid2_value,
                    R.string.str_getpoint_guid3_value, R.string.str_getpoint_guid4_value};

            title.setText(R.string.str_getpoint_guid_title_value);
        }else if(type == PRINT_GUID){
            guidPictRes = new int[]{R.drawable.print_event_guid1, R.drawable.print_event_guid2,
                    R.drawable.print_event_guid3, R.drawable.print_event_guid4};

            guidTextRes = new int[]{R.string.str_print_guid1_value, R.string.str_print_guid2_value,
                    R.string.str_print_guid3_value, R.string.str_print_guid4_value};

            title.setText(R.string.str_print_guid_title_value);
            title2.setVisibility(View.GONE);
        }

        ViewPager mGuidPage = (ViewPager)mGuidDialog.findViewById(R.id.vPager);
        ArrayList<View> listViews = new ArrayList<View>();
        LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) mGuidPage.getLayoutParams();
        int picSize = (int) (bgWidth * 0.794);
        param2.topMargin = (int) (bgWidth * 0.038);
        param2.width = picSize;
        param2.height = picSize;
        mGuidPage.setLayoutParams(param2);

        LinearLayout linChangePoint = (LinearLayout)mGuidDialog.findViewById(R.id.lin_guid_change_point);
        LinearLayout.LayoutParams param3 = (LinearLayout.LayoutParams) linChangePoint.getLayoutParams();
        param3.topMargin = (int) (bgWidth * 0.080);
        linChangePoint.setLayoutParams(param3);

        // Four fixed dot views; setShowPicByPosition indexes them by page, so a guide set must
        // have no more than four pages.
        final ImageView[] focus = {(ImageView)mGuidDialog.findViewById(R.id.focus_pointImage1),
                (ImageView)mGuidDialog.findViewById(R.id.focus_pointImage2),
                (ImageView)mGuidDialog.findViewById(R.id.focus_pointImage3),
                (ImageView)mGuidDialog.findViewById(R.id.focus_pointImage4)};

        // One ImageView per picture, capped at the pager's square size, with adjusted bounds so
        // the image keeps its aspect ratio.
        for(int i = 0; i < guidPictRes.length; i++){
            ImageView view = new ImageView(ctx);
            view.setMaxWidth(picSize);
            view.setMaxHeight(picSize);
            view.setAdjustViewBounds(true);
            view.setImageResource(guidPictRes[i]);
            listViews.add(view);
        }

        final TextView mGuidText = (TextView)mGuidDialog.findViewById(R.id.tv_guid_text_id);
        LinearLayout.LayoutParams param4 = (LinearLayout.LayoutParams) mGuidText.getLayoutParams();
        param4.topMargin = (int) (bgWidth * 0.056);
        param4.height = (int) (bgWidth * 0.144);
        mGuidText.setLayoutParams(param4);

        // The extra line spacing is 5.3% of bgWidth, 47 px when bgWidth is 900, combined with a
        // 0.652 multiplier on the normal line height.
        int size = (int) (bgWidth * 0.053);
        mGuidText.setLineSpacing(size, 0.652f);
        mGuidText.setText(guidTextRes[0]);

        final Button ok = (Button)mGuidDialog.findViewById(R.id.btn_i_see_id);
        ok.setText(R.string.str_i_see_value);
        LinearLayout.LayoutParams param5 = (LinearLayout.LayoutParams) ok.getLayoutParams();
        param5.height = (int) (bgWidth * 0.107f);
        param5.width = (int) (bgWidth * 0.5f);
        param5.topMargin = (int) (bgWidth * 0.106);
        param5.bottomMargin = (int) (bgWidth * 0.107);
        ok.setLayoutParams(param5);
        ok.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                mGuidDialog.cancel();
                handler.sendEmptySucessMessage();
            }
        });

        // The adapter takes the list of prepared views in order, one page per picture.
        mGuidPage.setAdapter(new MyPagerAdapter(listViews));
        mGuidPage.setCurrentItem(0);
        mGuidPage.setOnPageChangeListener(new MyOnPageChangeListener(guidTextRes, mGuidText, focus, ok, mGuidPage, type));
        // The listener is attached after setCurrentItem(0), so no page-selected event fires for
        // the first page; this call sets its text and dot explicitly.
        setShowPicByPosition(0, guidTextRes, mGuidText, focus);
        return mGuidDialog;
    }

    /**
     * Shows the text for the given page and marks only that page's dot as selected; for position
     * 2, dot 2 gets selected_white and dots 0, 1 and 3 get unselected_white. position must be a
     * valid index into both arrays.
     */
    private static void setShowPicByPosition(int position, int[] textRes, TextView tv, ImageView[] iv){
         tv.setText(textRes[position]);

        for(int i = 0, size = iv.length; i < size; i++){
            if(i == position){
                iv[i].setImageResource(R.drawable.selected_white);
            }else{
                iv[i].setImageResource(R.drawable.unselected_white);
            }
        }
    }

    /**
     * Cancels and forgets the dialog in alertDialog only if it is still showing. If a fallback
     * listener already cancelled it without clearing the field, this does nothing, and the old
     * reference stays until the next builder overwrites it.
     */
    public static void closeDefaultDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
            alertDialog = null;
        }
    }

    /**
     * pagerAdapter适配器
     */
    public static class MyPagerAdapter extends PagerAdapter {

        /**
         * Views backing the pages: the list size is the page count, and page positions index the
         * list directly.
         */
        public List<View> mListViews;

        /**
         * Keeps the caller's list itself, so the caller's views are the pages.
         */
        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        /**
         * Removes the same view that instantiateItem added for this position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        /**
         * No batch work is needed because views are added and removed directly in the item
         * callbacks.
         */
        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        /**
         * Adds the page's view to the pager as child 0 and returns that view as the page key,
         * which isViewFromObject compares against.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        /**
         * A view belongs to a page only when it is that very key object.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Nothing is restored, matching saveState, which returns null so the pager keeps no
         * adapter state across re-creation.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * 页卡切换监听
     */
    public static class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Text resource per page, in the same order as the pager's views.
         */
        private int[] textRes;
        private TextView tv;
        private ImageView[] iv;

        /**
         * Stores the page texts, the text view and the dot views that onPageSelected passes to
         * setShowPicByPosition.
         */
        public MyOnPageChangeListener(int[] textRes, TextView tv, ImageView[] iv,
                                      Button btn, ViewPager mGuidPage, int type) {
            this.textRes = textRes;
            this.tv = tv;
            this.iv = iv;
        }

        /**
         * Each selected page updates its text and dots through the same helper the guide dialog
         * used for page 0.
         */
        @Override
        public void onPageSelected(int position) {
            setShowPicByPosition(position, textRes, tv, iv);

        }

        /**
         * No reaction while dragging; text and dots change only once a page is selected.
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

}
