/*
 * Turns the action string on a notification or activity record into navigation. The scheme prefix
 * picks the branch. Pieces that StringHelper cuts out of the string become ids or class names, and
 * the record's own fields fill the extras bundle. Most targets open through Common.JumpActivity,
 * and two screens get their data through static fields set just before the jump. The activity
 * overload can also launch another installed app by an explicit component.
 */
package com.lanlebex.dollprint.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.activity.AppOwnWebActivity;
import com.lanlebex.dollprint.activity.ModLibraryAllModel;
import com.lanlebex.dollprint.activity.ModModelDetail;
import com.lanlebex.dollprint.activity.ModlibraryThemeDetail;
import com.lanlebex.dollprint.activity.OrderStatusAct;
import com.lanlebex.dollprint.activity.ShowBonus;
import com.quaranor.db.entity.Tab_Activity;
import com.quaranor.db.entity.Tab_Notification;

import java.util.List;

public class ActionOperaUtils {

    public static void actionOpera(Activity context, Tab_Notification tab_Notification) {
        String action = tab_Notification.getAction();
        if (action.startsWith("http://")) {
            if (!ToolUtil.isEmpty(action)) {
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", action);
                Common.JumpActivity(context, AppOwnWebActivity.class, bundle);
            } else {
                showErrorToast(context);
            }
        } else if (action.startsWith("tag://")) {
            // The id after '/' is cut out twice, once to test for emptiness and once to convert.
            // The converted value goes into ModLibraryAllModel's static currentClassID before the
            // jump, because no bundle is passed to that screen.
            if (!ToolUtil.isEmpty(StringHelper.getSubStringRight(action, "/", false))) {
                ModLibraryAllModel.currentClassID = Common.String2Int(
                        StringHelper.getSubStringRight(action, "/", false));
                Common.JumpActivity(context, ModLibraryAllModel.class);
            } else {
                showErrorToast(context);
            }
        } else if (action.startsWith("app://")) {

            // The text that StringHelper.getSubString2 cuts between '/' and '?' is used as the
            // target screen's simple class name.
            String jumpclass = StringHelper.getSubString2(action, "/", "?");
            if (jumpclass.equals("ModlibraryThemeDetail")) {
                // The theme screen needs all three theme fields from the record plus an id after
                // '='. If any of them is empty, nothing opens and the error toast shows.
                if (!ToolUtil.isEmpty(tab_Notification.getNoti_theme_back())
                        && !ToolUtil.isEmpty(tab_Notification.getNoti_theme_deco())
                        && !ToolUtil.isEmpty(tab_Notification.getNoti_theme_name())
                        && !ToolUtil.isEmpty(
                        StringHelper.getSubStringRight(action, "=", false))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("themeBkg", tab_Notification.getNoti_theme_back());
                    bundle.putString("ThemeDesc", tab_Notification.getNoti_theme_deco());
                    bundle.putString("ThemeName", tab_Notification.getNoti_theme_name());
                    // ThemeId is stored as an int while the other three extras are strings, so the
                    // receiver must read it with getInt.
                    int themeId = Common.String2Int(
                            StringHelper.getSubStringRight(action, "=", false));
                    bundle.putInt("ThemeId", themeId);
                    Common.JumpActivity(context, ModlibraryThemeDetail.class, bundle);
                } else {
                    showErrorToast(context);
                }
            } else if (jumpclass.equals("ModModelDetail")) {
                // The model-role JSON is parsed by AppDBOperate into ModModelDetail's static
                // mModelList, which is assigned before the jump because that screen gets no
                // bundle.
                if (!ToolUtil.isEmpty(tab_Notification.getNoti_modelRoleInfo())) {
                    ModModelDetail.mModelList = AppDBOperate.getJson2ModelEntity(context,
                            tab_Notification.getNoti_modelRoleInfo());
                    Common.JumpActivity(context, ModModelDetail.class);
                } else {
                    showErrorToast(context);
                }
            } else {
                // Any other name is resolved by reflection under the activity package. An unknown
                // name is only printed through printStackTrace, with no toast.
                String classname = "com.lanlebex.dollprint.activity." + jumpclass;
                try {
                    Class clazz = Class.forName(classname);
                    Common.JumpActivity(context, clazz);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (action.startsWith("order://")) {
            // There is no emptiness check here: whatever follows '/' goes through
            // Common.String2Int and reaches OrderStatusAct as the billId int extra.
            String orderBill = StringHelper.getSubStringRight(action, "/", false);
            Bundle bdl = new Bundle();
            bdl.putInt("billId", Common.String2Int(orderBill));
            Utils.LOGE("TAG", "orderBill = " + orderBill);
            Common.JumpActivity(context, OrderStatusAct.class, bdl);
        } else {
            showErrorToast(context);
        }
    }

    public static void showErrorToast(Context context) {
        ToastUtil.showToast(context,
                context.getString(R.string.str_module_unavailable));
    }

    public static void actionOpera(Activity context, Tab_Activity tab_Activity) {
        String action = tab_Activity.getAction();
        if (action.startsWith("http://")) {
            if (!ToolUtil.isEmpty(action)) {
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", action);
                Common.JumpActivity(context, AppOwnWebActivity.class, bundle);
            } else {
                showErrorToast(context);
            }
        } else if (action.startsWith("tag://")) {
            if (!ToolUtil.isEmpty(StringHelper.getSubStringRight(action, "/", false))) {
                ModLibraryAllModel.currentClassID = Common.String2Int(
                        StringHelper.getSubStringRight(action, "/", false));
                Common.JumpActivity(context, ModLibraryAllModel.class);
            } else {
                showErrorToast(context);
            }
        } else if (action.startsWith("app://")) {

            String jumpclass = StringHelper.getSubString2(action, "/", "?");
            if (jumpclass.equals("ModlibraryThemeDetail")) {
                if (!ToolUtil.isEmpty(tab_Activity.getAct_theme_back())
                        && !ToolUtil.isEmpty(tab_Activity.getAct_theme_deco())
                        && !ToolUtil.isEmpty(tab_Activity.getAct_theme_name())
                        && !ToolUtil.isEmpty(
                        StringHelper.getSubStringRight(action, "=", false))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("themeBkg", tab_Activity.getAct_theme_back());
                    bundle.putString("ThemeDesc", tab_Activity.getAct_theme_deco());
                    bundle.putString("ThemeName", tab_Activity.getAct_theme_name());
                    int themeId = Common.String2Int(
                            StringHelper.getSubStringRight(action, "=", false));
                    bundle.putInt("ThemeId", themeId);
                    Common.JumpActivity(context, ModlibraryThemeDetail.class, bundle);
                } else {
                    showErrorToast(context);
                }
            } else if (jumpclass.equals("ModModelDetail")) {
                if (!ToolUtil.isEmpty(tab_Activity.getModelRoleInfo())) {
                    ModModelDetail.mModelList = AppDBOperate.getJson2ModelEntity(context,
                            tab_Activity.getModelRoleInfo());
                    Common.JumpActivity(context, ModModelDetail.class);
                } else {
                    showErrorToast(context);
                }
            } else if (jumpclass.equals("ShowBonus")) {
                // The bonus screen reuses the theme fields: the theme description becomes
                // bonusDesc and the theme background becomes bonusURL, next to an int bonusId
                // parsed from after '='.
                if (!ToolUtil.isEmpty(
                        StringHelper.getSubStringRight(action, "=", false))
                        && !ToolUtil.isEmpty(tab_Activity.getAct_theme_back())
                        && !ToolUtil.isEmpty(tab_Activity.getAct_theme_deco())) {
                    int bonusId = Common.String2Int(
                            StringHelper.getSubStringRight(action, "=", false));
                    Bundle bdl = new Bundle();
                    bdl.putInt("bonusId", bonusId);
                    bdl.putString("bonusDesc", tab_Activity.getAct_theme_deco());
                    bdl.putString("bonusURL", tab_Activity.getAct_theme_back());
                    Common.JumpActivity(context, ShowBonus.class, bdl);
                } else {
                    showErrorToast(context);
                }
            } else {
                String classname = "com.lanlebex.dollprint.activity." + jumpclass;
                try {
                    Class clazz = Class.forName(classname);
                    Common.JumpActivity(context, clazz);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (action.startsWith("out://")) {

            String pkgName = StringHelper.getSubString2(action, "/", "?");
            String clsName = StringHelper.getSubStringRight(action, "?", false);
            String act_des = tab_Activity.getAct_des();
            if (!ToolUtil.isEmpty(pkgName) && !ToolUtil.isEmpty(act_des)) {
                PackageManager pkgMag = context.getPackageManager();
                // The intent is a launcher-style MAIN intent, and NEW_TASK lets the other app's
                // activity be started from this context in its own task.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                // When no class follows '?', the device's launcher activities are scanned and the
                // first whose package matches is taken. If none matches, clsName stays empty and
                // only a log line is written.
                if (ToolUtil.isEmpty(clsName)) {
                    List<ResolveInfo> list = pkgMag.queryIntentActivities(intent,
                            PackageManager.GET_ACTIVITIES);
                    for (int i = 0; i < list.size(); i++) {
                        ResolveInfo info = list.get(i);
                        if (info.activityInfo.packageName.equals(pkgName)) {
                            clsName = info.activityInfo.name;
                            break;
                        }
                    }
                }

                if (TextUtils.isEmpty(clsName)) {
                    Utils.LOGE(context.getLocalClassName(),
                            "跳转到外部的应用出错，本地没有安装这个程序");
                } else {
                    // The explicit ComponentName sends the intent to exactly that package and
                    // class.
                    ComponentName componet = new ComponentName(pkgName, clsName);
                    intent.setComponent(componet);
                    // 传递数据到已编译的apk包程序(最终要调用已安装的app，需要包的全路径名称)
                    Uri content_url = Uri.parse(act_des);
                    intent.setData(content_url);
                    context.startActivity(intent);
                }
            } else {
                Utils.LOGE(context.getLocalClassName(),
                        "跳转到外部的应用出错，因为数据有为空的");
            }
        }
    }
}
