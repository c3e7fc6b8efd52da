package com.alvevel.smith.engine.cfutil.crypt;

import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * CFML Encrypt/Decrypt. The algorithm is CFMX_COMPAT (also when empty or null): the UTF-8 text is
 * XORed with a key stream whose 16-byte block n is MD5(MD5(key), n), so one key and one text always
 * give the same result and Decrypt undoes Encrypt. Encodings: UU (also when empty or null), Base64
 * and Hex. The salt or IV and the iterations of block ciphers do not apply to it.
 */
public class SmithEncriptor {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String HEX = "0123456789ABCDEF";

	public static String Encrypt(String string, String key, String algorithm, String encoding, Object iv, int iterations) {
		return encode(crypt(string.getBytes(UTF8), key, algorithm), encoding);
	}

	public static String Decrypt(String string, String key, String algorithm, String encoding, Object iv, int iterations) {
		return new String(crypt(decode(string, encoding), key, algorithm), UTF8);
	}

	private static byte[] crypt(byte[] data, String key, String algorithm) {
		if (algorithm != null && algorithm.length() > 0 && !"CFMX_COMPAT".equalsIgnoreCase(algorithm))
			throw new ExpressionException(new ErrMsg("error.func.invalid_argument_value", "Encrypt", algorithm));
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.getMessage());
		}
		byte[] seed = md5.digest((key == null ? "" : key).getBytes(UTF8));
		byte[] result = new byte[data.length];
		byte[] block = null;
		for (int i = 0; i < data.length; i++) {
			if (i % 16 == 0) {
				int n = i / 16;
				md5.update(seed);
				block = md5.digest(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n });
			}
			result[i] = (byte) (data[i] ^ block[i % 16]);
		}
		return result;
	}

	private static String encoding(String encoding) {
		String name = (encoding == null || encoding.length() == 0) ? "uu" : encoding.toLowerCase();
		if (!"uu".equals(name) && !"base64".equals(name) && !"hex".equals(name))
			throw new ExpressionException(new ErrMsg("error.func.invalid_argument_value", "Encrypt", encoding));
		return name;
	}

	private static String encode(byte[] data, String encoding) {
		String name = encoding(encoding);
		if ("base64".equals(name))
			return Base64.getEncoder().encodeToString(data);
		StringBuffer sb = new StringBuffer(data.length * 2);
		if ("hex".equals(name)) {
			for (int i = 0; i < data.length; i++)
				sb.append(HEX.charAt((data[i] >> 4) & 15)).append(HEX.charAt(data[i] & 15));
			return sb.toString();
		}
		// UU: lines of up to 45 bytes, each led by its byte count; 3 bytes give 4 chars of 6 bits
		// plus 32, with 0 written as '`'
		for (int start = 0; start < data.length; start += 45) {
			int len = Math.min(45, data.length - start);
			if (start > 0)
				sb.append('\n');
			sb.append(uuChar(len));
			for (int i = start; i < start + len; i += 3) {
				int b = ((data[i] & 0xff) << 16) | ((i + 1 < data.length ? data[i + 1] & 0xff : 0) << 8)
						| (i + 2 < data.length ? data[i + 2] & 0xff : 0);
				sb.append(uuChar(b >> 18)).append(uuChar(b >> 12)).append(uuChar(b >> 6)).append(uuChar(b));
			}
		}
		return sb.toString();
	}

	private static char uuChar(int sixBits) {
		sixBits &= 63;
		return sixBits == 0 ? '`' : (char) (sixBits + 32);
	}

	private static byte[] decode(String text, String encoding) {
		String name = encoding(encoding);
		text = text.trim();
		if ("base64".equals(name))
			return Base64.getMimeDecoder().decode(text);
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length());
		if ("hex".equals(name)) {
			for (int i = 0; i + 1 < text.length(); i += 2)
				out.write(Integer.parseInt(text.substring(i, i + 2), 16));
			return out.toByteArray();
		}
		String[] lines = text.split("\r?\n");
		for (int l = 0; l < lines.length; l++) {
			String line = lines[l];
			if (line.length() == 0)
				continue;
			int len = (line.charAt(0) - 32) & 63;
			for (int i = 1, n = 0; n < len && i < line.length(); i += 4) {
				int b = 0;
				for (int j = 0; j < 4; j++)
					b = (b << 6) | (i + j < line.length() ? (line.charAt(i + j) - 32) & 63 : 0);
				for (int j = 16; j >= 0 && n < len; j -= 8, n++)
					out.write((b >> j) & 0xff);
			}
		}
		return out.toByteArray();
	}
}
