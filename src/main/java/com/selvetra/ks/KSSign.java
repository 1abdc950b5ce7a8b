/*
 * Static wrappers that produce signatures through the KSNative singleton, in families (CMSSign,
 * briefSign, koscomBriefSign, koscomCMSSign, gpkiSign) that mostly map to one native entry point
 * each. Int-returning overloads pass caller buffers straight through and return the native result,
 * where negative means error. Byte-array-returning overloads allocate an output buffer, call an
 * int overload or native routine, throw KSException on a negative length, and return a copy
 * trimmed to that length. Passwords arrive as a String, raw bytes, a SecureData holder, or an
 * encData/encKey pair decoded by KSUtil.getPasswdFromTranskeyEncData, and decoded plaintext is
 * wiped with KSUtil.removeBytes after it is used.
 */
package com.selvetra.ks;

import com.signkorea.securedata.SecureData;

import java.io.IOException;

public class KSSign
{
	/**
	 * Returns -2 when the holder reports no data and -1 when getData yields null, both before any
	 * native call; otherwise the plaintext goes to native c, clearPlain is called on the holder
	 * after that call returns, and the native result is returned unchanged.
	 */
	public static int CMSSign(byte[] output, byte[] input, String cert_path, SecureData securedata)
	{
		if(securedata.hasSecureData() == false)
		{
			return -2;
		}
		else
		{
			byte[] passwdBytes = securedata.getData();
			
			if(passwdBytes == null)
				return -1;
			
			int ret = KSNative.getInstance().c(output, input, cert_path, passwdBytes);
			
			securedata.clearPlain();
			
			return ret;
		}
	}
	
	/**
	 * String.getBytes uses the platform default charset, so the bytes of a non-ASCII password
	 * depend on the JVM's encoding setting.
	 */
	public static int CMSSign(byte[] output, byte[] input, String cert_path, String passwd)
	{
		return KSNative.getInstance().c(output, input, cert_path, passwd.getBytes());
	}
	
	/**
	 * The caller's password array is forwarded as is and stays owned by the caller; nothing here
	 * clears it.
	 */
	public static int CMSSign(byte[] output, byte[] input, String cert_path, byte[] passwd_bytes)
	{
		return KSNative.getInstance().c(output, input, cert_path, passwd_bytes);
	}

	/**
	 * Certificate and key are supplied as byte arrays, so no file path is involved; this reaches a
	 * different overload of the same native c routine.
	 */
	public static int CMSSign(byte[] output, byte[] input, byte[] certBytes, byte[] keyBytes)
	{
		return KSNative.getInstance().c(output, input, certBytes, keyBytes);
	}

	/**
	 * The six arguments are forwarded to native a in the same order, with the content named by a
	 * path string.
	 */
	public static int CMSSignFile(byte[] output, String filePath, byte[] certBytes, byte[] keyBytes,
			byte[] passwd_bytes, byte[] signedPathBytes)
	{
		return KSNative.getInstance().a(output, filePath, certBytes, keyBytes, passwd_bytes, signedPathBytes);
	}

	/**
	 * Same as the path variant but the content is given as bytes; cmsByteSignFile and
	 * cmsByteSignFile_T reach this overload because their second argument is a byte array.
	 */
	public static int CMSSignFile(byte[] output, byte[] file, byte[] certBytes, byte[] keyBytes,
			byte[] passwd_bytes, byte[] signedPathBytes)
	{
		return KSNative.getInstance().a(output, file, certBytes, keyBytes, passwd_bytes, signedPathBytes);
	}
	

	/**
	 * <h1>CMSSignWithSigningTime</h1>
	 * <p>CMS Signed Data 전자서명 생성 (Signing Time Attribute)</p>
	 * 
	 * @return length of signature or negative value if error occured.
	 */
	public static int CMSSignWithSigningTime(byte[] output, byte[] input, String cert_path,
			byte[] passwd_bytes,
			byte[] priKeyBytes)
	{
		// The last parameter is forwarded unchanged; cmsByteSignWithSigningTime fills it with its
		// signedDER argument.
		return KSNative.getInstance().a(output, input, cert_path, passwd_bytes,
				priKeyBytes);
	}
	
	/**
	 * <h1>CMSSignWithSigningTime</h1>
	 * <p>CMS Signed Data 전자서명 생성 (Signing Time Attribute)</p>
	 * 
	 * @return length of signature or negative value if error occured.
	 */
	public static int CMSSignWithSigningTime(byte[] output, byte[] input, byte[] certs, byte[] password_bytes,
			byte[] keys)
	{
		// Certificates and keys are passed as data rather than located through a path string.
		return KSNative.getInstance().a(output, input, certs, password_bytes,
				keys);
	}

	
	/**
	 * Decodes the password, signs through native c, then wipes the plaintext; any KSException from
	 * decoding is replaced by the fixed code -3501, so the decoder's own code is not visible to
	 * callers.
	 */
	public static int CMSSign_T(byte[] output, byte[] input, String cert_path, byte[] encData, byte[] encKey)
	{
		try
		{
			byte[] plainPasswd = KSUtil.getPasswdFromTranskeyEncData(encData, encKey);
			int ret = KSNative.getInstance().c(output, input, cert_path, plainPasswd);
			// The wipe runs whatever the native result is, so the plaintext is cleared whether
			// signing succeeded or failed.
			KSUtil.removeBytes(plainPasswd);
			
			return ret;
		}
		catch (KSException e)
		{
			return -3501;
		}
	}
		
	/**
	 * The buffer is the message length plus 4096 bytes: a 200-byte message gets a 4296-byte
	 * buffer, and if the native routine reports 1800, only those 1800 bytes are returned; a
	 * negative result is thrown as KSException carrying that code.
	 */
	public static byte[] briefByteSign(KSCertificate cert, byte[] message, byte[] passwd)
	throws KSException
	{
		byte[] signature = new byte[message.length + 4096];
		
		// Resolves to the byte-array password overload of briefSign, so signing ends at native d.
		int signLen = briefSign(signature, message, cert.getCertPath(), passwd);
		
		if(signLen < 0)
			throw new KSException(signLen);
		
		// Trimming is required because the buffer is an estimate and the bytes after signLen are
		// not part of the signature.
		byte[] signatureCopy = new byte[signLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signLen);

		return signatureCopy;
	}
	
	/**
	 * Unlike briefSign_T, a decoding failure here propagates as the decoder's own KSException
	 * instead of becoming -3501.
	 */
	public static byte[] briefByteSign(KSCertificate cert, byte[] message, byte[] encData, byte[] encKey)
	throws KSException
	{
		byte[] signature = new byte[message.length + 4096];

		byte[] plainPasswd = null;
		try
		{
			plainPasswd = KSUtil.getPasswdFromTranskeyEncData(encData, encKey);
		}
		catch (KSException e)
		{
			throw e;
		}

		int signLen = briefSign(signature, message, cert.getCertPath(), plainPasswd);

		// The plaintext is wiped before the length check, so it is cleared even when a negative
		// signLen leads to an exception.
		KSUtil.removeBytes(plainPasswd);

		if(signLen < 0)
			throw new KSException(signLen);
		
		byte[] signatureCopy = new byte[signLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signLen);

		return signatureCopy;
	}

	/**
	 * Same checks as the SecureData CMSSign overload, -2 for no data and -1 for null bytes, but
	 * signing goes to native d before clearPlain is called.
	 */
	public static int briefSign(byte[] output, byte[] input, String cert_path, SecureData secureData)
	{
		if(secureData.hasSecureData() == false)
		{
			return -2;
		}
		else
		{
			byte[] passwdBytes = secureData.getData();

			if(passwdBytes == null)
				return -1;
			
			int ret = KSNative.getInstance().d(output, input, cert_path, passwdBytes);
			
			secureData.clearPlain();
			
			return ret;
		}
	}

	/**
	 * Password bytes come from the default charset before native d is called.
	 */
	public static int briefSign(byte[] output, byte[] input, String cert_path, String passwd)
	{
		return KSNative.getInstance().d(output, input, cert_path, passwd.getBytes());
	}
	
	public static int briefSign(byte[] output, byte[] input, String cert_path, byte[] passwd_bytes)
	{
		return KSNative.getInstance().d(output, input, cert_path, passwd_bytes);
	}

	/**
	 * Certificate and key are given as bytes, so no path lookup happens.
	 */
	public static int briefSign(byte[] output, byte[] input, byte[] certBytes, byte[] keyBytes)
	{
		return KSNative.getInstance().d(output, input, certBytes, keyBytes);
	}
	
	/**
	 * Encodes the message with the default charset and delegates to the byte-array overload, which
	 * throws on negative results.
	 */
	public static byte[] briefSign(KSCertificate cert, String message, String passwd) throws KSException
	{
		return briefSign(cert, message.getBytes(), passwd);
	}

	public static byte[] briefSign (KSCertificate cert, byte[] message, String passwd)
	throws KSException
	{
		byte[] signature = new byte[message.length + 4096];
		
		// Calls the String-password overload, which encodes the password and calls native d.
		int signLen = briefSign(signature, message, cert.getCertPath(), passwd);
		
		if(signLen < 0)
			throw new KSException(signLen);
		
		byte[] signatureCopy = new byte[signLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signLen);

		return signatureCopy;
	}
	
	/**
	 * Same decode, sign and wipe sequence as CMSSign_T but through native d; decoding failure
	 * returns -3501.
	 */
	public static int briefSign_T(byte[] output, byte[] input, String cert_path, byte[] encData, byte[] encKey)
	{
		try
		{
			byte[] plainPasswd = KSUtil.getPasswdFromTranskeyEncData(encData, encKey);
			int ret = KSNative.getInstance().d(output, input, cert_path, plainPasswd);
			KSUtil.removeBytes(plainPasswd);
			
			return ret;
		}
		catch (KSException e)
		{
			return -3501;
		}
	}
	
	/** 
	* CMS 서명 
	* @param cert 인증서 
	* @param message 서명 메세지 
	* @param passwd 개인키 보호 비밀번호 
	* @return 서명이 완료된 byte 배열 타입의 데이터 
	*/ 	
	public static byte[] cmsByteSign(KSCertificate cert, byte[] message, byte[] passwd)
		throws KSException
	{
		byte[] signature = new byte[message.length + 4096];
		
		// Resolves to CMSSign with a byte-array password, i.e. native c, leaving passwd as the
		// caller passed it.
		int signLen = CMSSign(signature, message, cert.getCertPath(), passwd);
		
		if(signLen < 0)
			throw new KSException(signLen);
		
		byte[] signatureCopy = new byte[signLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signLen);

		return signatureCopy;
	}
	
	/** 
	* CMS 서명 
	* @param cert 인증서 
	* @param message 서명 메세지 
	* @param encData TransKey encData 
	* @param encKey TransKey encKey 
	* @return 서명이 완료된 byte 배열 타입의 데이터 
	*/ 
	public static byte[] cmsByteSign_T(KSCertificate cert, byte[] message, byte[] encData, byte[] encKey)
		throws KSException
	{
		byte[] signature = new byte[message.length + 4096];
		
		byte[] plainPasswd = null;
		try
		{
			plainPasswd = KSUtil.getPasswdFromTranskeyEncData(encData, encKey);
		}
		catch (KSException e)
		{
			throw e;
		}

		int signLen = CMSSign(signature, message, cert.getCertPath(), plainPasswd);

		// Wiping before the length check clears the plaintext even when the signature fails and an
		// exception follows.
		KSUtil.removeBytes(plainPasswd);

		if(signLen < 0)
			throw new KSException(signLen);
		
		byte[] signatureCopy = new byte[signLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signLen);

		return signatureCopy;
	}

	/**
	 * @param filePath used to decrypt the private key read from the certificate directory
	 * @throws KSException 
	 */
	public static byte[] cmsByteSignFile(KSCertificate cert, byte[] filePath, byte[] crlDP,
			byte[] passwd, byte[] signedDER) throws KSException
	{
		// The output buffer is a fixed 4096 bytes, not sized from any input, so the signature must
		// fit in it.
		byte[] signature = new byte[4096] ;

		String certPath = cert.getCertPath();
		byte[] certBytes;
		byte[] keyBytes;

		try
		{
			// Certificate and key files are located from the certificate path; either read failing
			// becomes KSException -3003, and the key read does not happen if the certificate read
			// throws.
			certBytes = KSUtil.readFile(KSUtil.makeCertFilePath(certPath));
			keyBytes = KSUtil.readFile(KSUtil.makeKeyFilePath(certPath));
		} catch(IOException e)
		{
			throw new KSException(-3003);
		}

		// Native a receives the key file bytes and filePath, and the bytes it returns are used as
		// the key argument of the signing call.
		byte[] plainKeyBytes = KSNative.getInstance().a(keyBytes, filePath);
		int signatureLen = CMSSignFile(signature, certBytes, plainKeyBytes, crlDP, passwd, signedDER);

		// The native length is checked only here; a negative value is thrown as KSException with
		// that code.
		if(signatureLen < 0)
			throw new KSException(signatureLen);

		byte[] signatureCopy = new byte[signatureLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signatureLen);

		return signatureCopy;
	}

	/**
	 * CMS Signed Data 전자서명 생성 (binary) 
	 * 
	 * @param cert 서명 주체자 인증서 객체
	 * @param encData 서명 주체자 인증서의 개인키 보안 패스워드 TransKey encData
	 * @param encKey TransKey encKey
	 * @return 서명이 완료된 byte배열 타입의 데이터
	 * @throws KSException
	 */
	public static byte[] cmsByteSignFile_T(KSCertificate cert, byte[] encData, byte[] encKey,
			byte[] crlDP, byte[] passwd, byte[] signedDER)
		throws KSException
	{
		byte[] signature = new byte[4096] ;

		String certPath = cert.getCertPath();
		byte[] certBytes;
		byte[] keyBytes;

		try
		{
			certBytes = KSUtil.readFile(KSUtil.makeCertFilePath(certPath));
			keyBytes = KSUtil.readFile(KSUtil.makeKeyFilePath(certPath));
		} catch(IOException e)
		{
			throw new KSException(-3003);
		}

		byte[] plainPasswd = null;
		try
		{
			// The password is decoded only after both files were read, so a read failure exits
			// with -3003 before any plaintext exists.
			plainPasswd = KSUtil.getPasswdFromTranskeyEncData(encData, encKey);
		}
		catch (KSException e)
		{
			throw e;
		}

		byte[] plainKeyBytes = KSNative.getInstance().a(keyBytes, plainPasswd);

		// The plaintext is wiped right after key decoding and before signing, since only
		// plainKeyBytes is needed from here on.
		KSUtil.removeBytes(plainPasswd);

		int signatureLen = CMSSignFile(signature, certBytes, plainKeyBytes, crlDP, passwd, signedDER);

		if(signatureLen < 0)
			throw new KSException(signatureLen);

		byte[] signatureCopy = new byte[signatureLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signatureLen);

		return signatureCopy;
	}

	/**
	 * CMS Signed Data 전자서명 생성 (Signing Time Attribute)
	 * 
	 * @param cert
	 *            서명 주체자 인증서 객체
	 * @param message
	 *            서명 메세지
	 * @return 서명이 완료된 byte배열 타입의 데이터
	 * @throws KSException
	 */
	public static byte[] cmsByteSignWithSigningTime(KSCertificate cert, byte[] message, byte[] passwd_bytes,
			byte[] signedDER) throws KSException
	{
		byte[] signature = new byte[message.length + 4096];

		// Goes through the path-based CMSSignWithSigningTime, handing signedDER on as its fifth
		// argument.
		int signatureLen = CMSSignWithSigningTime(signature, message, cert.getCertPath(), passwd_bytes, signedDER);

		if(signatureLen < 0)
			throw new KSException(signatureLen);

		byte[] signatureCopy = new byte[signatureLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signatureLen);

		return signatureCopy;
	}


	/**
	 * Encodes the message with the default charset and delegates to the byte-array,
	 * String-password overload.
	 */
	public static byte[] cmsSign(KSCertificate cert, String message,
			String passwd) throws KSException
	{
		return cmsSign(cert, message.getBytes(), passwd);
	}

	/**
	 * Unlike the int SecureData overloads, an empty holder or a null getData result returns null
	 * here instead of an error code.
	 */
	public static byte[] cmsSign(KSCertificate cert, byte[] message, SecureData passwd_obj)
		throws KSException
	{
		byte[] signature = new byte[message.length + 4096];
		byte[] signatureCopy = null;
		
		if(passwd_obj.hasSecureData() == false)
			return null;
	
		byte[] passwdBytes = passwd_obj.getData();
		
		if(passwdBytes == null)
			return null;
		
		int signatureLen = CMSSign(signature, message, cert.getCertPath(), passwdBytes);
		
		// clearPlain runs before the length check, so the holder is cleared even when the
		// exception is thrown.
		passwd_obj.clearPlain();
		
		if(signatureLen < 0)
			throw new KSException(signatureLen);
		
		signatureCopy = new byte[signatureLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signatureLen);

		return signatureCopy;
	}

	/**
	 * Signs through the String-password CMSSign, i.e. native c with default-charset password
	 * bytes; a negative length becomes KSException.
	 */
	public static byte[] cmsSign(KSCertificate cert, byte[] message, String passwd)
		throws KSException
	{
		byte[] signature = new byte[message.length + 4096];

		int signatureLen = CMSSign(signature, message, cert.getCertPath(), passwd);

		if(signatureLen < 0)
			throw new KSException(signatureLen);

		byte[] signatureCopy = new byte[signatureLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signatureLen);

		return signatureCopy;
	}

	/**
	*  Random값과 IDN 값의 연결  
	@param output 생성할 연결 값의 버퍼 시작 주소  
	@param idn IDN값 주소
	@param idnLen IDN값의 길이
	@param random Random값 버퍼주소
	@param randomLen Random값 길이
	@param usage 용도표시
	@param usageLen 용도표시 문자열의 바이트수 <br>
	*  @return 연결된 값의 길이로 양수이면 정상, 음수이면 오류    
	*/ 	
	public static int envIDNandRandom(byte[] output, byte[] idn, int idnLen, byte[] random, int randomLen, byte[] usage, int usageLen){
		// Lengths are supplied separately from the arrays and forwarded unchanged; callers in this
		// class pass each array's full length.
		return KSNative.getInstance().EnvIDNandRandom(output, idn, idnLen, random, randomLen, usage, usageLen);
	}
	
	/** 
	 *  Random값과 용도표시의 연결 (IDN 없음)  
	@param output 생성할 연결 값의 버퍼 시작 주소
	@param random Random값 버퍼주소
	@param randomLen Random값 길이
	@param usage 용도표시
	@param usageLen 용도표시 문자열의 바이트수  
	*  @return 연결된 값의 길이로 양수이면 정상, 음수이면 오류  
	*/ 
	public static int envIDNandRandomWhitoutIDN(byte[] output, byte[] random, int randomLen, byte[] usage, int usageLen){

		// xwVid and xwVid_T choose this form when idn is null or empty.
		return KSNative.getInstance().EnvIDNandRandomWhitoutIDN(output, random, randomLen, usage, usageLen);

	}
	
	// GPKI Brief CMS Signed Data 생성 method
	// 
	// @param cert : KSCertificate object
	// @param message : message byte array
	// @param passwd_obj : SecureData object. contains password
	//
	// @return : signed data byte array
	public static byte[] gpkiSign(KSCertificate cert, byte[] message, SecureData passwd_obj) 
			throws KSException
	{
		// Buffer is the message length plus 4096, as in the other byte-array signers.
		byte[] signature = new byte[message.length + 4096];
		byte[] signatureCopy = null;
		
		// get certificate/key in DER format
		byte[] certBytes;
		byte[] keyBytes;
		String certPath = cert.getCertPath();
	
		try
		{
			// The files are read before the password is examined, so a missing file throws -3003
			// even when the holder is empty, a case that would otherwise return null.
			certBytes = KSUtil.readFile(KSUtil.makeCertFilePath(certPath));
			keyBytes = KSUtil.readFile(KSUtil.makeKeyFilePath(certPath));
		} 
		catch(IOException e)
		{
			throw new KSException(-3003);
		}
		
		// get password
		if(passwd_obj.hasSecureData() == false)
			return null;
	
		byte[] passwdBytes = passwd_obj.getData();
		
		if(passwdBytes == null)
			return null;
		
		// Native a receives the key file bytes and the password, and its result is the key given
		// to GpkiBriefSign.
		byte[] plainKeyBytes = KSNative.getInstance().a(keyBytes, passwdBytes);
		
		// clearPlain runs right after key decoding, before the signing call.
		passwd_obj.clearPlain();
		
		// sign
		int signatureLen = KSNative.getInstance().GpkiBriefSign(signature, 
				message, message.length, certBytes, certBytes.length, plainKeyBytes, plainKeyBytes.length, 
				KSNative.getInstance().a(certBytes));
		
		// plainKeyBytes is wiped before the length check, so it is cleared on failure too.
		KSUtil.removeBytes(plainKeyBytes);
		
		if(signatureLen < 0)
			throw new KSException(signatureLen);
		
		signatureCopy = new byte[signatureLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signatureLen);

		return signatureCopy;
	}
	
	/**
	 * Same sequence as the SecureData overload but with a raw password array, so no path here
	 * returns null: file and signing failures are thrown.
	 */
	public static byte[] gpkiSign(KSCertificate cert, byte[] message, byte[] passwd) 
			throws KSException
	{
		byte[] signature = new byte[message.length + 4096];
		
		// get certificate/key in DER format
		byte[] certBytes;
		byte[] keyBytes;
		String certPath = cert.getCertPath();
		
		try
		{
			// Either read failing is mapped to -3003, losing the IOException detail.
			certBytes = KSUtil.readFile(KSUtil.makeCertFilePath(certPath));
			keyBytes = KSUtil.readFile(KSUtil.makeKeyFilePath(certPath));
		} 
		catch(IOException e)
		{
			throw new KSException(-3003);
		}
		
		// The caller's passwd is never wiped here; only plainKeyBytes is cleared after signing.
		byte[] plainKeyBytes = KSNative.getInstance().a(keyBytes, passwd);
		
		// sign
		int signatureLen = KSNative.getInstance().GpkiBriefSign(signature, 
				message, message.length, certBytes, certBytes.length, plainKeyBytes, plainKeyBytes.length, 
				KSNative.getInstance().a(certBytes));
		
		// Wiping before the length check clears the decoded key whether or not signing succeeded.
		KSUtil.removeBytes(plainKeyBytes);
		
		if(signatureLen < 0)
			throw new KSException(signatureLen);
		
		byte[] signatureCopy = new byte[signatureLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signatureLen);

		return signatureCopy;
	}
	
	/**
	 * <b>GPKI CMS Signed Data 생성 method</b>
	 * <p>encData, encKey : TransKey
	 * @throws KSException
	 */
	public static byte[] gpkiSign_T(KSCertificate cert, byte[] message, byte[] encData, byte[] encKey) 
			throws KSException
	{
		byte[] signature = new byte[message.length + 4096];
		
		// get certificate/key in DER format
		byte[] certBytes;
		byte[] keyBytes;
		String certPath = cert.getCertPath();
		
		try
		{
			certBytes = KSUtil.readFile(KSUtil.makeCertFilePath(certPath));
			keyBytes = KSUtil.readFile(KSUtil.makeKeyFilePath(certPath));
		} 
		catch(IOException e)
		{
			throw new KSException(-3003);
		}

		byte[] plainPasswd = null;
		try
		{
			// A decoding failure propagates as the decoder's KSException after both files have
			// already been read.
			plainPasswd = KSUtil.getPasswdFromTranskeyEncData(encData, encKey);
		}
		catch (KSException e)
		{
			throw e;
		}

		byte[] plainKeyBytes = KSNative.getInstance().a(keyBytes, plainPasswd);
		// The decoded password is wiped as soon as the key has been decoded, before the signing
		// call.
		KSUtil.removeBytes(plainPasswd);
		
		// sign
		int signatureLen = KSNative.getInstance().GpkiBriefSign(signature, 
				message, message.length, certBytes, certBytes.length, plainKeyBytes, plainKeyBytes.length, 
				KSNative.getInstance().a(certBytes));
		
		// The decoded key is wiped before the result is checked.
		KSUtil.removeBytes(plainKeyBytes);
		
		if(signatureLen < 0)
			throw new KSException(signatureLen);
		
		byte[] signatureCopy = new byte[signatureLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signatureLen);

		return signatureCopy;
	}

	/**
	 * Same -2 and -1 checks as the other SecureData overloads, then native a; the array returned
	 * by getData is wiped with KSUtil.removeBytes after signing.
	 */
	public static int koscomBriefSign(byte[] output, byte[] input, String cert_path, SecureData secureData)
	{
		if(secureData.hasSecureData() == false)
		{
			return -2;
		}
		else
		{
			byte[] passwdBytes = secureData.getData();

			if(passwdBytes == null)
				return -1;

			int ret = KSNative.getInstance().a(output, input, cert_path, passwdBytes);

			KSUtil.removeBytes(passwdBytes);

			return ret;
		}
	}
	
	/**
	 * Encodes the password with the default charset and delegates to the byte-array overload
	 * below.
	 */
	public static int koscomBriefSign(byte[] output, byte[] input, String cert_path, String passwd)
	{
		return koscomBriefSign(output, input, cert_path, passwd.getBytes());
	}
	
	public static int koscomBriefSign(byte[] output, byte[] input, String cert_path, byte[] passwd_bytes)
	{
		// Forwards to native a, the entry point used by every koscomBriefSign overload.
		return KSNative.getInstance().a(output, input, cert_path, passwd_bytes);
	}

	public static int koscomBriefSign(byte[] output, byte[] input, byte[] certBytes, byte[] keyBytes)
	{
		// Certificate and key are given as bytes, so no path lookup happens.
		return KSNative.getInstance().a(output, input, certBytes, keyBytes);
	}
	
	public static byte[] koscomBriefSign(KSCertificate cert, String message, String passwd)
		throws KSException
	{
		// Encodes the message with the default charset and delegates to the byte-array overload.
		return koscomBriefSign(cert, message.getBytes(), passwd);
	}

	public static byte[] koscomBriefSign(KSCertificate cert, byte[] message, String passwd) throws KSException
	{
		byte[] signature = new byte[message.length + 4096];

		// Calls the String-password overload, ending at native a, then buffers, throws and trims
		// as in briefByteSign.
		int signLen = koscomBriefSign(signature, message, cert.getCertPath(), passwd);

		if(signLen < 0)
			throw new KSException(signLen);

		byte[] signatureCopy = new byte[signLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signLen);

		return signatureCopy;
	}
	
	/**
	 * Decode failure becomes -3501, as in the other int-returning _T methods.
	 */
	public static int koscomBriefSign_T(byte[] output, byte[] input, String cert_path, byte[] encData, byte[] encKey)
	{
		try
		{
			byte[] plainPasswd = KSUtil.getPasswdFromTranskeyEncData(encData, encKey);
			int ret = KSNative.getInstance().a(output, input, cert_path, plainPasswd);
			KSUtil.removeBytes(plainPasswd);

			return ret;
		}
		catch (KSException e)
		{
			return -3501;
		}
	}
	
	public static byte[] koscomByteBriefSign(KSCertificate cert, byte[] message, byte[] passwd) throws KSException
	{
		byte[] signature = new byte[message.length + 4096];
		// Resolves to the byte-array password overload of koscomBriefSign; the caller's passwd is
		// left as given.
		int signLen = koscomBriefSign(signature, message, cert.getCertPath(), passwd);

		if(signLen < 0)
			throw new KSException(signLen);

		byte[] signatureCopy = new byte[signLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signLen);

		return signatureCopy;
	}
	
	/**
	 * KoScom Brief 서명 (TransKey 지원)
	 */
	public static byte[] koscomByteBriefSign_T(KSCertificate cert, String data, byte[] encData, byte[] encKey) throws KSException
	{
		// Encodes the data with the default charset and delegates to the byte-array overload.
		return koscomByteBriefSign_T(cert, data.getBytes(), encData, encKey);
	}

	/**
	 * KoScom Brief 서명 (TransKey 지원)
	 */
	public static byte[] koscomByteBriefSign_T(KSCertificate cert, byte[] message, byte[] encData, byte[] encKey) throws KSException
	{
		byte[] signature = new byte[message.length + 4096];
		
		byte[] plainPasswd = null;
		try
		{
			plainPasswd = KSUtil.getPasswdFromTranskeyEncData(encData, encKey);
		}
		catch (KSException e)
		{
			throw e;
		}
		
		int signLen = koscomBriefSign(signature, message, cert.getCertPath(), plainPasswd);
		
		// Wiped before the length check, so the plaintext is cleared even when an exception
		// follows.
		KSUtil.removeBytes(plainPasswd);
		
		if(signLen < 0)
			throw new KSException(signLen);
		
		byte[] signatureCopy = new byte[signLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signLen);
		
		return signatureCopy;
	}
	
	public static byte[] koscomByteSign(KSCertificate cert, byte[] message, byte[] passwd)
		throws KSException
	{
		byte[] signature = new byte[message.length + 4096];
		
		// Although it is shaped like koscomByteBriefSign, this calls koscomCMSSign and so ends at
		// native b rather than a.
		int signatureLen = koscomCMSSign(signature, message, cert.getCertPath(), passwd);
		
		if(signatureLen < 0)
			throw new KSException(signatureLen);
		
		byte[] signatureCopy = new byte[signatureLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signatureLen);

		return signatureCopy;
	}
	
	/**
	 * KoScom CMS 서명 (TransKey 지원)
	 */
	public static byte[] koscomByteSign_T(KSCertificate cert, byte[] message, byte[] encData, byte[] encKey)
		throws KSException
	{
		byte[] signature = new byte[message.length + 4096];
		
		byte[] plainPasswd = null;
		try
		{
			plainPasswd = KSUtil.getPasswdFromTranskeyEncData(encData, encKey);
		}
		catch (KSException e)
		{
			throw e;
		}

		int signatureLen = koscomCMSSign(signature, message, cert.getCertPath(), plainPasswd);

		// The plaintext is cleared before a negative length is thrown.
		KSUtil.removeBytes(plainPasswd);

		if(signatureLen < 0)
			throw new KSException(signatureLen);
		
		byte[] signatureCopy = new byte[signatureLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signatureLen);

		return signatureCopy;
	}

	/**
	 * <b>코스콤 CMS Signed Data 생성 method</b>
	 * <p>secureData : SecureData 비밀번호
	 */
	public static int koscomCMSSign(byte[] output, byte[] input, String cert_path, SecureData secureData){

		// Returns -2 for an empty holder and -1 for null bytes; otherwise native b is called and
		// clearPlain follows.
		if(secureData.hasSecureData() == false)
		{
			return -2;
		}
		else
		{
			byte[] passwdBytes = secureData.getData();
			
			if(passwdBytes == null)
				return -1;

			int ret = KSNative.getInstance().b(output, input, cert_path, passwdBytes);
			
			secureData.clearPlain();

			return ret;
		}
	}

	/**
	 * <b>코스콤 CMS Signed Data 생성 method</b>
	 * <p>passwd : 비밀번호 문자열
	 */
	public static int koscomCMSSign(byte[] output, byte[] input, String cert_path, String passwd) {
		// Default-charset password bytes go to native b.
		return KSNative.getInstance().b(output, input, cert_path, passwd.getBytes());
	}

	/**
	 * <b>코스콤 CMS Signed Data 생성 method</b>
	 * <p>passwd_bytes : 비밀번호 byte 배열
	 */
	public static int koscomCMSSign(byte[] output, byte[] input, String cert_path, byte[] passwd_bytes) {
		// The caller's password array is forwarded unchanged to native b.
		return KSNative.getInstance().b(output, input, cert_path, passwd_bytes);
	}

	public static int koscomCMSSign(byte[] output, byte[] input, byte[] certBytes, byte[] keyBytes){
		// Certificate and key are given as bytes, so no path lookup happens.
		return KSNative.getInstance().b(output, input, certBytes, keyBytes);
	}
	
	/**
	 * <b>KoScom CMS 서명 (TransKey 지원)</b>
	 */
	public static int koscomCMSSign_T(byte[] output, byte[] input, String cert_path, byte[] encData, byte[] encKey)
	{
		try
		{
			byte[] plainPasswd = KSUtil.getPasswdFromTranskeyEncData(encData, encKey);
			// Decode failure becomes -3501; on success the plaintext is wiped after native b
			// returns, whatever its result.
			int ret = KSNative.getInstance().b(output, input, cert_path, plainPasswd);
			KSUtil.removeBytes(plainPasswd);

			return ret;
		}
		catch (KSException e)
		{
			return -3501;
		}
	}
	
	/**
	 * <b>KoScom CMS Signed Data 생성 method</b>
	 * <p>passwd : 비밀번호 문자열
	 * @throws KSException
	 */
	public static byte[] koscomSign(KSCertificate cert, String message, String passwd) throws KSException
	{
		// Encodes the message with the default charset and delegates to the byte-array,
		// String-password overload.
		return koscomSign(cert, message.getBytes(), passwd);
	}

	/**
	 * <b>KoScom CMS Signed Data 생성 method</b>
	 * <p>passwd_obj : SecureData
	 * @throws KSException
	 */
	public static byte[] koscomSign(KSCertificate cert, byte[] message, SecureData passwd_obj)
		throws KSException
	{
		byte[] signature = new byte[message.length + 4096];
		byte[] signatureCopy = null;
		
		// An empty holder or null getData result returns null rather than throwing, as in cmsSign.
		if(passwd_obj.hasSecureData() == false)
			return null;
		
		byte[] passwdBytes = passwd_obj.getData();
		
		if(passwdBytes == null)
			return null;
		
		int signatureLen = koscomCMSSign(signature, message, cert.getCertPath(), passwdBytes);
		
		// clearPlain runs before the length check, so it happens even when the exception is
		// thrown.
		passwd_obj.clearPlain();
		
		if(signatureLen < 0)
			throw new KSException(signatureLen);
		
		signatureCopy = new byte[signatureLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signatureLen);

		return signatureCopy;
	}

	public static byte[] koscomSign(KSCertificate cert, byte[] message, String passwd)
			throws KSException
	{
		byte[] signature = new byte[message.length + 4096];

		// Signs through koscomCMSSign with a String password, ending at native b.
		int signatureLen = koscomCMSSign(signature, message, cert.getCertPath(), passwd);

		if(signatureLen < 0)
			throw new KSException(signatureLen);

		byte[] signatureCopy = new byte[signatureLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signatureLen);

		return signatureCopy;
	}
	
	/**
	 * KoScom CMS 서명 (TransKey 지원)
	 * 
	 * @throws KSException 
	 */
	public static byte[] koscomSign_T(KSCertificate cert, String message, byte[] encData, byte[] encKey)
			throws KSException
	{
		// Encoding once means the same bytes size the buffer and are signed: 10 ASCII characters
		// give 10 bytes and a 4106-byte buffer.
		byte[] messageBytes = message.getBytes();
		byte[] signature = new byte[messageBytes.length + 4096];
		
		byte[] plainPasswd = null;
		try
		{
			plainPasswd = KSUtil.getPasswdFromTranskeyEncData(encData, encKey);
		}
		catch (KSException e)
		{
			throw e;
		}
		
		int signatureLen = koscomCMSSign(signature, messageBytes, cert.getCertPath(), plainPasswd);
		
		// The plaintext is cleared before any exception is thrown.
		KSUtil.removeBytes(plainPasswd);
		
		if(signatureLen < 0)
			throw new KSException(signatureLen);
		
		byte[] signatureCopy = new byte[signatureLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signatureLen);

		return signatureCopy;
	}

	/**
	 * KoScom CMS 서명 (TransKey 지원)
	 * 
	 * @throws KSException 
	 */
	public static byte[] koscomSign_T(KSCertificate cert, byte[] message, byte[] encData, byte[] encKey)
			throws KSException
	{
		byte[] signature = new byte[message.length + 4096];

		byte[] plainPasswd = null;
		try
		{
			plainPasswd = KSUtil.getPasswdFromTranskeyEncData(encData, encKey);
		}
		catch (KSException e)
		{
			throw e;
		}

		int signatureLen = koscomCMSSign(signature, message, cert.getCertPath(), plainPasswd);

		// The plaintext is wiped before the length check, so it is cleared on both outcomes.
		KSUtil.removeBytes(plainPasswd);

		if(signatureLen < 0)
			throw new KSException(signatureLen);

		byte[] signatureCopy = new byte[signatureLen];
		System.arraycopy(signature, 0, signatureCopy, 0, signatureLen);

		return signatureCopy;
	}

	/**
	 * 전자서명 VID 생성 메서드 (TransKey 지원)
	 * 
	 * @throws KSException 
	 */
	public static byte[] xwVid_T(KSCertificate cert, byte[] encData, byte[] encKey, String idn, byte[] vid_rand)
		throws KSException
	{
		if(cert == null) throw new KSException(-3602); // Bad parameter
		// Both encoded password parts are required before any decoding is attempted.
		if(encData == null || encKey == null) throw new KSException(-3602);
		
		byte[] plainPasswd = null;
		try
		{
			plainPasswd = KSUtil.getPasswdFromTranskeyEncData(encData, encKey);
		}
		catch (KSException e)
		{
			// A decoding failure returns null here instead of throwing, unlike the byte-array _T
			// signers.
			return null;
		}
		
		// The random value obtained from the certificate with the decoded password is the middle
		// input of the concatenation.
		byte[] certRand = KSCertificateManager.getRandom(cert, plainPasswd);
		
		// A fixed 10000-byte scratch buffer is used; the native length decides how much is copied
		// out.
		byte[] dataBytes = new byte[10000];

		int dataLen = 0;
		
		// A null or empty idn selects the form without IDN; otherwise idn is encoded twice with
		// the default charset, once for the bytes and once for the length.
		if (idn == null || idn.equals("")) {
			dataLen = envIDNandRandomWhitoutIDN(
					dataBytes,
					certRand, certRand.length,
					vid_rand, vid_rand.length);
		} else {
			dataLen = envIDNandRandom(dataBytes,
					idn.getBytes(), idn.getBytes().length,
					certRand, certRand.length,
					vid_rand, vid_rand.length);
		}

		// The error code is passed as a string, so -5 becomes the message "-5", unlike the
		// int-code constructor used elsewhere in this class.
		if(dataLen < 0)
			throw new KSException(Integer.toString(dataLen));

		byte[] vidBytes = new byte[dataLen];
		System.arraycopy(dataBytes, 0, vidBytes, 0, dataLen);

		return vidBytes;
	}

	/**
	 * 전자서명 VID 생성 메서드
	 * 
	 * @throws KSException 
	 */
	public static byte[] xwVid(KSCertificate cert, String passwd, String idn, byte[] vid_rand)
		throws KSException
	{
		if(cert == null) throw new KSException(-3602); // Bad parameter
		// A null password string is rejected with the same code before any certificate access.
		if(passwd == null) throw new KSException(-3602);
		
		// Here getRandom receives the password as a String rather than decoded bytes.
		byte[] certRand = KSCertificateManager.getRandom(cert, passwd);
		
		byte[] dataBytes = new byte[10000];

		int dataLen = 0;
		
		// Same choice as xwVid_T: null or empty idn selects the form without IDN.
		if (idn == null || idn.equals("")) {
			dataLen = envIDNandRandomWhitoutIDN(
					dataBytes,
					certRand, certRand.length,
					vid_rand, vid_rand.length);
		} else {
			dataLen = envIDNandRandom(dataBytes,
					idn.getBytes(), idn.getBytes().length,
					certRand, certRand.length,
					vid_rand, vid_rand.length);
		}

		// Negative native lengths are thrown with the code as a string message.
		if(dataLen < 0)
			throw new KSException(Integer.toString(dataLen));

		// Only the first dataLen bytes of the scratch buffer are returned.
		byte[] vidBytes = new byte[dataLen];
		System.arraycopy(dataBytes, 0, vidBytes, 0, dataLen);

		return vidBytes;
	}
}
