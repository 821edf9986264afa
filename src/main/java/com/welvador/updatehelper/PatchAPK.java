/*
 * Wraps the native patch routine of the "PatchAPK" library, which loadLib must load before either
 * public method is called.
 */
package com.welvador.updatehelper;

import android.content.Context;

import java.io.IOException;

public class PatchAPK {
	public static void loadLib() {
		System.loadLibrary("PatchAPK");
	}

	public static void applyPatch(String oldApk, String newApk, String patch) throws IOException {
		applyPatchToOldApk(oldApk, newApk, patch);
	}

	public static void applyPatchToOwn(Context context, String newApk, String patch) throws IOException {
		// sourceDir is the installed APK of the running app, so the app's own package serves as
		// the old file.
		String oldApk = context.getApplicationInfo().sourceDir;
		applyPatchToOldApk(oldApk, newApk, patch);
	}

	private static native int applyPatchToOldApk(String oldApk, String newApk, String patch);
}
