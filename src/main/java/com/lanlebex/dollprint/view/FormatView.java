/*
 * Lays out editable text boxes over a background image, positioning each from fractional values in
 * a FormatTextInfo relative to the parent size. Every addTextView call adds a tinted hint view and
 * a TextView on the same rectangle, and addTextViews keeps the hint views in bgViewArray so
 * editableTextNotices can flash them with one shared fade animation. Tapping a text sets
 * actTextView, which the text and typeface getters and setters then act on, and sends the text and
 * its info to the handler given to setHandler. The background bitmap is recycled on detach and
 * decoded again on attach from whichever of mLastBgPath or LastRes the last setBgPic call stored.
 */
package com.lanlebex.dollprint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.FormatTextInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @类名称: FormatView
 * @功能: 格式视图
 */
public class FormatView extends RelativeLayout {

    private String TAG = "FormatView";

    private Context mContext;
    private Bitmap bgBitmap;
    /**
     * Stays null until setHandler is called; until then a tap only updates actTextView.
     */
    private TaskService.TaskHandler mHandler;

    /**
     * 当前正编辑的文字
     */
    private View actTextView;
    /**
     * After a setBgPic call changes the image, at most one of this path and LastRes is set: the
     * path overload zeroes LastRes and the resource overload nulls the path, so onAttachedToWindow
     * knows which source to decode.
     */
    private String mLastBgPath;
    private BitmapDrawable mBgDrawable;
    private int LastRes;

    /**
     * 当前布局中各文字的背景提示视图
     */
    private ArrayList<View> bgViewArray = new ArrayList<View>();

    Animation mAnimation;
    AnimationSet set;

    public FormatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public FormatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public FormatView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Does nothing until a text has been tapped, or when str is null.
     */
    public void setText(String str) {
        if (actTextView != null && str != null) {
            if (actTextView instanceof TextView) {
                ((TextView) actTextView).setText(str);
            } else if (actTextView instanceof com.lanlebex.dollprint.view.TextViewVertical) {
                ((com.lanlebex.dollprint.view.TextViewVertical) actTextView).setText(str);
            }
        }
    }

    /**
     * Returns null when no text has been tapped yet.
     */
    public String getTextStr() {
        String str = null;
        if (actTextView != null) {
            if (actTextView instanceof TextView) {
                str = ((TextView) actTextView).getText().toString();
            } else if (actTextView instanceof com.lanlebex.dollprint.view.TextViewVertical) {
                str = ((com.lanlebex.dollprint.view.TextViewVertical) actTextView).getText();
            }
        }
        return str;
    }

    public Typeface getTextTypeface() {
        Typeface typeface = null;
        if (actTextView != null) {
            if (actTextView instanceof TextView) {
                typeface = ((TextView) actTextView).getTypeface();
            } else if (actTextView instanceof com.lanlebex.dollprint.view.TextViewVertical) {
                typeface = ((com.lanlebex.dollprint.view.TextViewVertical) actTextView).getTypeface();
            }
        }
        return typeface;
    }

    public void setTextTypeface(Typeface type) {
        if (actTextView != null) {
            if (actTextView instanceof TextView) {
                ((TextView) actTextView).setTypeface(type);
            } else if (actTextView instanceof com.lanlebex.dollprint.view.TextViewVertical) {
                ((com.lanlebex.dollprint.view.TextViewVertical) actTextView)
                        .setTypeface(type);
            }
        }
    }

    /**
     * Clears running hint animations and removes every child view before the new background is
     * applied, so text views must be added again afterwards; an empty path stops after the removal
     * and leaves the current background as it is.
     */
    public void setBgPic(String bgPath) {
        if (bgViewArray != null) {
            for (int i = 0; i < bgViewArray.size(); i++) {
                bgViewArray.get(i).clearAnimation();
            }
        }

        removeAllViews();
        if (!ToolUtil.isEmpty(bgPath)) {
            // The same path reuses the cached drawable instead of decoding the file again.
            if (!bgPath.equals(mLastBgPath)) {

                Bitmap tmpBitmap = bgBitmap;
                bgBitmap = Utils.decodeFile(bgPath);
                // The old bitmap is recycled only after the new one has been decoded and stored.
                Utils.recyleBitmap(tmpBitmap);

                mBgDrawable = new BitmapDrawable(bgBitmap);
                mLastBgPath = bgPath;
                // Zeroing the resource id means a later setBgPic(int) with the previous resource
                // decodes it again.
                LastRes = 0;
            }
            if (mBgDrawable != null) {
                setBackgroundDrawable(mBgDrawable);
            }

        }
    }

    /**
     * Unlike the path overload, this keeps existing child views; an id of 0 is ignored.
     */
    public void setBgPic(int bgRes) {
        if (bgRes != 0) {
            if (LastRes != bgRes) {
                Bitmap tmpBitmap = bgBitmap;
                bgBitmap = Utils.decodeResource(mContext, bgRes);

                Utils.recyleBitmap(tmpBitmap);
                mBgDrawable = new BitmapDrawable(bgBitmap);
                LastRes = bgRes;
                mLastBgPath = null;
            }
            if (mBgDrawable != null) {
                setBackgroundDrawable(mBgDrawable);
            }

        }
    }

    public void addTextViews(ArrayList<FormatTextInfo> textViewInfo,
                             final int parentHeight, final int parentWidth) {

        // Hint views are appended to bgViewArray, so views from earlier calls stay in the list
        // alongside the new ones.
        if (textViewInfo != null && textViewInfo.size() > 0) {
            removeAllViews();
            clearAnimation();
            for (int i = 0; i < textViewInfo.size(); i++) {
                FormatTextInfo info = textViewInfo.get(i);
                View bgView = addTextView(info, parentHeight, parentWidth);

                bgViewArray.add(bgView);
            }
            editableTextNotices();
        } else {
            Utils.LOGD(TAG, "textViewInfo为空");
        }
    }

    /**
     * The animation set is created on first use and then shared by every hint view.
     */
    public void editableTextNotices() {
        if (set == null) {
            set = createNotifyAnimation();
        }

        if (bgViewArray != null) {
            for (int i = 0; i < bgViewArray.size(); i++) {
                View dealView = bgViewArray.get(i);
                dealView.setVisibility(View.VISIBLE);
                // Each hint view is made visible for the startAnimation call and is set back to
                // INVISIBLE afterwards.
                dealView.startAnimation(set);
                dealView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fades in from 0 to 1 over 500 ms, then fades out from 1 to 0 over 1000 ms starting at 500
     * ms, for 1500 ms in all; AnimationSet(false) lets each child keep its own interpolator.
     */
    private AnimationSet createNotifyAnimation() {
        set = new AnimationSet(false);
        mAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAnimation.setDuration(500);
        set.addAnimation(mAnimation);
        mAnimation = new AlphaAnimation(1.0f, 0.0f);
        mAnimation.setDuration(1000);
        mAnimation.setStartOffset(500);
        set.addAnimation(mAnimation);

        return set;

    }

    public View addTextView(FormatTextInfo info, final int parentHeight,
                            final int parentWidth) {

        // Width is a fraction of the parent height, not the width, and is capped at the parent
        // width; a non-positive result falls back to WRAP_CONTENT.
        int tvWidth = (int) (parentHeight * info.getTvWidth());
        if (tvWidth > parentWidth) {
            tvWidth = parentWidth;
        }
        if (tvWidth <= 0) {
            tvWidth = LayoutParams.WRAP_CONTENT;
        }

        int tvHeight = (int) (parentHeight * info.getTvHeight());
        if (tvHeight > parentHeight) {
            tvHeight = parentHeight;
        }
        if (tvHeight <= 0) {
            tvHeight = LayoutParams.WRAP_CONTENT;
        }

        // The fractional pivots mark the box centre, so half the box size is subtracted to get its
        // top-left corner, which is then clamped inside the parent. Example: parent 1000 high and
        // 800 wide, width fraction 0.5 gives 500, height fraction 0.1 gives 100, pivotY 0.5 gives
        // 500 - 50 = 450, pivotX 0.5 gives 400 - 250 = 150.
        int pivotY = (int) (parentHeight * info.getPivotY() - ((float) tvHeight / 2));

        if ((pivotY + tvHeight) >= parentHeight) {
            pivotY = parentHeight - tvHeight;
        }
        if (pivotY <= 0) {
            pivotY = 0;
        }

        int pivotX = (int) (parentWidth * info.getPivotX() - ((float) tvWidth / 2));

        // Example: pivotX 0.95 gives 760 - 250 = 510; 510 + 500 is at least 800, so the box is
        // moved to 800 - 500 = 300 and stays flush with the right edge.
        if ((pivotX + tvWidth) >= parentWidth) {
            pivotX = parentWidth - tvWidth;
        }

        if (pivotX <= 0) {
            pivotX = 0;
        }

        Utils.LOGD(TAG, "pivotY = " + pivotY + "\n pivotX =" + pivotX
                + "\n tvHeight =" + tvHeight + "\n tvWidth =" + tvWidth);

        // The hint view is added before the TextView with the same size and offsets, so the text
        // is drawn on top of it.
        final View tvbgView = new View(mContext);
        tvbgView.setBackgroundColor(Color.parseColor("#7fff6028"));
        tvbgView.setVisibility(View.INVISIBLE);
        addSingleView(tvbgView, tvWidth, tvHeight, pivotY, pivotX);

        TextView tv = new TextView(mContext);
        addSingleView(tv, tvWidth, tvHeight, pivotY, pivotX);
        setHorizontalText(tv, tvWidth, tvHeight, info);
        // Only the hint view is returned, for addTextViews to collect and animate.
        return tvbgView;
    }


    private void setVerticalTextView(com.lanlebex.dollprint.view.TextViewVertical tv,
                                     int tvHeight, final FormatTextInfo info) {

        String fontPath = Sdcard3DprintUtil.getFontsPathByFileName(info
                .getFontName());
        try {
            Typeface fontType = Typeface.createFromFile(fontPath);
            if (fontType != null) {
                tv.setTypeface(fontType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LOGE(TAG, "获取字体失败");
        }

        Utils.LOGD(TAG, "TvString = " + info.getTextString());
        tv.setTextColor(Color.parseColor(info.getTextColor()));
        float tvSize = Utils.px2dip(mContext, tvHeight * info.getTextSize());
        tv.setText(info.getTextString());
        tv.setTextSize(tvSize);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actTextView = v;

                if (mHandler != null) {
                    Map<String, Object> dataMap = new HashMap<String, Object>();
                    dataMap.put("TvString",
                            ((com.lanlebex.dollprint.view.TextViewVertical) v).getText());
                    dataMap.put("TvInfo", info);
                    mHandler.sendObjectMessage(
                            Task.CUSTOM, dataMap, 20);
                }
            }
        });
    }

    private void setHorizontalText(TextView tv, int tvWidth, int tvHeight,
                                   final FormatTextInfo info) {

        // Font size is the box height times the info's text-size fraction in pixels, converted by
        // Utils.px2dip before setTextSize, which reads the value in scaled pixels.
        float tvPxSize = tvHeight * info.getTextSize();
        float tvSize = Utils.px2dip(mContext, tvPxSize);
        tv.setTextSize(tvSize);
        // The converted size is used as extra line spacing, and the info's line spacing value is
        // the multiplier.
        tv.setLineSpacing(tvSize, info.getTextLineSpacing());

        String tvString = info.getTextString();

        tv.setText(tvString);
        Utils.LOGD(TAG, "TvString = " + info.getTextString());
        tv.setTextColor(Color.parseColor(info.getTextColor()));
        int tvGravity;

        // Gravity codes 2 to 5 map to left, right, top and bottom; any other value centres the
        // text horizontally.
        switch (info.getTvGravity()) {
            case 2:
                tvGravity = Gravity.LEFT;
                break;

            case 3:
                tvGravity = Gravity.RIGHT;
                break;

            case 4:
                tvGravity = Gravity.TOP;
                break;

            case 5:
                tvGravity = Gravity.BOTTOM;
                break;

            default:
                tvGravity = Gravity.CENTER_HORIZONTAL;
                break;
        }
        tv.setGravity(tvGravity);

        String fontPath = Sdcard3DprintUtil.getFontsPathByFileName(info
                .getFontName());
        // Typeface.createFromFile throws when the font file can't be loaded; the exception is
        // logged and the TextView keeps its default typeface.
        try {
            Typeface fontType = Typeface.createFromFile(fontPath);
            if (fontType != null) {
                tv.setTypeface(fontType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LOGE(TAG, "获取字体失败");
        }
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tapped view becomes the target of setText, getTextStr and the typeface
                // methods.
                actTextView = v;

                if (mHandler != null) {
                    Map<String, Object> dataMap = new HashMap<String, Object>();
                    dataMap.put("TvString", ((TextView) v).getText().toString());
                    dataMap.put("TvInfo", info);
                    // The map carries the current text under "TvString" and the original
                    // FormatTextInfo under "TvInfo".
                    mHandler.sendObjectMessage(
                            Task.CUSTOM, dataMap, 20);
                }
            }
        });
    }

    /**
     * 将视图加到布局中去
     * @param view    需要添加的视图
     * @param width   宽度
     * @param height  高度
     * @param pivotY  顶部位置
     * @param pivotX  左边位置
     */
    public void addSingleView(View view, final int width, final int height,
                              final int pivotY, final int pivotX) {
        // No alignment rules are set, so the child sits at the parent's top-left corner and the
        // margins act as absolute offsets.
        LayoutParams params = new LayoutParams(width, height);
        params.topMargin = pivotY;
        params.leftMargin = pivotX;
        view.setLayoutParams(params);
        addView(view);
    }

    public void setHandler(TaskService.TaskHandler handler) {
        this.mHandler = handler;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only when onDetachedFromWindow has dropped the bitmap; a stored path takes priority
        // over a resource id.
        if (bgBitmap == null) {
            if (mLastBgPath != null) {
                bgBitmap = Utils.decodeFile(mLastBgPath);
            } else if (LastRes != 0) {
                bgBitmap = Utils.decodeResource(mContext, LastRes);
            }
            if (bgBitmap != null) {
                mBgDrawable = new BitmapDrawable(bgBitmap);
                setBackgroundDrawable(mBgDrawable);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The background bitmap is recycled on detach and decoded again from the last path or
        // resource on attach.
        setBackgroundDrawable(null);
        // The background is cleared first so the view no longer draws from the bitmap being
        // recycled here.
        Utils.recyleBitmap(bgBitmap);
        bgBitmap = null;
        mBgDrawable = null;
    }
}
