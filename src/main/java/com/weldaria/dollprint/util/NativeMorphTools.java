/*
 * Binds two native functions, morph and triExport, from the morphtools library, which is loaded
 * when the class initializes.
 */
package com.weldaria.dollprint.util;

public class NativeMorphTools {

    static {
        System.loadLibrary("morphtools");
    }

    public static native int morph(String input, String output,
	int[] dimensions,int[] scales, float[] t);

    public static native int triExport(String output, String[] trianlges, String[] quads);

}
