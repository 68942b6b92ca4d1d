/*
 * Hosts the feedback conversation in a fragment: a pull-to-refresh chat list, an input box and a
 * send button. The fragment is itself the SyncListener, so each sync reports back to
 * onSendUserReply or onReceiveDevReply. A sync can come from sending, retrying a failed reply,
 * pulling down, or the auto-sync timer that runs between onResume and onPause. Both callbacks
 * redraw the list only when it has grown past lastSize. The conversation is taken in onCreate,
 * before onCreateView builds the adapter over its reply list. ReplyAdapter draws developer and
 * user replies as mirrored bubbles and shows a time label only where ten minutes or more separate
 * neighbouring replies.
 */
package com.lanlebex.dollprint.activity.fregment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.adapter.CommonAdapter;
import com.lanlebex.dollprint.adapter.ViewHolder;
import com.lanlebex.dollprint.thread.GetCodeTimerTask;
import com.lanlebex.dollprint.utils.DataUtils;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.pullrefresh.PullToRefreshBase;
import com.quaranor.pullrefresh.PullToRefreshListView;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

public class FeedbackFrag extends Fragment implements SyncListener, View.OnClickListener {

    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;

    private Button sendBtn;
    private EditText inputEdit;

    private Conversation mConversation;
    private FeedbackAgent feedbackAgent;
    private ReplyAdapter adapter;

    // 数据有更新时平滑滚动到底部
    private int lastSize = 0;
    /**
     * Holds the running auto-sync timer while the fragment is resumed. It is null when no timer
     * runs, which lets stopAutpSync be called at any time.
     */
    private GetCodeTimerTask mTimerTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedbackAgent = new FeedbackAgent(getActivity());
        feedbackAgent.closeAudioFeedback();
        feedbackAgent.openFeedbackPush();
        // Fetched here, in onCreate, because initView, called later from onCreateView, reads its
        // reply list to build the adapter.
        mConversation = feedbackAgent.getDefaultConversation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.act_advice_feedback, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.fb_reply_list);
        // The inner ListView is kept so that item clicks and smooth scrolling can be applied to it
        // directly.
        mListView = mPullRefreshListView.getRefreshableView();
        inputEdit = (EditText) v.findViewById(R.id.fb_send_content);

        sendBtn = (Button) v.findViewById(R.id.fb_send_btn);
        sendBtn.setOnClickListener(this);

        adapter = new ReplyAdapter(getActivity(), mConversation.getReplyList());
        mPullRefreshListView.setAdapter(adapter);
        mListView.setOnItemClickListener(itemClickListener);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新则进行sync()同步
                sync();

                // Besides syncing, a separate timer also ends the refresh indicator. Without it, a
                // sync whose callbacks show no growth past lastSize would still end the indicator,
                // but one that never calls back would leave it spinning.
                startPullRefulshTimer();
            }
        });

        //用于发送用户所填写的反馈内容
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the text and clears the box before checking it. Empty input adds nothing
                // and starts no sync, and the list is redrawn only later, by the sync callbacks.
                String content = inputEdit.getText().toString();
                inputEdit.getEditableText().clear();
                if (!TextUtils.isEmpty(content)) {
                    mConversation.addUserReply(content);
                    sync();
                }
            }
        });
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
            // Only replies whose status is "not_sent" react to a click. Sent and pending replies
            // are ignored.
            Reply reply = (Reply) adapter.getItem(pos);
            if ("not_sent".equals(reply.status)) {// 此条反馈发送失败
                // 先删除内存和前端的反馈，再重新发送
                mConversation.getReplyList().remove(pos);
                mConversation.addUserReply(reply.content);
                sync();
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Auto-sync runs only while the fragment is visible, and onPause stops it.
        beginAutoSync();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutpSync();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.fb_send_btn:// 发送反馈
                String content = inputEdit.getText().toString();
                inputEdit.getEditableText().clear();
                // Unlike the pull-down path, this one shows the new reply at once, before the
                // server answers. lastSize is not updated here, so the next callback still sees
                // growth, redraws and scrolls.
                if (!TextUtils.isEmpty(content)) {
                    // 先提交内存和前端的反馈，然后与服务器同步
                    mConversation.addUserReply(content);
                    adapter.updateDatas(mConversation.getReplyList());
                    scrollToBottom();
                    sync();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveDevReply(List<Reply> arg0) {
        mPullRefreshListView.onRefreshComplete();

        // lastSize tracks the list length at the last redraw. For example, with lastSize 3 and 5
        // replies after a sync, the list is redrawn, scrolled and lastSize becomes 5. A sync with
        // no new replies leaves the view untouched.
        if (mConversation.getReplyList().size() > lastSize) {
            adapter.updateDatas(mConversation.getReplyList());
            scrollToBottom();
            lastSize = mConversation.getReplyList().size();
        }

    }

    @Override
    public void onSendUserReply(List<Reply> arg0) {
        // The indicator is ended in both callbacks, so whichever one a sync reports through clears
        // it.
        mPullRefreshListView.onRefreshComplete();

        // 未同步到数据不刷新listview
        if (mConversation.getReplyList().size() > lastSize) {
            adapter.updateDatas(mConversation.getReplyList());
            scrollToBottom();
            lastSize = mConversation.getReplyList().size();
        }
    }

    private void sync() {
        // Passing the fragment itself routes the results to onSendUserReply and onReceiveDevReply.
        mConversation.sync(FeedbackFrag.this);
    }

    private void scrollToBottom() {
        // The guard skips scrolling when the list is empty.
        if (adapter.getCount() > 0) {
            mListView.smoothScrollToPosition(adapter.getCount());
        }
    }

    class ReplyAdapter extends CommonAdapter<Reply> {

        public ReplyAdapter(Context context, List<Reply> mDatas) {
            super(context, mDatas, R.layout.listitem_feedback_reply_user);
        }

        @Override
        public void convertView(ViewHolder viewHolder, Reply itemDate, int position) {
            //反馈内容
            TextView reply_content = viewHolder.getView(R.id.reply_content_text_id);
            //显示正在上传用户本地数据ProgressBar
            ProgressBar replyProgressBar = viewHolder.getView(R.id.reply_progress_id);

            //反馈时间
            TextView replyData = viewHolder.getView(R.id.reply_data_id);
            //数据上传失败提示UI
            ImageView replyStateFailed = viewHolder.getView(R.id.reply_failed_image_id);

            //用户图标
            ImageView userIcon = viewHolder.getView(R.id.reply_imageView_id);

            //包裹反馈内容Linearlayout
            LinearLayout linear_layout_id = viewHolder.getView(R.id.linear_layout_id);

            // The item comes from the adapter's own list, so the position always matches the row
            // being drawn.
            Reply reply = (Reply) getItem(position);
            // 显示反馈内容
            reply_content.setText(reply.content);

            // The failed marker and the progress bar are set only for user replies, shown for
            // "not_sent" and "sending" respectively.
            if (!"dev_reply".equals(reply.type)) {
                if ("not_sent".equals(reply.status)) {// 客户信息发送失败
                    replyStateFailed.setVisibility(View.VISIBLE);
                } else {
                    replyStateFailed.setVisibility(View.GONE);
                }
                if ("sending".equals(reply.status)) {// 客户信息正在发送
                    replyProgressBar.setVisibility(View.VISIBLE);
                } else {
                    replyProgressBar.setVisibility(View.GONE);
                }
            }

            // 显示反馈时间
            if (position == 0) {
                replyData.setText(DataUtils.getDescription(reply.created_at, null));
                replyData.setVisibility(View.VISIBLE);
            } else {
                //判断当前条数据与上条数据的时间轴对比，超过10分钟则显示反馈时间，反之不显示
                Reply prevReply = (Reply) getItem(position - 1);
                long interval = reply.created_at - prevReply.created_at;
                long tenMinutes = 10 * 60 * 1000;
                if (interval >= tenMinutes) {
                    replyData.setText(DataUtils.getDescription(reply.created_at, null));
                    replyData.setVisibility(View.VISIBLE);
                } else {
                    replyData.setVisibility(View.GONE);
                }
            }

            // Takes the developer branch when the reply type is a suffix of "dev_reply". Each
            // branch builds fresh LayoutParams, so a recycled row keeps no left or right rule from
            // the other kind of reply.
            if ("dev_reply".endsWith(reply.type)) {
                //设置聊天内容文字背景
                reply_content.setBackgroundResource(R.drawable.icon_bg_feedback_reply_dev);
                /***设置用户图标位置 *****************************/
                //得到RelativeLayout.LayoutParams参数，用来布局画面
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                //添加用户图标在RelativeLayout.LayoutParams中位置
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.BELOW, R.id.reply_data_id);
                //设置用户图标大小
                lp.height = 44;
                // Sizes and margins set on LayoutParams here are raw pixels.
                lp.width = 44;
                //设置用户图标参数
                userIcon.setLayoutParams(lp);

				/***设置聊天内容位置 *****************************/
                //得到RelativeLayout.LayoutParams参数，用来布局画面
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                //添加聊天内容在RelativeLayout.LayoutParams中位置
                lp1.addRule(RelativeLayout.BELOW, R.id.reply_data_id);
                // Developer replies put the icon on the left and the bubble to its right, with
                // extra left padding inside the bubble.
                lp1.addRule(RelativeLayout.RIGHT_OF, R.id.reply_imageView_id);
                //设置边距
                lp1.leftMargin = 10;

                //设置聊天内容Linearlayout参数
                linear_layout_id.setLayoutParams(lp1);
                //设置聊天内容内边距
                reply_content.setPadding(18, 12, 12, 12);
            } else {
                //设置聊天内容文字背景
                reply_content.setBackgroundResource(R.drawable.icon_bg_feedback_reply_user);

				/*****设置用户图标位置 *****************************/
                //得到RelativeLayout.LayoutParams参数，用来布局画面
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                //添加用户图标在RelativeLayout.LayoutParams中位置
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.BELOW, R.id.reply_data_id);
                //设置用户图标大小
                lp.height = 44;
                lp.width = 44;
                //设置用户图标参数
                userIcon.setLayoutParams(lp);

				/*****设置聊天内容位置 *****************************/
                //得到RelativeLayout.LayoutParams参数，用来布局画面
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                //添加聊天内容在RelativeLayout.LayoutParams中位置
                lp1.addRule(RelativeLayout.BELOW, R.id.reply_data_id);
                // User replies mirror the developer layout: the icon goes on the right, the bubble
                // to its left, and the extra padding is on the right.
                lp1.addRule(RelativeLayout.LEFT_OF, R.id.reply_imageView_id);
                //设置边距
                lp1.rightMargin = 10;

                //设置聊天内容Linearlayout参数
                linear_layout_id.setLayoutParams(lp1);
                //设置聊天内容内边距
                reply_content.setPadding(12, 12, 18, 12);
            }
        }
    }


    private void startPullRefulshTimer()//设置定时器，自动取消刷新状态
    {
        // A fresh, unstored timer on each pull-down. Every callback it makes only ends the refresh
        // indicator and never syncs.
        new GetCodeTimerTask(getActivity()).startTimer(new GetCodeTimerTask.TimerListener() {
                                                           @Override
                                                           public void onCountdown(int time_left) {
                                                               mPullRefreshListView.onRefreshComplete();
                                                           }
                                                       }, 5, 5,
                false);

    }

    private void beginAutoSync() {
        // Cancelling first ensures that repeated onResume calls never leave two auto-sync timers
        // running.
        stopAutpSync();
        mTimerTask = new GetCodeTimerTask(getActivity());

        // Each timer callback starts a sync. The repeating flag is true here, unlike the one-shot
        // refresh timer.
        mTimerTask.startTimer(new GetCodeTimerTask.TimerListener() {
                                  @Override
                                  public void onCountdown(int time_left) {

                                      Utils.LOGD("TAG", "每隔5S检测一下是否有回复");
                                      sync();
                                  }
                              }, 0, 5,
                true);

    }

    private void stopAutpSync() {
        if (mTimerTask != null) {
            mTimerTask.cancelTimer();
            // Clearing the field lets a later beginAutoSync or onPause see that no timer is
            // running.
            mTimerTask = null;
        }

    }
}
