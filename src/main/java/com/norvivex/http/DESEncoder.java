/*
 * Encrypts and decrypts strings with DES in CBC mode, using ISO 10126 padding and a fixed IV, and
 * carries the ciphertext as Base64 text. The public string methods first cut or pad the key to
 * exactly eight characters. They then convert the text to bytes and pass it to the private
 * byte-array methods of the same name. Those methods build a new key and Cipher on each call, so
 * calls share no cipher state. Failures never propagate: the string methods return an empty string
 * and the byte methods return null.
 */
package com.norvivex.http;

import android.text.TextUtils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Base64;

/**
 * DESEncoder is used to do DES encryption.
 *
 */
public class DESEncoder {
	
	/**
	 * Both directions use this IV. In CBC mode a different IV at decryption garbles the first
	 * 8-byte block, so earlier ciphertext only decrypts while this array stays unchanged.
	 */
	private static byte[] IV = { //IV向量定义
		(byte) 0x0C, (byte) 0x22, (byte) 0x38, (byte) 0x4E, 
		(byte) 0x57, (byte) 0x41, (byte) 0x2B, (byte) 0x15 
	};


	 /**
	 * 生成8字节随机字符串
	 * @return
	 */
	public String getDESRandomKey() {
		// This empty string is what the caller gets if generating or decoding the seed throws.
		String randomStr = "";
		try{
			SecureRandom random = new SecureRandom();
			// 随机生成8字节
			randomStr = new String (random.generateSeed(8), "UTF8"); 
		}catch(Exception e){
			e.getStackTrace();
		}
		return randomStr;
	}
	
	/**
	 * DES加密 base64编码8位秘钥
	 * @param data
	 * @param key
	 * @return
	 */
	public String encryptDES(String data, String key) {
		String encryptedBase64Str = "";
		if(!TextUtils.isEmpty(data) && !TextUtils.isEmpty(key)){
			byte[] byteKey = null;
			byte[] byteData = null;
			try{
				// Appends newlines and cuts to eight characters because DESKeySpec needs at least
				// eight key bytes. For example, "abc" becomes "abc" plus five newlines, and
				// "abcdefghij" becomes "abcdefgh". decryptDES repeats the same step so both sides
				// derive the same key.
				key = (key + "\n\n\n\n\n\n\n\n").substring(0, 8);
				byteKey = key.getBytes(); // 取出key字节
				
				byteData = data.getBytes("UTF8"); // 取出需要加密的数据的字节
				// Padding always adds at least one byte, so the cipher length is the next multiple
				// of 8 above the data length. For example, 5 UTF-8 bytes give 8 cipher bytes and
				// 12 Base64 characters, and 8 bytes give 16 cipher bytes.
				encryptedBase64Str = new String( Base64.encodeBase64(encryptDES(byteData, byteKey))); // DES加密
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				byteKey = null;
				byteData = null;
			}
		}
		return encryptedBase64Str;
	}
	
	/**
	 * DES解密 base64编码8位秘钥
	 * @param encryptedBase64Str
	 * @param key
	 * @return
	 */
	public String decryptDES(String encryptedBase64Str, String key) {
		String decryptedStr = "";
		if(!TextUtils.isEmpty(encryptedBase64Str) && !TextUtils.isEmpty(key)){
			byte[] byteKey = null;
			byte[] byteData = null;
			try{
				key = (key + "\n\n\n\n\n\n\n\n").substring(0, 8);
				byteKey = key.getBytes(); // 取出key字节
				
				byteData = Base64.decodeBase64(encryptedBase64Str.getBytes()); 
				
				// Any failure in Base64 decoding, key building or decryption lands in the catch
				// below, so the caller gets the empty string.
				decryptedStr = new String(decryptDES(byteData, byteKey), "UTF8"); // DES解密
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				byteData = null;
				byteKey = null;
			}
		}
		return decryptedStr;
	}
	
	private byte[] encryptDES(byte[] dataSource, byte[] keydata) {
		byte[] raw = null;
		try{
			DESKeySpec desKey = new DESKeySpec(keydata);
			IvParameterSpec iv = new IvParameterSpec(IV);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");//创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey
			SecretKey secretKey = keyFactory.generateSecret(desKey);
			
			// ISO10126Padding fills the last block with random bytes followed by a length byte, so
			// the same data and key can produce a different final block each time.
			Cipher cipher = Cipher.getInstance("DES/CBC/ISO10126Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			raw = cipher.doFinal(dataSource);
		}catch(Exception e){
			e.printStackTrace();
		}
		return raw;
	}

	private byte[] decryptDES(byte[] dataSource, byte[] keydata) {
		byte[] raw = null;
		try{
			DESKeySpec desKey = new DESKeySpec(keydata);
			IvParameterSpec iv = new IvParameterSpec(IV);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKey);
			Cipher cipher = Cipher.getInstance("DES/CBC/ISO10126Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
			raw = cipher.doFinal(dataSource);
		}catch(Exception e){
			e.printStackTrace();
		}
		return raw;
	}

	public static void main(String[] args) {
	}
}
