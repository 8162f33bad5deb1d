/*
 * Writes a bitmap to a file path in the given format and quality, creating missing parent folders,
 * and reports the outcome as a boolean.
 */
package com.dalranix.core.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	public static boolean saveToFile(String path, Bitmap bitmap, int quality, Bitmap.CompressFormat format) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// The result is compress's own, so false can mean encoding failed with no
				// IOException thrown; the stream is closed either way.
				return bitmap.compress(format, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}
}
