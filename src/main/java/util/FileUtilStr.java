package util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Files as Base64 text, as chat voice and image messages carry them.
 */
public class FileUtilStr {

	/** The file as Base64 text, "" when it is missing or can't be read. */
	public static String getFileStr(String path) {
		try {
			return Base64.getEncoder().encodeToString(Files.readAllBytes(new File(path).toPath()));
		} catch (IOException e) {
			return "";
		}
	}

	/** Writes the decoded content to path unless the file is there already; returns path. */
	public static String getFile(String path, String content) {
		File file = new File(path);
		if (!file.exists() && content != null) {
			file.getParentFile().mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(Base64.getMimeDecoder().decode(content));
				} finally {
					out.close();
				}
			} catch (IOException | IllegalArgumentException e) {
				file.delete();
			}
		}
		return path;
	}
}
