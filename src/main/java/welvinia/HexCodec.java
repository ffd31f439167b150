package welvinia;

import java.math.BigInteger;

/**
 * Codificador Hexadecimal de datos.
 */
public class HexCodec {

    /**
     * Pasa un arreglo de bytes a Hexadecimal.
     *
     * @param bytes Entrada de los datos en bruto.
     * @return Cadena en Hexadecimal.
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        char[] chars = new char[2 * bytes.length];

        for (int i = 0; i < bytes.length; ++i) {
            for (int j = 0; j < 2; ++j) {
                final int c = ((bytes[i] >> (4 - j * 4)) & 0xf);
                final int offset = (c < 0xa ? '0' : 'A' - 0xa);
                chars[2 * i + j] = (char) (c + offset);
            }
        }
        return new String(chars);
    }

    /**
     * Pasa una cadena en Hexadecimal a bytes.
     *
     * @param hexstring Cadena en Hexadecimal.
     * @return Arreglo de bytes.
     */
    public static byte[] hexToBytes(String hexstring) {
        if (hexstring == null) {
            return null;
        }

        // The "10" prefix keeps leading zero bytes and stops a high bit from being read as a sign.
        // It is dropped afterwards: "00ff" -> 0x1000ff -> {0x10, 0x00, 0xFF} -> {0x00, 0xFF}.
        BigInteger bi = new BigInteger("10" + hexstring, 16);
        byte[] b = bi.toByteArray();
        byte[] res = new byte[b.length - 1];
        System.arraycopy(b, 1, res, 0, res.length);
        return res;
    }

}
