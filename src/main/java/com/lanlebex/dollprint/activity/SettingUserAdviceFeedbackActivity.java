/*
 * Shows the default feedback conversation as a pull-to-refresh chat list and lets the user post
 * new entries. onCreate binds the views, opens feedback push, enables the push agent and uploads
 * user contact data, then builds the adapter over the conversation's reply list and starts a sync.
 * The agent must exist before initUserDate and the conversation before sync, because both read
 * those fields. Pulling down and pressing send both go through sync, and its callbacks redraw the
 * adapter.
 */
package com.lanlebex.dollprint.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.CommonAdapter;
import com.lanlebex.dollprint.adapter.ViewHolder;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.DataUtils;
import com.quaranor.pullrefresh.PullToRefreshBase;
import com.quaranor.pullrefresh.PullToRefreshListView;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;
import com.umeng.fb.push.FBMessage;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingUserAdviceFeedbackActivity extends BaseActivity {
    private PullToRefreshListView mListView;
    private EditText inputEdit;
    private Button sendBtn;

    private Conversation mComversation;
    private FeedbackAgent mAgent;
    private ReplyAdapter adapter;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_advice_feedback);
        // Assigned before initUserDate, which passes it to UserInfoUtils to read the user token,
        // and before the adapter is built with it.
        mContext = this;
        initView();
        mAgent = new FeedbackAgent(this);
        mAgent.openFeedbackPush();

        PushAgent.getInstance(this).enable();
        initUserDate();

        mComversation = mAgent.getDefaultConversation();
        // The adapter starts from the list the conversation holds at this moment. Later changes
        // reach it only through updateDatas in the sync callbacks.
        adapter = new ReplyAdapter(mContext, mComversation.getReplyList());
        mListView.setAdapter(adapter);
        sync();
    }

    /**
     * 初始化用户字段数据
     */
    private void initUserDate() {
        // 获得UserInfo对象
        UserInfo info = mAgent.getUserInfo();
        // The fallbacks let a first run with no stored user info, or no contact map, still get a
        // map to put the token into.
        if (info == null) {
            info = new UserInfo();
        }
        Map<String, String> contact = info.getContact();
        if (contact == null) {
            contact = new HashMap<String, String>();
        }
        // 用户自定义的用户属性
        contact.put("user_token", UserInfoUtils.getsUserToken(mContext));

        info.setContact(contact);
        // 设置年龄段
        info.setAgeGroup(1);
        // 设置性别
        info.setGender("male");
        // setUserInfo runs before updateUserInfo, so the update carries the token together with
        // the fixed age group and gender set above.
        mAgent.setUserInfo(info);

        // 更新用户属性
        mAgent.updateUserInfo();
    }

    private void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.fb_reply_list);
        sendBtn = (Button) findViewById(R.id.fb_send_btn);
        inputEdit = (EditText) findViewById(R.id.fb_send_content);

        //添加下拉监听，用于同步反馈数据
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                sync();
            }

        });

        //用于发送用户所填写的反馈内容
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The box is cleared whether or not the text is empty. Blank input therefore only
                // clears the box; it adds no reply and starts no sync.
                String content = inputEdit.getText().toString();
                inputEdit.getEditableText().clear();
                if (!TextUtils.isEmpty(content)) {
                    mComversation.addUserReply(content);
                    sync();
                }
            }
        });
    }

    private void sync() {
        // Both callbacks pass the conversation's whole reply list to the adapter, not the list
        // they receive, so the adapter always holds every reply.
        mComversation.sync(new SyncListener() {

            @Override
            public void onSendUserReply(List<Reply> replyList) {
                adapter.updateDatas(mComversation.getReplyList());
            }

            @Override
            public void onReceiveDevReply(List<Reply> replyList) {
                // Only this callback ends the pull-down indicator. A sync that reports only a sent
                // user reply leaves it showing.
                mListView.onRefreshComplete();
                // An empty or null list leaves the adapter untouched here; sent user replies are
                // redrawn in onSendUserReply.
                if (replyList == null || replyList.size() < 1) {
                } else {
                    adapter.updateDatas(mComversation.getReplyList());
                }
            }
        });
    }

    class ReplyAdapter extends CommonAdapter<Reply> {

        public ReplyAdapter(Context context, List<Reply> mDatas) {
            super(context, mDatas, R.layout.act_advice_feedback_item);
        }

        @Override
        public void convertView(ViewHolder viewHolder, Reply itemDate, int position) {
            //反馈内容
            TextView reply_content = viewHolder.getView(R.id.umeng_fb_reply_content);

            TextView reply_date = viewHolder.getView(R.id.umeng_fb_reply_date);
            //每一行反馈数据对应的布局
            LinearLayout line_message = viewHolder.getView(R.id.umeng_fb_reply_item_view_tag);

            // The row is read by position from the conversation's list, not from itemDate, so
            // position must be a valid index into that list.
            Reply mItemData = mComversation.getReplyList().get(position);

            String content;
            // Takes the developer branch when the reply type is a suffix of "dev_reply", which
            // includes "dev_reply" itself.
            if ("dev_reply".endsWith(mItemData.type)) {
                content = mItemData.content + ": 开发者";
                line_message.setBackgroundColor(mContext.getResources().getColor(R.color.TextColorGray));
                reply_date.setText(DataUtils.getStringDate());
                // Developer rows get right-aligned text on a gray background. User rows get
                // left-aligned text on redOrange. The date is right-aligned in both.
                reply_content.setGravity(Gravity.RIGHT);
                reply_date.setGravity(Gravity.RIGHT);
            } else {
                content = "用  户 :" + mItemData.content;
                reply_date.setText(DataUtils.getStringDate());
                reply_date.setGravity(Gravity.RIGHT);
                reply_content.setGravity(Gravity.LEFT);
                line_message.setBackgroundColor(mContext.getResources().getColor(R.color.redOrange));
            }

            //设置数据
            reply_content.setText(content);
        }

    }

    UmengMessageHandler mMessageHandler = new UmengMessageHandler() {

        @Override
        public void dealWithCustomMessage(final Context context, final UMessage msg) {
            if (FeedbackPush.getInstance(context).dealFBMessage(new FBMessage(msg.custom))) {
            }

        }
    };

}
