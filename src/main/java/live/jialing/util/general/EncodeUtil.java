/*
 * Converts bytes to lowercase hexadecimal text and back, using Guava's base16 encoding.
 */
package live.jialing.util.general;

import com.google.common.io.BaseEncoding;

/**
 * 编码工具
 *
 */
public class EncodeUtil {

    public static String encodeHex(byte[] input) {
        return BaseEncoding.base16().lowerCase().encode(input);
    }

    /**
     * Accepts only lowercase digits; any other input makes Guava throw IllegalArgumentException.
     */
    public static byte[] decodeHex(String input) {
        return BaseEncoding.base16().lowerCase().decode(input);
    }
}
