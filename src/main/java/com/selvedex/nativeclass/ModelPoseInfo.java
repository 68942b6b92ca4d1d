package com.selvedex.nativeclass;

/**
 * 海报上一个模型的摆放：中心点、旋转角度和缩放比，交给引擎（nativeOperatePoseInfo）读取。
 */
public class ModelPoseInfo {
	private float pivotX;
	private float pivotY;
	private float rotationAngle;
	private float scaleRatio;

	public float getPivotX() {
		return pivotX;
	}
	public void setPivotX(float pivotX) {
		this.pivotX = pivotX;
	}
	public float getPivotY() {
		return pivotY;
	}
	public void setPivotY(float pivotY) {
		this.pivotY = pivotY;
	}
	public float getRotationAngle() {
		return rotationAngle;
	}
	public void setRotationAngle(float rotationAngle) {
		this.rotationAngle = rotationAngle;
	}
	public float getScaleRatio() {
		return scaleRatio;
	}
	public void setScaleRatio(float scaleRatio) {
		this.scaleRatio = scaleRatio;
	}
}
