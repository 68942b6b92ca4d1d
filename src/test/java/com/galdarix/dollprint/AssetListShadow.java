package com.galdarix.dollprint;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric lists an asset folder of the resource apk with the files of all its subfolders
 * ("a/b.png"); Android lists only the folder's own entries ("a"). This keeps the first name of
 * each entry, as Android gives it, so code that walks the asset tree sees folders as folders.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class AssetListShadow extends ShadowArscAssetManager14 {
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
		if (all == null) {
			return null;
		}
		Set<String> names = new LinkedHashSet<>();
		for (String name : all) {
			int cut = name.indexOf('/');
			names.add(cut < 0 ? name : name.substring(0, cut));
		}
		return names.toArray(new String[0]);
	}
}
