package com.lanlebex.dollprint.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.dollprint.R;

/**
 * 一个自定义的自适应view.
 * <p>
 * 你可以为他设置最大/当前 进度值.
 */
public class ProgressCircle extends FrameLayout {

	/**
	 * The foreground ImageView (top)
	 */
	private ForegroundImageView foreground;
	/**
	 * The background ImageView (bottom)
	 */
	private ImageView background;
	/**
	 * The textview where the progress is shown.
	 */
	private TextView progressText;
	/**
	 * mark 是否显示进度文字
	 */
	private boolean showText = false;

	public ProgressCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ProgressCircle);
		// Must be read before initViews, because initViews only finds the progress text when
		// showText is set.
		showText = a.getBoolean(4, false);
		initViews(context);
		// Max is set before progress, because setProgress ignores values above the current max.
		setMax(a.getInteger(3, 100));
		setProgress(a.getInteger(2, 0));
		setBackground(a
				.getDrawable(0));
		setForeground(a
				.getDrawable(1));
		if (showText) {
			// The default is the text view's current size in pixels, so an absent attribute leaves
			// it unchanged.
			setTextSize(a.getDimensionPixelSize(5,
					(int) progressText.getTextSize()));
		}
		a.recycle();
	}

	/**
	 * Instantiates a new progress circle.
	 * 
	 * @param context
	 *            the context
	 */
	public ProgressCircle(Context context) {
		super(context);
		initViews(context);
		setProgress(0);
		// This constructor leaves showText false, so no progress text is shown and max stays 100.
		setForeground(this.getResources().getDrawable(R.drawable.foreground));
	}

	/**
	 * Inits the Foreground and Background views.
	 * 
	 * @param context
	 *            the context
	 */
	protected void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.progress_circle, this,
				true);
		foreground = (ForegroundImageView) this.findViewById(R.id.foreground);
		background = (ImageView) this.findViewById(R.id.background);
		if (showText) {
			progressText = (TextView) this.findViewById(R.id.progress_text);
			progressText.setText("0%");
		}
	}

	/**
	 * Gets the progress.
	 * 
	 * @return the progress
	 */
	public int getProgress() {
		return foreground.getProgress();
	}

	/**
	 * Sets the progress.
	 * 
	 * @param progress
	 *            the new progress
	 */
	public void setProgress(int progress) {
		// Values above max are ignored and the previous progress remains. The text is an integer
		// percent; 30 of 120 gives 25%.
		if (progress <= foreground.getMax()) {
			foreground.setProgress(progress);
			if (showText) {
				progressText.setText((int) (100.0F * foreground.getProgress() / foreground
						.getMax()) + "%");
			}
		}
	}
	
	public void removeViews() {
		foreground.setVisibility(View.GONE);
		removeView(foreground);
		if (showText) {
			progressText.setVisibility(View.GONE);
			removeView(progressText);
		}
	}

	/**
	 * Sets the maximum progress.
	 * 
	 * @param max
	 *            the new max
	 */
	public void setMax(int max) {
		this.foreground.setMax(max);
	}

	/**
	 * Gets the maximum progress.
	 * 
	 * @return the max
	 */
	public int getMax() {
		return this.foreground.getMax();
	}

	/**
	 * Sets the size of the progress text.
	 * 
	 * @param size
	 *            the new text size
	 */
	public void setTextSize(float size) {
		if (showText) {
			progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	/**
	 * Gets the size of the progress text.
	 * 
	 * @return the text size
	 */
	public float getTextSize() {
		return showText ? progressText.getTextSize() : 0;
	}

	@Override
	@SuppressLint("Override")
	public void setBackground(Drawable background) {
		this.background.setImageDrawable(background);
	}

	@Override
	public void setBackgroundDrawable(Drawable background2) {
		super.setBackgroundDrawable(background2);
		this.background.setImageDrawable(background2);
	}
	
	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		this.background.setClickable(clickable);
		foreground.setClickable(clickable);
	}
	
	@Override
	public void setForeground(Drawable foreground) {
		// The background size is only applied once it has been measured; before layout both are 0
		// and the foreground keeps its own size.
		if (this.background.getMeasuredWidth() > 0 && this.background.getMeasuredHeight() > 0) {
			this.foreground.setMinimumWidth(this.background.getMeasuredWidth());
			this.foreground.setMinimumHeight(this.background.getMeasuredHeight());
		}
		this.foreground.setImageDrawable(foreground);
	}
	
	public void setForeground(int fore) {
		if (this.background.getMeasuredWidth() > 0 && this.background.getMeasuredHeight() > 0) {
			this.foreground.setMinimumWidth(this.background.getMeasuredWidth());
			this.foreground.setMinimumHeight(this.background.getMeasuredHeight());
		}
		this.foreground.setBackgroundResource(fore);
	}
}
