/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. Both directions build the key from the UTF-8 bytes of the key field and the IV
 * from ivBytes, so a string decodes only with the same key and the same ivBytes contents used to
 * encode it. On any exception, each method prints the stack trace and returns its input unchanged,
 * so a failed call hands back the original text.
 */
package com.VelnoNo.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {
    /**
     * The UTF-8 byte length of this string sets the AES key size. 32 bytes selects AES-256, and
     * any length other than 16, 24 or 32 makes init throw, which both methods turn into returning
     * the input.
     */
    private static String key = "PLACEHOLDER_AES_256_KEY_32_BYTES";
	/**
	 * Public and mutable, so any change to it affects both encoding and decoding. CBC needs
	 * exactly 16 bytes here.
	 */
	public static byte[] ivBytes = new byte[16];
	
    public static String AES_Encode(String str) {
        try{
			byte[] textBytes = str.getBytes("UTF-8");
	        
			AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
			//a SecretKeySpec 을 만든다.
			SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
			//alog transform format.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			//c Cipher/CBC/PKCS5Padding 방식으로 Cipher Instance를 가져온다.
			cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
			// base64 인코딩 해 줍니다.
			return Base64.encodeToString(cipher.doFinal(textBytes), Base64.DEFAULT);
		}catch(Exception e){
			e.printStackTrace();
			return str;
		}
    }

    /**
     * AES256 Decode
     * @param str : 전송 받은 str
     * @return 복호화된 데이터
     * @throws java.io.UnsupportedEncodingException
     * @throws java.security.NoSuchAlgorithmException
     * @throws javax.crypto.NoSuchPaddingException
     * @throws java.security.InvalidKeyException
     * @throws java.security.InvalidAlgorithmParameterException
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws javax.crypto.BadPaddingException
     *
     */

    public static String AES_Decode(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
    	// The declared exceptions never escape, because this catch takes every Exception, yet
    	// callers must still handle them to compile.
    	try{
	        byte[] textBytes = Base64.decode(str, Base64.DEFAULT);
	        AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
	        SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
	        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	        //d Cipher/CBC/PKCS5Padding 방식으로 Cipher Instance를 가져온다.
	        cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
	        return new String(cipher.doFinal(textBytes), "UTF-8");
    	}catch(Exception e){
    		e.printStackTrace();
    		return str;
    	}
        
    }
	    
    
}
