/*
 * Edits a face model stored under the "face" folder of external storage by handing command arrays
 * to the native faceMorph entry point. Each public edit call (slider, tween, race, gender, age)
 * sends one morph command whose file arguments include newFace.fg. On success it then runs
 * construct, which passes newFace.fg and faceSkin paths, and then export, which passes the
 * face.obj, texture and teeth file paths. The calls share no Java state, only those files, so the
 * order of morph, then construct, then export is fixed inside each method.
 */
package com.selvedex.model;

import android.os.Environment;

public class FaceModel {

  /**
   * Native
   */
  public static final int NATIVE_FALSE = 0;
  public static final int NATIVE_TRUE = 1;

  /**
   * The first element of each faceMorph argument array is one of these command strings, and it
   * selects the native operation.
   */
  public static final String CMD_AGE = "age";
  public static final String CMD_RACE = "race";
  public static final String CMD_GENDER = "gender";
  public static final String CMD_TWEEN = "tween";
  public static final String CMD_CONSTRUCT = "construct";
  public static final String CMD_EXPORT = "export";
  public static final String CMD_SLIDER_SHAPE = "sliderShape";
  public static final String CMD_SLIDER_COLOR = "sliderColor";

  public static final String RACE_ALL = "all";
  public static final String RACE_AFRICAN = "african";
  public static final String RACE_EAST_ASIAN = "eastAsian";
  public static final String RACE_SOUTH_ASIAN = "southAsian";
  public static final String RACE_EUROPEAN = "european";

  /**
   * Numbers reach the native side as decimal strings built by concatenation, for example control 3
   * and value 0.25f become "3" and "0.25".
   */
  public static boolean sliderFace(int control, float value) {
    boolean isSuccess = true;

    // Concatenating a File with a String uses File.toString, which returns the path, so this gives
    // the same string as the getAbsolutePath form used in the other methods.
    String path = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/face/";

    isSuccess = faceMorph(new String[]{
        CMD_SLIDER_SHAPE,
        path + "sam/" + "si.ctl",
        path + "face.fg",
        path + "newFace.fg",
        control + "",
        value + "",}) == NATIVE_TRUE;

    // if ok construct Object and export
    if (isSuccess) {
      // Because && short-circuits, export runs only when construct returned true; the result is
      // true only if all three native calls returned NATIVE_TRUE.
      isSuccess = construct() && export();
    }

    return isSuccess;
  }

  /**
   * Unlike the other edits, the two face files come from the caller instead of face.fg; the ratio
   * follows them and the newFace.fg path comes last.
   */
  public static boolean faceTween(String start, String dest, float ratio) {
    boolean isSuccess = true;

    String path = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/face/";

    isSuccess = faceMorph(new String[]{
        CMD_TWEEN,
        path + "sam/" + "si.ctl",
        start,
        dest,
        ratio + "",
        path + "newFace.fg",}) == NATIVE_TRUE;

    // if ok construct Object and export
    if (isSuccess) {
      isSuccess = construct() && export();
    }

    return isSuccess;
  }

  /**
   * The two race strings go to the native side unchanged, after the file paths, with weight last
   * as a decimal string such as "0.5".
   */
  public static boolean changeRace(String sourceRace, String targetRace, float weight) {
    boolean isSuccess = true;

    String path = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/face/";

    isSuccess = faceMorph(new String[]{
        CMD_RACE,
        path + "sam/" + "si.ctl",
        path + "face.fg",
        path + "newFace.fg",
        sourceRace,
        targetRace,
        weight + "",}) == NATIVE_TRUE;

    // if ok construct Object and export
    if (isSuccess) {
      isSuccess = construct() && export();
    }

    return isSuccess;
  }

  /**
   * Same argument layout as changeAge; only the command string differs, and duration is sent as a
   * decimal string.
   */
  public static boolean changeGender(float duration) {
    boolean isSuccess = true;

    String path = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/face/";

    isSuccess = faceMorph(new String[]{
        CMD_GENDER,
        path + "sam/" + "si.ctl",
        path + "face.fg",
        path + "newFace.fg",
        duration + "",}) == NATIVE_TRUE;

    // if ok construct Object and export
    if (isSuccess) {
      isSuccess = construct() && export();
    }

    return isSuccess;
  }

  public static boolean changeAge(float duration) {
    boolean isSuccess = true;

    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/face/";

    isSuccess = faceMorph(new String[]{
        CMD_AGE,
        path + "sam/" + "si.ctl",
        path + "face.fg",
        path + "newFace.fg",
        duration + "",}) == NATIVE_TRUE;

    // if ok construct Object and export
    if (isSuccess) {
      isSuccess = construct() && export();
    }

    return isSuccess;
  }

  /**
   * Receives every command; the meaning of each later element depends on args[0].
   */
  public static native int faceMorph(String args[]);

  private static boolean construct() {

    boolean isSuccess = true;

    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/face/";

    // Pads the array with two empty strings after the faceSkin path, so this command always gets
    // six elements.
    isSuccess = faceMorph(new String[]{
        CMD_CONSTRUCT,
        path + "sam/" + "new33",
        path + "newFace.fg",
        path + "faceSkin",
        "",
        "",}) == NATIVE_TRUE;

    return isSuccess;
  }

  private static boolean export() {
    boolean isSuccess = true;

    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/face/";

    // Passes only output-side paths: the mesh, the skin triangle file with its texture, and each
    // teeth triangle file with its texture.
    isSuccess = faceMorph(new String[]{
        CMD_EXPORT,
        path + "face.obj",
        path + "faceSkin.tri",
        path + "face1.png",
        path + "teethLower.tri",
        path + "teethLower.png",
        path + "teethUpper.tri",
        path + "teethUpper.png",}) == NATIVE_TRUE;

    return isSuccess;
  }
}
