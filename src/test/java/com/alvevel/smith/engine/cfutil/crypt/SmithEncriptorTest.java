/*
 * Checks SmithEncriptor with CFMX_COMPAT in the UU, Base64 and Hex encodings: the encrypted text
 * hides the input, algorithm and encoding names ignore case, and decryption gives the text back.
 * It also checks the Encrypt and Decrypt CF functions through SmithContext.callFunction, including
 * their defaults and their errors for an unsupported algorithm or encoding. The last test has
 * ConfigProtector write properties to a temporary file and read them back unchanged.
 */
package com.alvevel.smith.engine.cfutil.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvevel.smith.engine.admin.ConfigProtector;
import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

public class SmithEncriptorTest {

	/**
	 * The non-ASCII letters check that characters survive the conversion to bytes and back in each
	 * encoding.
	 */
	private static final String TEXT = "Smith \u00e9t\u00e9 = 1\nthis line makes the text longer than one UU line of 45 bytes";

	@Test
	public void decryptGivesTheTextBackInEachEncoding() {
		String[] encodings = { "UU", "Base64", "Hex" };
		for (int i = 0; i < encodings.length; i++) {
			String encrypted = SmithEncriptor.Encrypt(TEXT, "key", "CFMX_COMPAT", encodings[i], null, 0);
			assertFalse(encrypted.contains("Smith"));
			// The same key and text must give identical output whatever the case of the algorithm
			// and encoding names.
			assertEquals(encrypted, SmithEncriptor.Encrypt(TEXT, "key", "cfmx_compat", encodings[i].toLowerCase(), null, 0));
			assertEquals(TEXT, SmithEncriptor.Decrypt(encrypted, "key", "CFMX_COMPAT", encodings[i], null, 0));
		}
		String hex = SmithEncriptor.Encrypt("abc", "key", "CFMX_COMPAT", "Hex", null, 0);
		// The 3 bytes of "abc" become 6 uppercase hex digits, one pair per byte.
		assertTrue(hex, hex.matches("[0-9A-F]{6}"));
		// With null algorithm and encoding, the long text still produces a multi-line result.
		assertTrue(SmithEncriptor.Encrypt(TEXT, "key", null, null, null, 0).contains("\n"));
		// A different key must give a different result for the same text.
		assertFalse(hex.equals(SmithEncriptor.Encrypt("abc", "other", "CFMX_COMPAT", "Hex", null, 0)));
	}

	@Test
	public void cfFunctionsDefaultToCfmxCompatWithUU() {
		SmithContext ctx = new SmithContext();
		Object encrypted = ctx.callFunction(new Object[] { "Encrypt" }, new Object[] { "secret", "k" }, 0);
		assertEquals(SmithEncriptor.Encrypt("secret", "k", "CFMX_COMPAT", "UU", null, 0), encrypted);
		assertEquals("secret", ctx.callFunction(new Object[] { "Decrypt" }, new Object[] { encrypted, "k" }, 0));
		try {
			// AES is not accepted; the error names the function and the rejected algorithm.
			ctx.callFunction(new Object[] { "Encrypt" }, new Object[] { "secret", "k", "AES", "Hex" }, 0);
			fail();
		} catch (ExpressionException e) {
			assertEquals(new ErrMsg("error.func.invalid_argument_value", "Encrypt", "AES").toString(), e.getMessage());
		}
		try {
			// The encoding check runs on Decrypt as well, and the expected message is built with
			// "Encrypt" as the function name.
			SmithEncriptor.Decrypt("00", "k", "CFMX_COMPAT", "rot13", null, 0);
			fail();
		} catch (ExpressionException e) {
			assertEquals(new ErrMsg("error.func.invalid_argument_value", "Encrypt", "rot13").toString(), e.getMessage());
		}
	}

	@Test
	public void configProtectorWritesPropertiesEncryptedAndReadsThemBack() throws Exception {
		File file = File.createTempFile("r2-config", ".config");
		file.deleteOnExit();
		Properties props = new Properties();
		props.setProperty("db1.name", "sample");
		props.setProperty("db1.password", "p\u00e4ss word");
		ConfigProtector.writeProperties(props, file);
		// ISO-8859-1 maps every byte to a character, so a property value stored as plain text
		// would show up in this string.
		assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("sample"));
		// Properties.equals compares all entries, so both keys, including the password with its
		// non-ASCII letter and space, must come back unchanged.
		assertEquals(props, ConfigProtector.readProperties(file));
	}
}
