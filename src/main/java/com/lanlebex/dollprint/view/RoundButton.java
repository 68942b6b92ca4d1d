/*
 * Draws a circular button with an optional outer ring, a filled background circle, an icon above
 * the centre and a line of text below it. Text, icon and colours come from
 * ModelDialogRoundProgressBar attributes or from setters, which only store values. onDraw calls
 * initData on every pass to reload and scale the icon and to derive the text size and ring width
 * from the current view height.
 */
package com.lanlebex.dollprint.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Utils;

/**
 * 圆形按钮控件
 */
public class RoundButton extends View {
	private String TAG = "RoundButton";
	private int mBitmapId = 0;
	private int mBgColor;// 背景色
	private int mTextColor;// 文字颜色
	private int mRoundColor;// 外圆颜色
	private float mTextSize;// 文字大小
	private float mRoundWidth;// 外圆宽度,整体高度的1/20
	private int mPadding;
	private Context mContext;
	//	图片大小（0,自适应）
	private float mIconSize = 0;

	// 要显示的文字
	private String mText = "";
	// 要显示的位图
	private Bitmap mBitmap;
	/**
	 * 填充类型
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;
	private Paint mPaint;

	public RoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// 获取自定义属性和默认值
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ModelDialogRoundProgressBar);
		mTextColor = mTypedArray.getColor(
				R.styleable.ModelDialogRoundProgressBar_roundprogress_text_color,
				mTypedArray.getResources().getColor(R.color.white));

		mText = mTypedArray
				.getString(R.styleable.ModelDialogRoundProgressBar_text);
		// A missing text attribute becomes the empty string, so measureText in onDraw gets a
		// non-null value.
		if (mText == null) {
			mText = "";
		}
		mBitmap = Common.convertDrawable2BitmapSimple(mTypedArray
				.getDrawable(R.styleable.ModelDialogRoundProgressBar_icon));
		mBgColor = mTypedArray
				.getColor(
						R.styleable.ModelDialogRoundProgressBar_background_color,
						mTypedArray.getResources().getColor(R.color.gray));
	}

	/**
	 * Reads the same attributes as the two-argument constructor, passing defStyle on to View.
	 */
	public RoundButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		// 获取自定义属性和默认值
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ModelDialogRoundProgressBar);

		mTextColor = mTypedArray.getColor(
				R.styleable.ModelDialogRoundProgressBar_roundprogress_text_color,
				mTypedArray.getResources().getColor(R.color.white));

		mText = mTypedArray
				.getString(R.styleable.ModelDialogRoundProgressBar_text);
		if (mText == null) {
			mText = "";
		}
		mBitmap = Common.convertDrawable2BitmapSimple(mTypedArray
				.getDrawable(R.styleable.ModelDialogRoundProgressBar_icon));
		mBgColor = mTypedArray
				.getColor(
						R.styleable.ModelDialogRoundProgressBar_background_color,
						mTypedArray.getResources().getColor(R.color.gray));
	}

	public RoundButton(Context context) {
		super(context);
		mContext = context;
		Resources res=context.getResources();
		mTextColor =res.getColor( R.color.white);
		// 要显示的文字
		mText =res.getString( R.string.str_deals_value);
		// 要显示的位图
		mBitmap = null;
		// 背景色
		mBgColor = res.getColor(R.color.gray);
	}



	/**
	 * 设置要显示的文字
	 * 
	 * @param m
	 */
	public void setText(String m) {
		// 默认显示字符串
		if (m != null) {
			mText = m;
		} else {
			mText = "";
		}
	}

	/**
	 * 设置要显示的文字
	 * 
	 * @param m
	 */
	public void setText(int m) {
		// 不支持默认显示资源
		if (m != 0) {
			// A resource id of 0 clears the text instead of being looked up.
			mText = getResources().getString(m);
		} else {
			mText = "";
		}
	}

	/**
	 * 0 scales the icon to half the view height; any other value scales it to this height in
	 * pixels.
	 */
	public void setIconSize(float size) {
		mIconSize = size;
	}

	/**
	 * 设置要显示的 位图id
	 * 
	 * @param m
	 */
	public void setBitmapID(int m) {
		// A non-zero id makes initData replace mBitmap with that resource's bitmap on every draw.
		mBitmapId = m;

	}

	/**
	 * 设置背景色
	 * 
	 * @param m
	 */
	public void setBgColor(int m) {
		mBgColor = m;
	}

	/**
	 * 设置圆形外框颜色
	 * 
	 * @param m
	 */
	public void setRoundColor(int m) {
		// mRoundColor starts at 0 and onDraw skips the ring while it is 0, so the ring shows only
		// after a non-zero colour is set here.
		mRoundColor = m;
	}

	/**
	 * 设置显示的文字颜色
	 * 
	 * @param m
	 */
	public void setTextColor(int m) {
		mTextColor = m;
	}

	// 初始化数据
	private void initData() {
		int id = mBitmapId;
		//设置默认Bitmap
		if (id!=0) {
			// The bitmap is reloaded from the id on each call, so a copy scaled in an earlier draw
			// is discarded.
			mBitmap = ((BitmapDrawable) getResources().getDrawable(id))
					.getBitmap();
		}
		if(mBitmap!=null){
			//设置Bitmap大小，默认为：0.5倍的高度
			int height,width;
			width= mBitmap.getWidth();
			height= mBitmap.getHeight();
			float scale;
			// Scale is taken against the current bitmap height, so it lands on the target height.
			// E.g. a 64 px tall icon in a 100 px view with no icon size gets 50 / 64 ≈ 0.78 and
			// becomes 50 px tall.
			if(0.0f != mIconSize){
				//设置按大小
				scale=mIconSize/height;
			}else{
				//设置按比例
				scale=(float)(this.getHeight()*0.5f/height);
			}
			Utils.LOGD(TAG, "view :getHeight():"+this.getHeight());
			Utils.LOGD(TAG, "bm :scale:"+scale);
			Utils.LOGD(TAG, "mBitmap.getHeight():"+mBitmap.getHeight());
			Utils.LOGD(TAG, "mBitmap.getWidth():"+mBitmap.getWidth());
			Matrix matrix=new Matrix();
			matrix.postScale(scale,scale);
			Bitmap bm=Utils.createBitmap(mBitmap, 0, 0, width, height, matrix, true);
			Utils.LOGD(TAG, "bm.getHeight():"+bm.getHeight());
			Utils.LOGD(TAG, "bm.getWidth():"+bm.getWidth());
			if(bm!=null){
				mBitmap=bm;
			}
		}

		// Text size is 20% of the view height and ring width 5%, truncated to an int, so a 100 px
		// view gives 20 and 5.
		mTextSize = (float) (this.getHeight() * 0.2f);// 字体大小
		Utils.LOGD(TAG, "mTextSize:" + mTextSize);
		mRoundWidth = (int) (this.getHeight() * 0 + this.getHeight() * 0.05);// 外框宽度

		mPaint = new Paint();// 设置画笔
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initData();
		/**
		 * 画最外层的大圆环
		 */
		int centre = getHeight() / 2; // 获取圆心的x坐标
		// centre comes from the height and serves as both x and y, so in a view wider than it is
		// tall the circle touches the left edge.
		int radius = (int) (centre - mRoundWidth); // 圆环的半径
		// A colour of 0 means this part is not drawn; the same applies to the background and the
		// text below.
		if (mRoundColor != 0) {
			mPaint.setColor(mRoundColor); // 设置圆环的颜色
			mPaint.setStyle(Style.STROKE); // 设置空心
			mPaint.setStrokeWidth(mRoundWidth); // 设置圆环的宽度
			mPaint.setAntiAlias(true); // 消除锯齿
			// A stroke is centred on its path, so drawing at radius + ring/2 with the ring width
			// fills from radius out to centre; height 100 gives a ring spanning 45 to 50.
			canvas.drawCircle(centre, centre, radius + mRoundWidth / 2, mPaint); // 画出圆环
		}
		if (mBgColor != 0) {
			mPaint.setStrokeWidth(mRoundWidth); // 设置圆环的宽度
			/**
			 * 绘制背景圆
			 */
			mPaint.setColor(mBgColor); // 设置背景圆的颜色
			mPaint.setStyle(Style.FILL); // 设置实心
			mPaint.setAntiAlias(true); // 消除锯齿
			canvas.drawCircle(centre, centre, radius, mPaint); // 画出小圆
		}
		/**
		 * 画图标图片
		 */
		if (mBitmap != null) {
			// The icon is centred horizontally, with its top 0.8 of its height above the centre,
			// so most of it sits above the middle.
			canvas.drawBitmap(mBitmap, (int) (centre - mBitmap.getWidth() / 2),
					(int) (centre - mBitmap.getHeight() * 0.8), mPaint); // 图标的位置

		}
		/**
		 * 画文本文字
		 */
		if (mTextColor != 0) {
			mPaint.setColor(mTextColor); // 设置文字颜色
			mPaint.setTextSize(mTextSize); // 设置字体大小
			mPaint.setTypeface(Typeface.DEFAULT); // 设置字体
			float textWidth = mPaint.measureText(mText); // 测量字体大小，获得总共的宽度
			// The text baseline sits 1.5 text sizes below the centre, e.g. 50 + 30 = 80 in a 100
			// px view.
			canvas.drawText(mText, centre - textWidth / 2,
					(int) (centre + mTextSize * 1.5), mPaint); // 文字的位置
		}
	}

}
