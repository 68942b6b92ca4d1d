/*
 * Maps integer codes to the UI states of the dual-photo flow and advances the flow from one state
 * to the next. It also reads the current state stored in a ModeParam to route a head id into the
 * man or woman field and to pick a two-character create flag. Integer codes always pass through
 * valueOf, which falls back to normal for unknown codes.
 */
package com.lanlebex.dollprint.utils;

import com.quaranor.db.entity.ModeParam;

public class  ModeParamHelper {
	/**
	 * UI流程的状态，各值的含义见下
	 * */
	public static enum TAKE_ACT_MODE {
		/**
		 * 正常的 短视频 合拍头像
		 * */
		normal(0),
		/**
		 * 拍女神的头像
		 * */
		double_woman(1),
		/**
		 * 拍摄男神的头像
		 * */
		double_man(2),
		/**
		 * 拍摄女神的头像的结果
		 * */
		double_woman_fix(3),
		/**
		 * 拍男神头像的结果
		 * */
		double_man_fix(4),
		/**
		 * 合拍 结束
		 * */
		upload_double_photo_finish(5);
		/**
		 * The int code that ModeParam stores as its current mode; valueOf turns it back into a
		 * constant.
		 */
		private int index;
		private TAKE_ACT_MODE(int index){
			this.index = index;
		}
		public int getValueInt(){
			return this.index;
		}
	}
	//使用int类型去创建 TAKE_ACT_MODE 类型变量
	public static TAKE_ACT_MODE valueOf(int mode){
		// Any code outside 0–5, such as -1 or 6, yields normal.
		TAKE_ACT_MODE reMode = TAKE_ACT_MODE.normal;
		switch(mode){
		case 0:
			reMode = TAKE_ACT_MODE.normal;
			break;
		case 1:
			reMode = TAKE_ACT_MODE.double_woman;
			break;
		case 2:
			reMode = TAKE_ACT_MODE.double_man;
			break;
		case 3:
			reMode = TAKE_ACT_MODE.double_woman_fix;
			break;
		case 4:
			reMode = TAKE_ACT_MODE.double_man_fix;
			break;
		case 5:
			reMode = TAKE_ACT_MODE.upload_double_photo_finish;
			break;
			default:
				reMode = TAKE_ACT_MODE.normal;
		}
		return reMode;
	}
	
	//获取下一个状态
	public static TAKE_ACT_MODE getNextState(TAKE_ACT_MODE state){
		TAKE_ACT_MODE nextMode = TAKE_ACT_MODE.normal;
		// The flow runs double_woman → double_man → upload_double_photo_finish, and both fix
		// states jump straight to finish; normal stays normal, and finish falls to default and so
		// returns normal.
		switch(state){
			case normal:
				nextMode = TAKE_ACT_MODE.normal;
				break;
			case double_woman:
				nextMode = TAKE_ACT_MODE.double_man;
				break;
			case double_man:
				nextMode = TAKE_ACT_MODE.upload_double_photo_finish;
				break;
			case double_woman_fix:
				nextMode = TAKE_ACT_MODE.upload_double_photo_finish;
				break;
			case double_man_fix:
				nextMode = TAKE_ACT_MODE.upload_double_photo_finish;
				break;
				default:
					;
		}
		return nextMode;
	}
	
	/**
	 * Example: currentMode 1 becomes double_woman, whose next state is double_man.
	 */
	public static TAKE_ACT_MODE getNextState(int currentMode){
		TAKE_ACT_MODE mode =ModeParamHelper.valueOf(currentMode);
		return getNextState(mode);
	}

	//根据当前状态记录男神或女神的头像id
	public static void setHeadId(String headId,ModeParam mode) {
		// The two checks are independent; in normal or finish state neither matches and mode is
		// left unchanged.
		if(mode.getCurrentMode() == TAKE_ACT_MODE.double_man.getValueInt() ||
				mode.getCurrentMode() == TAKE_ACT_MODE.double_man_fix.getValueInt()){
			mode.setMan_create_head_log_id(headId);
		}
		if(mode.getCurrentMode() == TAKE_ACT_MODE.double_woman.getValueInt() ||
				mode.getCurrentMode() == TAKE_ACT_MODE.double_woman_fix.getValueInt()){
			mode.setWoman_create_head_log_id(headId);
		}
	}
	//根据当前状态返回创建标志，默认为"11"
	public static String getCreateFlag(ModeParam mode){
		String createFlg = "11";
		// Unknown codes become normal through valueOf, so they, along with double_woman and
		// finish, keep "11"; for example, code 3 gives "01" and code 4 gives "10".
		switch(ModeParamHelper.valueOf(mode.getCurrentMode())){
		case double_man:
			createFlg = "11";
			break;
		case double_woman_fix:
			createFlg ="01";
			break;
			case double_man_fix:
				createFlg ="10";
				break;
		}
		return createFlg;
	}
}
