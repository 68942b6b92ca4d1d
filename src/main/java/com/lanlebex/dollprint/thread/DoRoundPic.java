/*
 * Loads an image from picpath with Img2Base64.getNetImg2BitMap, crops it round with
 * CommonUtils.getRoundFace at the given radius, and posts the result. The round bitmap is sent
 * with TASK_OK and code 74562. Failed rounding sends TASK_FAILED with 74563, and an image that
 * cannot be loaded sends an empty failed message instead.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lanlebex.dollprint.utils.CommonUtils;
import com.lanlebex.dollprint.utils.Img2Base64;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

public class DoRoundPic extends Task {
	private TaskService.TaskHandler hanlder;
	private Activity mContext;
	private String picpath;
	private Bitmap bmp;
	private int radius;
	
	public DoRoundPic(Activity act, TaskService.TaskHandler hanlder, String picpath, int radius) {
		super(act, hanlder);
		this.picpath = picpath;
		this.mContext = act;
		this.hanlder = hanlder;
		this.radius = radius;
	}

	@Override
	public void run() {
		bmp = Img2Base64.getNetImg2BitMap(picpath);

		if(bmp == null){
			Utils.LOGE(mContext.getClass(), "不能打开图像" + picpath);
			// This failure carries no code, unlike the rounding failure below.
			hanlder.sendEmptyFailedMessage();
		}else{
			Bitmap rounPic = CommonUtils.getRoundFace(mContext, bmp, radius);
			if (rounPic == null) {
				Utils.LOGE(mContext.getClass(), "获取圆形图片失败");
				hanlder.sendObjectMessage(Task.TASK_FAILED, null,
						74563);
			} else {
				hanlder.sendObjectMessage(Task.TASK_OK, rounPic,
						74562);
				// The source bitmap is recycled only after the round bitmap has been posted. On
				// the rounding-failure branch it stays held in bmp.
				Utils.recyleBitmap(bmp);
			}
		}
	}

}
