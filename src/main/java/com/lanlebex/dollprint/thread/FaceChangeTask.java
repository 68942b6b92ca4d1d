/*
 * Turns a head model into an expression pose and exports it as one OBJ file. startMorphThread runs
 * at most one background thread at a time, kept in the static morphThread. That thread copies
 * mouth textures into the head directory, then has NativeMorphTools morph faceSkin.tri with the
 * caller's parallel type, index and range arrays. Only when that returns 0 are the same arrays,
 * with eye and brow targets masked by mouthIndexs, turned by three mapping helpers into morphs for
 * the lower teeth, tongue and sock. Each part is morphed, or its source is copied unchanged when
 * nothing maps or the morph fails. The five part files are then exported to face.obj, and the
 * handler is told in every case.
 */
package com.lanlebex.dollprint.thread;

import com.weldaria.dollprint.util.NativeMorphTools;
import com.lanlebex.dollprint.utils.FileUtil;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FaceChangeTask {
	private static final String TAG = "FaceChangeTask";
	private static Thread morphThread; // 形变处理
	private List<String> mMorphList = new ArrayList<String>(); // 形变参数
	private int morphType = 0x1234;

	/**
	 * Each type constant has an alias with the same value. Code here compares types only with
	 * MORPH_TYPE_TARGET and writes MORPH_TYPE_DELTA into the derived part morphs.
	 */
	public static final int MORPH_TYPE_DELTA = 0x1234;
	public static final int MORPH_DELTA = 0x1234;
	public static final int MORPH_TYPE_TARGET = 0x1235;
	public static final int MORPH_TARGET = 0x1235;

	/**
	 * Bundles one morph request as three parallel arrays, where slot i pairs types[i], indexs[i]
	 * and ranges[i]. The index constants reuse numbers across groups: eye and brow targets run 0
	 * to 13, mouth shapes 14 to 29 and emotions 0 to 6, so an index means nothing without its
	 * type.
	 */
	public static class ExpressMorph {
		public static final int TARGET_BlinkLeft = 0;
		public static final int TARGET_BlinkRight = 1;
		public static final int TARGET_EyeSquintLeft = 2;
		public static final int TARGET_EyeSquintRight = 3;
		public static final int TARGET_LookDown = 4;
		public static final int TARGET_LookUp = 5;
		public static final int TARGET_EpicanthicFold = 6;
		public static final int BrowDownLeft = 7;
		public static final int BrowDownRight = 8;
		public static final int BrowInLeft = 9;
		public static final int BrowInRight = 10;
		public static final int BrowUpLeft = 11;
		public static final int BrowUpRight = 12;
		public static final int EarsOut = 13;

		public static final int AAH = 14;
		public static final int B_M_P = 15;
		public static final int BigAAH = 16;
		public static final int CH_J_SH = 17;
		public static final int D_S_T = 18;
		public static final int EE = 19;
		public static final int EH = 20;
		public static final int F_V = 21;
		public static final int I = 22;
		public static final int K = 23;
		public static final int N = 24;
		public static final int OH = 25;
		public static final int OOH_Q = 26;
		public static final int R = 27;
		public static final int TH = 28;
		public static final int W = 29;

		public static final int Anger = 0;
		public static final int Disgust = 1;
		public static final int Fear = 2;
		public static final int Sad = 3;
		public static final int SmileClosed = 4;
		public static final int SmileOpen = 5;
		public static final int Surprise = 6;

		/**
		 * Both constructors store the given arrays as they are, without copying, so later changes
		 * the caller makes to them show through here.
		 */
		public int[] types;
		public int[] indexs;
		public float[] ranges;
		public int expre_id;
		public String expre_info;

		public int getExpre_id() {
			return expre_id;
		}

		public void setExpre_id(int expre_id) {
			this.expre_id = expre_id;
		}

		public String getExpre_info() {
			return expre_info;
		}

		public void setExpre_info(String expre_info) {
			this.expre_info = expre_info;
		}

		public ExpressMorph(int[] types, int[] indexs, float[] ranges,
				int e_id, String e_info) {
			this.types = types;
			this.indexs = indexs;
			this.ranges = ranges;
			this.expre_id = e_id;
			this.expre_info = e_info;
		}

		/**
		 * Leaves expre_id at 0 and expre_info null; the part mappings use this form because they
		 * produce only arrays.
		 */
		public ExpressMorph(int[] types, int[] indexs, float[] ranges) {
			this.types = types;
			this.indexs = indexs;
			this.ranges = ranges;
		}

	}

	/**
	 * Maps entries to lower-teeth delta slots 0 to 13 by index alone and copies each range. The
	 * output arrays match the input length, so the part morph stays aligned by position, and slots
	 * that match no case keep Java's default 0 for type, index and range. Returns null when
	 * nothing matched, which makes the caller copy teethLower.tri unchanged. Example: masked
	 * indexs {-1, 14, 2} with ranges {0.5, 0.8, 0.3} give types {0, DELTA, DELTA}, indexs {0, 1,
	 * 0} and ranges {0, 0.8, 0.3}.
	 */
	private static ExpressMorph checkHasTeethMorph(int[] indexs, float[] ranges) {
		int[] teethTypes = new int[indexs.length];
		int[] teethIndexs = new int[indexs.length];
		// ranges is read at every position below indexs.length, so it must be at least that long;
		// startMorphThread checks that all three lengths are equal.
		float[] teethRanges = new float[ranges.length];
		boolean haveMorph = false;
		for (int i = 0; i < indexs.length; i++) {
			switch (indexs[i]) {
			// Fear is 2, the same value as TARGET_EyeSquintLeft; the caller masks TARGET entries
			// below AAH before calling, so only a Fear entry drives teeth delta 0.
			case ExpressMorph.Fear:
				teethTypes[i] = MORPH_TYPE_DELTA;
				teethIndexs[i] = 0;
				teethRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.AAH:
				teethTypes[i] = MORPH_TYPE_DELTA;
				teethIndexs[i] = 1;
				teethRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.BigAAH:
				teethTypes[i] = MORPH_TYPE_DELTA;
				teethIndexs[i] = 2;
				teethRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.D_S_T:
				teethTypes[i] = MORPH_TYPE_DELTA;
				teethIndexs[i] = 3;
				teethRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.EE:
				teethTypes[i] = MORPH_TYPE_DELTA;
				teethIndexs[i] = 4;
				teethRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.EH:
				teethTypes[i] = MORPH_TYPE_DELTA;
				teethIndexs[i] = 5;
				teethRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.F_V:
				teethTypes[i] = MORPH_TYPE_DELTA;
				teethIndexs[i] = 6;
				teethRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.I:
				teethTypes[i] = MORPH_TYPE_DELTA;
				teethIndexs[i] = 7;
				teethRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.K:
				teethTypes[i] = MORPH_TYPE_DELTA;
				teethIndexs[i] = 8;
				teethRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.N:
				teethTypes[i] = MORPH_TYPE_DELTA;
				teethIndexs[i] = 9;
				teethRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.OH:
				teethTypes[i] = MORPH_TYPE_DELTA;
				teethIndexs[i] = 10;
				teethRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.R:
				teethTypes[i] = MORPH_TYPE_DELTA;
				teethIndexs[i] = 11;
				teethRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.TH:
				teethTypes[i] = MORPH_TYPE_DELTA;
				teethIndexs[i] = 12;
				teethRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.W:
				teethTypes[i] = MORPH_TYPE_DELTA;
				teethIndexs[i] = 13;
				teethRanges[i] = ranges[i];
				haveMorph = true;
				break;

			default:
				break;
			}
		}
		if (haveMorph) {
			return new ExpressMorph(teethTypes, teethIndexs, teethRanges);
		} else {
			return null;
		}
	}

	/**
	 * Uses the same scheme for the tongue, with delta slots 0 to 7 and fewer mouth shapes. TH is
	 * the only case in the three mappings that emits a MORPH_TYPE_TARGET entry (target index 0),
	 * so a tongue morph can mix both types.
	 */
	private static ExpressMorph checkHasTongueMorph(int[] indexs,
			float[] ranges) {
		int[] tongueTypes = new int[indexs.length];
		int[] tongueIndexs = new int[indexs.length];
		float[] tongueRanges = new float[ranges.length];
		boolean haveMorph = false;
		for (int i = 0; i < indexs.length; i++) {
			switch (indexs[i]) {
			case ExpressMorph.Fear:
				tongueTypes[i] = MORPH_TYPE_DELTA;
				tongueIndexs[i] = 0;
				tongueRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.AAH:
				tongueTypes[i] = MORPH_TYPE_DELTA;
				tongueIndexs[i] = 1;
				tongueRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.BigAAH:
				tongueTypes[i] = MORPH_TYPE_DELTA;
				tongueIndexs[i] = 2;
				tongueRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.EH:
				tongueTypes[i] = MORPH_TYPE_DELTA;
				tongueIndexs[i] = 3;
				tongueRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.I:
				tongueTypes[i] = MORPH_TYPE_DELTA;
				tongueIndexs[i] = 4;
				tongueRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.N:
				tongueTypes[i] = MORPH_TYPE_DELTA;
				tongueIndexs[i] = 5;
				tongueRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.OH:
				tongueTypes[i] = MORPH_TYPE_DELTA;
				tongueIndexs[i] = 6;
				tongueRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.TH:
				tongueTypes[i] = MORPH_TYPE_TARGET; // 使用顶点移动方式，结果检视。
				tongueIndexs[i] = 0;
				tongueRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.W:
				tongueTypes[i] = MORPH_TYPE_DELTA;
				tongueIndexs[i] = 7;
				tongueRanges[i] = ranges[i];
				haveMorph = true;
				break;
			default:
				break;
			}
		}
		if (haveMorph) {
			return new ExpressMorph(tongueTypes, tongueIndexs, tongueRanges);
		} else {
			return null;
		}
	}

	/**
	 * Sock mapping. It alone includes Anger, which is 0, the same value as TARGET_BlinkLeft; the
	 * caller masks TARGET entries below AAH first.
	 */
	private static ExpressMorph checkHasSockMorph(int[] indexs, float[] ranges) {
		int[] sockTypes = new int[indexs.length];
		int[] sockIndexs = new int[indexs.length];
		float[] sockRanges = new float[ranges.length];
		boolean haveMorph = false;
		// DELTA entries keep their raw index after masking. So a DELTA entry with index 0 counts
		// as Anger here, and one with index 2 counts as Fear in all three mappings.
		for (int i = 0; i < indexs.length; i++) {
			switch (indexs[i]) {
			case ExpressMorph.Anger:
				sockTypes[i] = MORPH_TYPE_DELTA;
				sockIndexs[i] = 0;
				sockRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.Fear:
				sockTypes[i] = MORPH_TYPE_DELTA;
				sockIndexs[i] = 1;
				sockRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.BigAAH:
				sockTypes[i] = MORPH_TYPE_DELTA;
				sockIndexs[i] = 2;
				sockRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.CH_J_SH:
				sockTypes[i] = MORPH_TYPE_DELTA;
				sockIndexs[i] = 3;
				sockRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.EE:
				sockTypes[i] = MORPH_TYPE_DELTA;
				sockIndexs[i] = 4;
				sockRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.EH:
				sockTypes[i] = MORPH_TYPE_DELTA;
				sockIndexs[i] = 5;
				sockRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.I:
				sockTypes[i] = MORPH_TYPE_DELTA;
				sockIndexs[i] = 6;
				sockRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.N:
				sockTypes[i] = MORPH_TYPE_DELTA;
				sockIndexs[i] = 7;
				sockRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.OH:
				sockTypes[i] = MORPH_TYPE_DELTA;
				sockIndexs[i] = 8;
				sockRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.R:
				sockTypes[i] = MORPH_TYPE_DELTA;
				sockIndexs[i] = 9;
				sockRanges[i] = ranges[i];
				haveMorph = true;
				break;
			case ExpressMorph.W:
				sockTypes[i] = MORPH_TYPE_DELTA;
				sockIndexs[i] = 10;
				sockRanges[i] = ranges[i];
				haveMorph = true;
				break;
			default:
				break;
			}
		}
		if (haveMorph) {
			return new ExpressMorph(sockTypes, sockIndexs, sockRanges);
		} else {
			return null;
		}
	}

	/**
	 * Replaces TARGET entries below AAH with -1 so eye and brow targets do not match the emotion
	 * cases in the mouth mesh mappings.
	 */
	private static int[] mouthIndexs(int[] types, int[] indexs) {
		// Cloned so the caller's indexs array stays as the face morph received it. Example: types
		// {TARGET, TARGET, DELTA} with indexs {2, 14, 2} give {-1, 14, 2}; -1 hits no case in any
		// mapping, while the TARGET mouth shape 14 and the DELTA emotion 2 remain.
		int[] result = indexs.clone();
		for (int i = 0; i < result.length; i++) {
			if (types[i] == MORPH_TYPE_TARGET && result[i] < ExpressMorph.AAH) {
				result[i] = -1;
			}
		}
		return result;
	}

	/**
	 * Unpacks the holder into the array overload. That overload's started-or-not result is
	 * dropped, so callers of this form cannot tell whether a thread began; morph must not be null.
	 */
	public static void startMorphThread(final TaskService.TaskHandler handler,
			final String headPath, final ExpressMorph morph) {
		startMorphThread(handler, headPath, morph.types, morph.indexs,
				morph.ranges);

	}

	/**
	 * Returns true only when a new thread was started. It returns false, and sends no handler
	 * message, when the previous thread is still alive, the three arrays differ in length, or
	 * headPath is null or empty.
	 */
	public static boolean startMorphThread(final TaskService.TaskHandler handler,
			final String headPath, final int types[], final int indexs[],
			final float[] ranges) {

		boolean result = false;
		// 上一次形变线程仍在运行时不再启动
		if (morphThread == null || !morphThread.isAlive()) {

			// Equal lengths are needed because every later step, including the part mappings,
			// reads the three arrays by the same position.
			if (types.length == indexs.length && types.length == ranges.length) {

				Utils.LOGD("SamRiver", headPath);

				if (headPath != null && headPath.length() > 0) {

					// The steps run in a fixed order: textures, face morph, three part morphs,
					// then export, which reads the files the earlier steps wrote.
					morphThread = new Thread(new Runnable() {
						public void run() {
							Utils.LOGD("SamRiver", "开始变形");
							// 拷贝纹理到头目录
							copyTexture(headPath);

							// 表情处理
							int ret = -1;

							// Reads faceSkin.tri and writes faceSkinMorph.tri in the head
							// directory. Any nonzero result skips the part morphs and the export.
							ret = NativeMorphTools.morph(headPath
									+ "/faceSkin.tri", headPath
									+ "/faceSkinMorph.tri", types, indexs,
									ranges);
							if (ret == 0) {
								Utils.LOGD("SamRiver", "face morph OK: ");
								// 根据facs信息判断哪些tri需要进行形变处理
								// 处理exportList tri的文件名列表
								// java需要根据types 和indexs 来判断哪些tri需要处理

								final int[] mouthIdx = mouthIndexs(types, indexs);
								ExpressMorph teethMorph = checkHasTeethMorph(
										mouthIdx, ranges);
								// 需要对牙齿根据faces信息进行形变处理
								if (teethMorph != null) {
									ret = NativeMorphTools.morph(headPath
											+ "/teethLower.tri", headPath
											+ "/teethLowerMorph.tri",
											teethMorph.types, teethMorph.indexs,
											teethMorph.ranges);
									if (ret == 0) {
										Utils.LOGD("SamRiver", "teethLower morph OK: ");
									} else {
										// On morph failure this copies the unmorphed source, so
										// teethLowerMorph.tri exists for the export either way.
										FileUtil.copyFile(headPath
												+ "/teethLower.tri", headPath
												+ "/teethLowerMorph.tri");
									}
								} else {
									// 若不需要形变，则直接复制模型文件
									FileUtil.copyFile(headPath + "/teethLower.tri",
											headPath + "/teethLowerMorph.tri");
								}
								ExpressMorph tongueMorph = checkHasTongueMorph(
										mouthIdx, ranges);
								if (tongueMorph != null) {
									// Unlike the teeth, the tongue and sock start from shared
									// templates under the app home directory and are written
									// straight into the head directory.
									ret = NativeMorphTools
											.morph(Sdcard3DprintUtil
													.getAppHomePath()
													+ "/standard/mouth/tongue.tri",
													headPath + "/tongue.tri",
													tongueMorph.types,
													tongueMorph.indexs,
													tongueMorph.ranges);
									if (ret == 0) {
										Utils.LOGD("SamRiver", "tongue morph OK: ");
									} else {
										FileUtil.copyFile(
												Sdcard3DprintUtil
														.getAppHomePath()
														+ "/standard/mouth/tongue.tri",
												headPath + "/tongue.tri");
									}
								} else {
									FileUtil.copyFile(
											Sdcard3DprintUtil.getAppHomePath()
													+ "/standard/mouth/tongue.tri",
											headPath + "/tongue.tri");
								}
								ExpressMorph sockMorph = checkHasSockMorph(
										mouthIdx, ranges);
								if (sockMorph != null) {
									ret = NativeMorphTools
											.morph(Sdcard3DprintUtil
													.getAppHomePath()
													+ "/standard/mouth/sock.tri",
													headPath + "/sock.tri",
													sockMorph.types,
													sockMorph.indexs,
													sockMorph.ranges);
									if (ret == 0) {
										Utils.LOGD("SamRiver", "sock morph OK: ");
									} else {
										FileUtil.copyFile(
												Sdcard3DprintUtil
														.getAppHomePath()
														+ "/standard/mouth/sock.tri",
												headPath + "/sock.tri");
									}
								} else {
									FileUtil.copyFile(
											Sdcard3DprintUtil.getAppHomePath()
													+ "/standard/mouth/sock.tri",
											headPath + "/sock.tri");
								}

								// Combines the five part files into face.obj; teethUpper.tri is
								// never morphed and is used as found. The second array pairs one
								// label with each part file by position.
								ret = NativeMorphTools
										.triExport(
												headPath + "/face.obj",
												new String[] {
														headPath
																+ "/faceSkinMorph.tri",
														headPath
																+ "/teethLowerMorph.tri",
														headPath
																+ "/teethUpper.tri",
														headPath + "/sock.tri",
														headPath + "/tongue.tri" },

												new String[] { "aa", "bb", "cc", "dd", "ee" });// texture
								// list
								if (ret == 0) {
									Utils.LOGD("SamRiver", "triExport OK. ");
								} else {
									Utils.LOGE("SamRiver", "triExport Failed. ");
								}

							} else {
								// TODO 需要吐司提示
								Utils.LOGE("SamRiver", "morph error.");

							}
							// Sent on both the success path and the face-morph error path, so the
							// handler learns only that the work ended, not whether it succeeded.
							handler.sendEmptySucessMessage();
						}
					});

					morphThread.start();
					result = true;
				}
			}

		}
		return result;
	}

	/**
	 * Copies four template images into the head directory, saving sock.jpg as face4.jpg and
	 * tongue.jpg as face5.jpg.
	 */
	private static void copyTexture(String headPath) {
		FileUtil.copyIfNotExist(Sdcard3DprintUtil.getAppHomePath()
				+ "/standard/mouth/face2.jpg", headPath + "/face2.jpg");
		FileUtil.copyIfNotExist(Sdcard3DprintUtil.getAppHomePath()
				+ "/standard/mouth/face3.jpg", headPath + "/face3.jpg");
		FileUtil.copyIfNotExist(Sdcard3DprintUtil.getAppHomePath()
				+ "/standard/mouth/sock.jpg", headPath + "/face4.jpg");
		FileUtil.copyIfNotExist(Sdcard3DprintUtil.getAppHomePath()
				+ "/standard/mouth/tongue.jpg", headPath + "/face5.jpg");
	}

}
