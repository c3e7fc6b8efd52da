/*
 * Reads and writes a properties file whose whole text is stored encrypted as Base64 through
 * SmithEncriptor with one fixed key. Reading decrypts the file and parses the result as
 * properties; writing stores the properties to text, encrypts it and writes it out, so the two
 * methods are counterparts and must keep the same key and arguments.
 */
package com.alvevel.smith.engine.admin;

import com.alvevel.smith.engine.cfutil.crypt.SmithEncriptor;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.ErrMsg;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import jodd.io.FileUtil;
import jodd.io.StringOutputStream;

public class ConfigProtector {

    private static final String ENCRIPTION_KEY = "CONFIG_KEY_PLACEHOLDER";

    public static Properties readProperties(File configFile) {
        try {
            String encryptedPropsString = FileUtil.readString(configFile);
            String propsString = SmithEncriptor.Decrypt(encryptedPropsString, ENCRIPTION_KEY, "CFMX_COMPAT", "Base64", null, 0);
            Properties props = new Properties();
            props.load(new StringReader(propsString));
            return props;
        } catch (IOException e) {
            // I/O errors are rethrown unchecked as ApplicationException with the io_exception
            // message, so callers need not catch IOException.
            throw new ApplicationException(new ErrMsg("error.misc.io_exception", e));
        }
    }

    public static void writeProperties(Properties props, File configFile) {
        try {
            StringOutputStream outStream = new StringOutputStream();
            props.store(outStream, null);
            String propsString = outStream.toString();
            String encryptedPropsString = SmithEncriptor.Encrypt(propsString, ENCRIPTION_KEY, "CFMX_COMPAT", "Base64", null, 0);
            FileUtil.writeString(configFile, encryptedPropsString);
        } catch (IOException e) {
            throw new ApplicationException(new ErrMsg("error.misc.io_exception", e));
        }
    }

}
