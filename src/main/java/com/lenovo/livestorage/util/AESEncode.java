/*
 * Encrypts and decrypts byte arrays with AES/ECB/PKCS5Padding, using the UTF-8 bytes of the static
 * AES_DYNAMIC_KEY as the raw key. The key is shared mutable state filled in from the server's init
 * response, so both methods depend on that exchange having completed. Both methods return null
 * instead of throwing.
 */
package com.lenovo.livestorage.util;

import com.lenovo.livestorage.Log.LogUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** 
 * @ClassName: AESEncode 
 * @Description: 密钥加密/解密
 */
public class AESEncode {
	
	
	/**
	 * The key's UTF-8 length must be 16, 24 or 32 bytes; otherwise cipher init throws and the
	 * caller gets null.
	 */
	public static String AES_DYNAMIC_KEY = "";
	
    public static byte[] aesEncrypt(byte[] content) {   
        // Logs only whether a key is set, never the key itself.
        LogUtil.d("socket", "AES_DYNAMIC_KEY set = "
                + (AES_DYNAMIC_KEY != null && AES_DYNAMIC_KEY.length() > 0));
        byte[] encryptResult = null;  
   
        try {  
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");  
            SecretKeySpec key = new SecretKeySpec(AES_DYNAMIC_KEY.getBytes("utf-8"), "AES");  
            cipher.init(Cipher.ENCRYPT_MODE, key);  
            // PKCS5 padding rounds the output up to the next multiple of 16, adding a full block
            // when the input is already aligned: 20 bytes become 32, and 16 bytes also become 32.
            encryptResult = cipher.doFinal(content);  

        } catch (Exception e) {  
            e.printStackTrace();  
        }         
        // Null on any failure, so callers must check before using the result.
        return encryptResult;       
    } 
    
    public static byte[] aesDecrypt(byte[] content) { 

        byte[] decryptResult = null;  

        try {  
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");  
            SecretKeySpec key = new SecretKeySpec(AES_DYNAMIC_KEY.getBytes("utf-8"), "AES");  
            cipher.init(Cipher.DECRYPT_MODE, key);  
            // Input whose length is not a multiple of 16, or whose padding does not check out
            // under this key, throws here and yields null.
            decryptResult = cipher.doFinal(content); 
        } catch (Exception e) {  
            e.printStackTrace();  
        }        
        return decryptResult;       
    }
    
	
}
