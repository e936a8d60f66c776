package com.VALREVIO.ChengHao.Other;

/**
 * Conversions between numbers and their binary and hexadecimal texts. Widths pad with zeros;
 * binary results are also cut to their width, hexadecimal ones are only padded (width 0 = none).
 */
public class HexConver {

    /** Two upper-case hex digits per byte, e.g. {0x00, 0x1A} gives "001A". */
    public static String bytesToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /** The low `bits` bits of value, so the byte -128 with 8 bits gives "10000000". */
    public static String intToBinary(int value, int bits) {
        String binary = Integer.toBinaryString(value & ((1 << bits) - 1));
        return pad(binary, bits);
    }

    public static String hexadecimalToBinary(String hex, int bits) {
        return intToBinary(Integer.parseInt(hex, 16), bits);
    }

    public static String binaryToHexadecimal(String binary, int hexDigits) {
        return intToHexadecimal(Integer.parseInt(binary, 2), hexDigits);
    }

    public static String intToHexadecimal(int value, int hexDigits) {
        return pad(Integer.toHexString(value).toUpperCase(), hexDigits);
    }

    private static String pad(String str, int width) {
        StringBuilder builder = new StringBuilder();
        for (int i = str.length(); i < width; i++) {
            builder.append('0');
        }
        return builder.append(str).toString();
    }
}
