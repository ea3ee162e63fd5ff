package org.normetor;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado AES/CBC de textos cortos (fecha de instalacion, password de Firebase). El texto se
 * rellena con espacios hasta un multiplo de 16; FuncGeneBD.desencriptar los quita con trim().
 */
public class MCrypt {

	private final String iv = "fedcba9876543210";
	private final String clave = "0123456789abcdef";

	private final IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
	private final SecretKeySpec keyspec = new SecretKeySpec(clave.getBytes(), "AES");

	public byte[] encrypt(String texto) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(rellenar(texto.getBytes()));
	}

	public byte[] decrypt(String hex) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(hexToBytes(hex.trim()));
	}

	public static String bytesToHex(byte[] datos) {
		StringBuilder sb = new StringBuilder();
		for (byte b : datos) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static byte[] hexToBytes(String hex) {
		byte[] datos = new byte[hex.length() / 2];
		for (int i = 0; i < datos.length; i++) {
			datos[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return datos;
	}

	private static byte[] rellenar(byte[] texto) {
		byte[] datos = java.util.Arrays.copyOf(texto, (texto.length + 15) / 16 * 16);
		java.util.Arrays.fill(datos, texto.length, datos.length, (byte) ' ');
		return datos;
	}
}
