/*
 * Replaces a Canvas clip with a rounded rectangle, or with the part of a 2r by 2r square not yet
 * swept by a progress angle, so later drawing shows only that part. getAngle turns progress into
 * degrees. clipArea clamps the angle and picks one of eight 45-degree sectors, and the matching
 * clipAreaN builds a polygon in the shared static mPath. Each clip method first intersects the
 * clip with the just-reset empty path, which empties the clip, then unions in the new shape.
 */
package com.lanlebex.dollprint.utils;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

//1. 圆形可随进度变化的裁剪方法。
//2. 圆角矩形裁剪方法。

public class CircleProgressArea {
	private static Path mPath = new Path();
	public static double PI = 3.14159d;

	// 根据角度求得相应弧度
	public static double getRadian(float angle) {
		return angle * PI / 180d;
	}

	// 获得角度
	public static float getAngle(int progress, int max) {
		// This is float division, so a max of 0 gives Infinity, which clipArea clamps to 360, or
		// NaN when progress is also 0. NaN passes none of clipArea's tests, so the clip stays as
		// it was. Example: progress 25 with max 100 gives 90.
		return progress * 360f / max;
	}

	/**
	 * 圆角矩形裁剪
	 * 
	 * @param r
	 * @param width
	 * @param height
	 * @param canvas
	 */
	public static void clipRoundRect(float r, int width, int height, Canvas canvas) {
		mPath.reset();
		// Intersecting with the reset, empty path empties the clip, so after the union only the
		// rounded rectangle remains.
		canvas.clipPath(mPath);
		mPath.addRoundRect(new RectF(0, 0, width, height), r, r, Path.Direction.CW);
		canvas.clipPath(mPath, Region.Op.UNION);

	}

	// 按进度画布裁剪
	public static void clipArea(float angle, int r, Canvas canvas) {
		// Angles run clockwise from 12 o'clock. After clamping to 0..360, sector k covers
		// (45(k-1), 45k], and 0 itself goes to sector 1. Example: 90 lands in sector 2 and 90.5 in
		// sector 3.
		mPath.reset();
		// 角度标准化
		if (angle > 360f) {
			angle = 360f;
		}

		if (angle < 0f) {
			angle = 0f;
		}

		// 判断所属区块
		if (angle > 315f) {
			// 8
			clipArea8(angle, r, canvas);
		} else if (angle > 270f) {
			// 7
			clipArea7(angle, r, canvas);
		} else if (angle > 225f) {
			// 6
			clipArea6(angle, r, canvas);
		} else if (angle > 180f) {
			// 5
			clipArea5(angle, r, canvas);
		} else if (angle > 135f) {
			// 4
			clipArea4(angle, r, canvas);
		} else if (angle > 90f) {
			// 3
			clipArea3(angle, r, canvas);
		} else if (angle > 45f) {
			// 2
			clipArea2(angle, r, canvas);
		} else if (angle >= 0f) {
			// 1
			clipArea1(angle, r, canvas);
		}
	}

	// 第一部分
	protected static void clipArea1(float angle, int r, Canvas canvas) {

		float tmpAngle = angle;

		if (angle > 45f) {
			tmpAngle = 45f;
		}
		mPath.reset();

		canvas.clipPath(mPath);

		// The polygon runs from the centre (r, r) up to the top middle, anticlockwise round the
		// square's edge, then to where the ray at tmpAngle meets the top edge, which leaves out
		// the swept wedge. Example: r 100 and angle 45 give tan 1 and the point (200, 0), so the
		// triangle (100,100), (100,0), (200,0) is cut away.
		mPath.moveTo(r, r);
		mPath.lineTo(r, 0);
		mPath.lineTo(0, 0);
		mPath.lineTo(0, r * 2);
		mPath.lineTo(r * 2, r * 2);
		mPath.lineTo(r * 2, 0);
		mPath.lineTo((int) (r + r * Math.tan(getRadian(tmpAngle))), 0);
		mPath.lineTo(r, r);
		canvas.clipPath(mPath, Region.Op.UNION);
	}

	// 第二部分
	protected static void clipArea2(float angle, int r, Canvas canvas) {
		float tmpAngle = angle;

		if (angle > 90f) {
			tmpAngle = 90f;
		}
		mPath.reset();

		canvas.clipPath(mPath);

		mPath.moveTo(r, r);
		mPath.lineTo(r, 0);
		mPath.lineTo(0, 0);
		mPath.lineTo(0, r * 2);
		mPath.lineTo(r * 2, r * 2);
		mPath.lineTo(r * 2, (int) (r - r * Math.tan(getRadian(90f - tmpAngle))));
		mPath.lineTo(r, r);

		canvas.clipPath(mPath, Region.Op.UNION);
	}

	// 第三部分
	protected static void clipArea3(float angle, int r, Canvas canvas) {
		float tmpAngle = angle;

		if (angle > 135f) {
			tmpAngle = 135f;
		}

		mPath.reset();

		canvas.clipPath(mPath);

		mPath.moveTo(r, r);
		mPath.lineTo(r, 0);
		mPath.lineTo(0, 0);
		mPath.lineTo(0, r * 2);
		mPath.lineTo(r * 2, r * 2);
		mPath.lineTo(r * 2, (int) (r + r * Math.tan(getRadian(tmpAngle - 90f))));
		mPath.lineTo(r, r);

		canvas.clipPath(mPath, Region.Op.UNION);
	}

	// 第四部分
	protected static void clipArea4(float angle, int r, Canvas canvas) {
		float tmpAngle = angle;

		if (angle > 180f) {
			tmpAngle = 180f;
		}

		mPath.reset();

		canvas.clipPath(mPath);

		mPath.moveTo(r, r);
		mPath.lineTo(r, 0);
		mPath.lineTo(0, 0);
		mPath.lineTo(0, r * 2);
		mPath.lineTo(r, r * 2);
		// The remaining bottom strip lies between the bottom middle and the ray to its right, and
		// the two meet at 180.
		mPath.lineTo((int) (r + r * Math.tan(getRadian(180f - tmpAngle))), r * 2);
		mPath.lineTo(r, r);

		canvas.clipPath(mPath, Region.Op.UNION);
	}

	// 第五部分
	protected static void clipArea5(float angle, int r, Canvas canvas) {
		float tmpAngle = angle;

		if (angle > 225f) {
			tmpAngle = 225f;
		}

		mPath.reset();

		canvas.clipPath(mPath);

		mPath.moveTo(r, r);
		mPath.lineTo(r, 0);
		mPath.lineTo(0, 0);
		mPath.lineTo(0, r * 2);
		mPath.lineTo((int) (r - r * Math.tan(getRadian(tmpAngle - 180f))), r * 2);
		mPath.lineTo(r, r);

		canvas.clipPath(mPath, Region.Op.UNION);

	}

	// 第六部分
	protected static void clipArea6(float angle, int r, Canvas canvas) {
		float tmpAngle = angle;

		if (angle > 270f) {
			tmpAngle = 270f;
		}

		mPath.reset();

		canvas.clipPath(mPath);

		mPath.moveTo(r, r);
		mPath.lineTo(r, 0);
		mPath.lineTo(0, 0);
		mPath.lineTo(0, r);
		mPath.lineTo(0, (int) (r + r * Math.tan(getRadian(270f - tmpAngle))));
		mPath.lineTo(r, r);

		canvas.clipPath(mPath, Region.Op.UNION);

	}

	// 第七部分
	protected static void clipArea7(float angle, int r, Canvas canvas) {
		float tmpAngle = angle;

		if (angle > 315f) {
			tmpAngle = 315f;
		}

		mPath.reset();

		canvas.clipPath(mPath);

		mPath.moveTo(r, r);
		mPath.lineTo(r, 0);
		mPath.lineTo(0, 0);
		mPath.lineTo(0, (int) (r - r * Math.tan(getRadian(tmpAngle - 270f))));
		mPath.lineTo(r, r);

		canvas.clipPath(mPath, Region.Op.UNION);

	}

	// 第八部分
	protected static void clipArea8(float angle, int r, Canvas canvas) {
		float tmpAngle = angle;

		if (angle > 360f) {
			tmpAngle = 360f;
		}

		mPath.reset();

		canvas.clipPath(mPath);

		mPath.moveTo(r, r);
		mPath.lineTo(r, 0);
		// Only the wedge from the ray back to 12 o'clock remains. Example: r 100 and angle 330
		// give tan 30 of about 0.577, so x is cast to 42. At 360 the path collapses and the clip
		// stays empty.
		mPath.lineTo((int) (r - r * Math.tan(getRadian(360f - tmpAngle))), 0);
		mPath.lineTo(r, r);

		canvas.clipPath(mPath, Region.Op.UNION);
	}

}
