/*
 * Tamper codes of exported rule files. A rule file's code is the SHA-256 of its content salted with its
 * file name, in hex; export keeps it beside the file in a code file of the same name with the suffix
 * ".sha" (metadata/abc.cr gets metadata/abc.sha). An upload reads the codes of the zip and computes each
 * rule file's code again: a file changed after export no longer matches.
 */
package kd.bos.devportal.plugin.botp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.devportal.util.DevportalUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ShaUtil {

	private static final Log logger = LogFactory.getLog(ShaUtil.class);
	private static final String CODE_FILE_SUFFIX = ".sha";

	/**
	 * Reads the code files of a rule zip into map, by file name without suffix ("abc" for
	 * metadata/abc.sha). A code file longer than limit bytes is passed over; the stream is closed.
	 */
	public static void getCode(InputStream zip, int limit, Map<String, String> map) {
		try (ZipInputStream zipIn = new ZipInputStream(zip)) {
			ZipEntry zipEntry;
			while ((zipEntry = zipIn.getNextEntry()) != null) {
				String name = zipEntry.getName();
				if (zipEntry.isDirectory() || !name.endsWith(CODE_FILE_SUFFIX)) {
					continue;
				}
				byte[] code = zipIn.readNBytes(limit + 1);
				if (code.length <= limit) {
					String fileName = name.substring(name.lastIndexOf('/') + 1);
					map.put(fileName.substring(0, fileName.length() - CODE_FILE_SUFFIX.length()),
							new String(code, StandardCharsets.UTF_8).trim());
				}
			}
		} catch (IOException e) {
			logger.error(e);
		}
	}

	/**
	 * The code of a rule file: SHA-256 over its name, then its content (both UTF-8), in lower-case hex.
	 */
	public static String encryptSha256Salt(String content, String fileName) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(fileName.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest(content.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes a rule file's code to exportPath/metadata/<file name without suffix>.sha and returns its
	 * path, or an empty string when it cannot be written.
	 */
	public static String saveShaCodeFile(String exportPath, String code, String fileName) {
		String baseName = fileName.substring(0, fileName.lastIndexOf('.'));
		Path codeFile = Paths.get(DevportalUtil.checkFilePath(exportPath), "metadata", baseName + CODE_FILE_SUFFIX);
		try {
			Files.createDirectories(codeFile.getParent());
			Files.write(codeFile, code.getBytes(StandardCharsets.UTF_8));
			return codeFile.toString();
		} catch (IOException e) {
			logger.error(e);
			return "";
		}
	}
}
