package com.dalranix.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AndroidFileUtils {

	/** Copies the stream into the file (creating its folder) and closes the stream. */
	public static boolean copyToFile(InputStream in, File file) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return true;
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
	}
}
