/*
 * Computes MD5 digests of strings and files and returns them as lowercase hex. md5 returns "" and
 * md5File returns null if the MD5 algorithm is unavailable, while md5File passes read errors to
 * its caller as IOException. The byte-to-hex helpers produce the same two-character form for each
 * byte.
 */
package com.dralatec.common.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5的工具类
 * 
 */
public class Md5Utils {
	private static final String HEX_CHARS[] = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
	/**
	 * Maps a signed byte to two hex digits: -1 becomes 255, so m = 15 and n = 15, giving "ff"; 10
	 * gives "0a".
	 */
	private static String byteToHex(byte b) {
		// b是负数的时候转化为无符号正数
		int ret = b;
		if (ret < 0) {
			ret += 256;
		}
		int m = ret / 16;
		int n = ret % 16;
		return HEX_CHARS[m] + HEX_CHARS[n];
	}
	/**
	 * Returns the unsigned decimal value, so -1 gives "255".
	 */
	private static String byteToAsc(byte b) {
		int iRet = b;
		System.out.println("iRet1=" + iRet);

		if (iRet < 0) {
			iRet += 256;
		}
		return String.valueOf(iRet);
	}
	/**
	 * MD5加密
	 */
	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("md5");
			// getBytes uses the platform default charset, so digests of non-ASCII text depend on
			// it.
			byte[] results = digest.digest(str.getBytes());
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < results.length; i++) {
				String hexTemp = Integer.toHexString(results[i] & 0xFF);// 此代码相当于byte+256
				// Pads single-digit values so each byte gives two characters: 0x05 gives "05", and
				// the result is always 32 characters.
				if (hexTemp.length() == 1) {
					sb.append("0" + hexTemp);
				} else {
					sb.append(hexTemp);
				}
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	private static String digestToHex(byte[] digest) {
		StringBuffer strbuf = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			strbuf.append(byteToHex(digest[i]));
		}
		return strbuf.toString();
	}
	public String md5Encode(String inStr) {
		String m_sOutput = null;
		try {
			// If the algorithm lookup fails, this copy of the input is what gets returned.
			m_sOutput = new String(inStr);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			m_sOutput = digestToHex(md5.digest(inStr.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return m_sOutput;
	}

	public static String md5File(String path) throws IOException {
		String md5 = null;
		FileInputStream fin = null;
		DigestInputStream din = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			fin = new FileInputStream(path);
			din = new DigestInputStream(fin, digest);
			// The 256 KiB buffer is only scratch space; the DigestInputStream updates the digest
			// as a side effect of reading, and the loop ends when read returns -1 at end of file.
			byte[] b = new byte[256 * 1024];
			while (din.read(b) > 0) {
			}

			digest = din.getMessageDigest();
			byte[] sign = digest.digest();

			md5 = toHex(sign);
		} catch (NoSuchAlgorithmException e) {
		} finally {
			// Either stream can still be null if opening failed; the resulting exception is caught
			// here so the original error propagates.
			try {
				din.close();
			} catch (Exception e) {
			}
			try {
				fin.close();
			} catch (Exception e) {
			}
		}

		return md5;
	}

	public static String toHex(byte[] buffer) {
		final char DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		char chars[] = new char[2 * buffer.length];
		int index = 0;
		for (byte b : buffer) {
			// The byte is sign-extended to int before the shift, so masking with 0x0F is what
			// isolates the high nibble: -1 gives index 15 for both digits.
			chars[index++] = DIGITS[(b >>> 4) & 0x0F];
			chars[index++] = DIGITS[b & 0x0F];
		}
		return new String(chars);
	}
}
