package com.drasarex.sdk.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileUtil {
	/**
	 * Returns the whole text of the file, or an empty string when it cannot be read.
	 */
	public static String readSdcardFile(String path) {
		try (FileInputStream in = new FileInputStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Replaces the file's content with the given text.
	 */
	public static void writeSdcardFile(String path, String content) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
