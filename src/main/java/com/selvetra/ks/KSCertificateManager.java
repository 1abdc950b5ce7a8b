/*
 * Stores certificate and private-key files on device storage and runs the password, read, delete
 * and revocation-check operations on them. The save methods parse a certificate with KSX509Util to
 * get its CA name and subject DN, then build a per-user directory under an NPKI or GPKI tree,
 * either on external storage (STORAGE_ROOT) or in the app data directory. They check that
 * directory with isInsideDir before writing any file. The password and read methods turn a
 * KSCertificate or a path into cert and key file paths and hand the key file to KSPkcs8Util. The
 * _T variants first decode an encrypted password through KSUtil and wipe the bytes afterwards,
 * while the SecureData variants take the plaintext from SecureData and clear it after use. The
 * static InnerNativeLibraryPath is set by libInitialize just before KSNative.getInstance runs.
 */
package com.selvetra.ks;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.signkorea.securedata.SecureData;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Every member is static, and InnerNativeLibraryPath is the only mutable state; STORAGE_ROOT comes
 * from CertificateStorageConstants.
 */
public class KSCertificateManager implements CertificateStorageConstants
{
	/**
	 * Each libInitialize overload writes this before calling KSNative.getInstance. The no-argument
	 * form sets it to null, and the Context form sets it even when the library file is missing.
	 * The directory form sets it only once the file exists.
	 */
	public static String InnerNativeLibraryPath = null;

	/**
	 * This recursively deletes the files under path, or path itself if it is a file. It returns true
	 * only when every delete succeeded.
	 */
	public static boolean DeleteCerts(String path)
	{
		// Starts false, so a path that does not exist returns false.
		boolean deleted = false;
		File file = new File(path);
		if(file.exists())
			if(!file.isDirectory())
				deleted = file.delete();
			else
			{
				String names[] = file.list(new AllEntriesFilter());
				// An empty directory leaves this true; only the entries inside are deleted, not
				// the directory itself.
				deleted = true;
				// The bitwise & makes every child get a delete attempt even after an earlier one
				// fails, while any single failure still turns the result false.
				for(int i = 0; i < names.length; i++)
					deleted = DeleteCerts(new File(file, names[i]).getPath()) & deleted;

			}
		return deleted;
	}

	/**
	 * One key-exchange round: send keyInit's bytes with type byte 1, then feed the reply to
	 * keyFinal. A negative return means failure to crlVerify, which may call this twice on one
	 * session.
	 */
	private static int performKeyExchange(CrlExchangeSession session, KSClient client)
		throws Exception
	{
		byte keyInitBytes[] = client.keyInit();
		session.send(keyInitBytes, (byte)1);
		return client.keyFinal(session.receive());
	}

	/**
	 * Returns the lowercase hex MD5 of text's default-charset bytes, 32 characters long, or null
	 * when MD5 is unavailable.
	 */
	private static String md5Hex(String text)
	{
		String hex = null;
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(text.getBytes());
			byte digest[] = md5.digest();
			StringBuffer hexBuffer = new StringBuffer();
			// Adding 256 makes every byte format as three hex digits, and substring(1) drops the
			// leading 1. For example, byte 0x0a gives 266, which formats as "10a" and becomes
			// "0a", so leading zeros are kept.
			for(int i = 0; i < digest.length; i++)
				hexBuffer.append(Integer.toString((digest[i] & 0xff) + 256, 16).substring(1));

			hex = hexBuffer.toString();
		}
		catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return hex;
	}

	/**
	 * For CA "X" and DN "cn=a" this gives "X/USER/cn=a". Both parts are used unchanged as path
	 * segments, so callers check the result with isInsideDir.
	 */
	private static String buildUserDir(String caName, String subjectDn)
	{
		return caName + "/USER/" + subjectDn;
	}

	/**
	 * Canonical paths resolve ".." and symlinks before comparing. A separator is appended to both
	 * sides, so base "/a/b" does not accept "/a/bc", and a path equal to the base counts as
	 * inside. For example, base "/d/x" with path "/d/x/../y" resolves to "/d/y/", which does not
	 * start with "/d/x/", so the result is false. Any IOException also gives false.
	 */
	private static boolean isInsideDir(String base, String path)
	{
		try
		{
			String canonicalBase = new File(base).getCanonicalPath();
			String canonicalPath = new File(path).getCanonicalPath();
			if(!canonicalBase.endsWith(File.separator))
				canonicalBase = canonicalBase + File.separator;
			return (canonicalPath + File.separator).startsWith(canonicalBase);
		}
		catch(IOException e)
		{
			return false;
		}
	}

	/**
	 * The six named CA branches build the same string as the final fallback. Only the four
	 * government names differ: they map to one fixed GPKI class2 directory that ignores subjectDn.
	 */
	private static String getExternalNpkiUserDir(String caName, String subjectDn, Context context)
	{
		String path = null;
		if(caName.equals("yessign"))
			path = STORAGE_ROOT + "/NPKI/yessign/USER/" + subjectDn;
		else if(caName.equals("SignKorea"))
			path = STORAGE_ROOT + "/NPKI/SignKorea/USER/" + subjectDn;
		else if(caName.equals("KICA"))
			path = STORAGE_ROOT + "/NPKI/KICA/USER/" + subjectDn;
		else if(caName.equals("CrossCert"))
			path = STORAGE_ROOT + "/NPKI/CrossCert/USER/" + subjectDn;
		else if(caName.equals("TradeSign"))
			path = STORAGE_ROOT + "/NPKI/TradeSign/USER/" + subjectDn;
		else if(caName.equals("NCASign"))
			path = STORAGE_ROOT + "/NPKI/NCASign/USER/" + subjectDn;
		else
		if(caName.equals("Government of Korea") || "Republic of Korea".equals(caName) || "Public of Korea".equals(caName) || "Private of Korea".equals(caName) )
			path = STORAGE_ROOT + "/GPKI/Certificate/class2";
		else
			path = STORAGE_ROOT + "/NPKI/" + caName + "/USER/" + subjectDn;
		// Rejects a CA name or DN that resolves outside STORAGE_ROOT, by throwing before any
		// directory is created.
		if(!isInsideDir(STORAGE_ROOT, path))
			throw new IllegalArgumentException("invalid certificate path");
		File file = new File(path);
		// Creates the directory tree so callers can write files into it directly.
		file.mkdirs();
		return path;
	}

	/**
	 * Mirrors getExternalNpkiUserDir, but rooted at the app's data directory, and it is checked
	 * against that directory instead.
	 */
	private static String getInternalNpkiUserDir(String caName, String subjectDn, Context context)
	{
		String path = null;
		if(caName.equals("yessign"))
			path = context.getApplicationInfo().dataDir + "/NPKI/yessign/USER/" + subjectDn;
		else if(caName.equals("SignKorea"))
			path = context.getApplicationInfo().dataDir + "/NPKI/SignKorea/USER/" + subjectDn;
		else if(caName.equals("KICA"))
			path = context.getApplicationInfo().dataDir + "/NPKI/KICA/USER/" + subjectDn;
		else if(caName.equals("CrossCert"))
			path = context.getApplicationInfo().dataDir + "/NPKI/CrossCert/USER/" + subjectDn;
		else if(caName.equals("TradeSign"))
			path = context.getApplicationInfo().dataDir + "/NPKI/TradeSign/USER/" + subjectDn;
		else if(caName.equals("NCASign"))
			path = context.getApplicationInfo().dataDir + "/NPKI/NCASign/USER/" + subjectDn;
		else
		if(caName.equals("Government of Korea") || "Republic of Korea".equals(caName) || "Public of Korea".equals(caName) || "Private of Korea".equals(caName) )
			path = context.getApplicationInfo().dataDir + "/GPKI/Certificate/class2";
		else
			path = context.getApplicationInfo().dataDir + "/NPKI/" + caName + "/USER/" + subjectDn;
		if(!isInsideDir(context.getApplicationInfo().dataDir, path))
			throw new IllegalArgumentException("invalid certificate path");
		File file = new File(path);
		file.mkdirs();
		return path;
	}

	/**
	 * The return code comes straight from KSPkcs8Util.changeBytePwd on the certificate's key file.
	 */
	public static int changeBytePwd(KSCertificate cert, byte oldPassword[], byte newPassword[])
	{
		String keyPath = cert.getKeyPath();
		return new KSPkcs8Util().changeBytePwd(keyPath, oldPassword, newPassword);
	}

	/**
	 * Returns -3501 if either password fails to decode, and -1001 if the new password fails
	 * isValidPassword. If that check throws, it returns the exception's errorCode. Otherwise it
	 * returns the change result. Once both passwords have decoded, every path wipes both byte
	 * arrays before returning.
	 */
	public static int changeBytePwdWithComplexity_T(KSCertificate cert, byte oldEncData[], byte oldEncKey[], byte newEncData[], byte newEncKey[])
	{
		byte oldPassword[] = null;
		byte newPassword[] = null;
		int result = -3501;
		try
		{
			oldPassword = KSUtil.getPasswdFromTranskeyEncData(oldEncData, oldEncKey);
			newPassword = KSUtil.getPasswdFromTranskeyEncData(newEncData, newEncKey);
		}
		catch(KSException e)
		{
			return result;
		}
		try
		{
			if(!KSUtil.isValidPassword(newPassword))
			{
				KSUtil.removeBytes(oldPassword);
				oldPassword = null;
				KSUtil.removeBytes(newPassword);
				return -1001;
			}
		}
		catch(KSException e)
		{
			KSUtil.removeBytes(oldPassword);
			KSUtil.removeBytes(newPassword);
			return e.errorCode;
		}
		String keyPath = cert.getKeyPath();
		result = new KSPkcs8Util().changeBytePwd(keyPath, oldPassword, newPassword);
		KSUtil.removeBytes(oldPassword);
		KSUtil.removeBytes(newPassword);
		return result;
	}

	/**
	 * Same decode, change and wipe sequence as changeBytePwdWithComplexity_T, without the
	 * new-password validity check.
	 */
	public static int changeBytePwd_T(KSCertificate cert, byte oldEncData[], byte oldEncKey[], byte newEncData[], byte newEncKey[])
	{
		byte oldPassword[] = null;
		byte newPassword[] = null;
		int result = -3501;
		try
		{
			oldPassword = KSUtil.getPasswdFromTranskeyEncData(oldEncData, oldEncKey);
			newPassword = KSUtil.getPasswdFromTranskeyEncData(newEncData, newEncKey);
		}
		catch(KSException e)
		{
			return result;
		}
		String keyPath = cert.getKeyPath();
		result = new KSPkcs8Util().changeBytePwd(keyPath, oldPassword, newPassword);
		KSUtil.removeBytes(oldPassword);
		KSUtil.removeBytes(newPassword);
		return result;
	}

	/**
	 * Returns -2 or -4 when the old or new SecureData holds no data, and -1 or -3 when its
	 * plaintext comes back null. Otherwise it returns the change result; both plaintexts are
	 * cleared only on that last path.
	 */
	public static int changePwd(KSCertificate cert, SecureData oldPassword, SecureData newPassword)
	{
		int result;
		if(oldPassword.hasSecureData())
		{
			byte oldPlain[] = oldPassword.getData();
			if(oldPlain == null)
				result = -1;
			else
			if(newPassword.hasSecureData())
			{
				byte newPlain[] = newPassword.getData();
				if(newPlain == null)
				{
					result = -3;
				} else
				{
					String keyPath = cert.getKeyPath();
					result = new KSPkcs8Util().changeBytePwd(keyPath, oldPlain, newPlain);
					oldPassword.clearPlain();
					newPassword.clearPlain();
				}
			} else
			{
				result = -4;
			}
		} else
		{
			result = -2;
		}
		return result;
	}

	/**
	 * Converts both strings with the platform default charset, so the key must have been encrypted
	 * with matching bytes.
	 */
	public static int changePwd(KSCertificate cert, String oldPassword, String newPassword)
	{
		return changeBytePwd(cert, oldPassword.getBytes(), newPassword.getBytes());
	}

	/**
	 * KSUtil.makeKeyFilePath derives the key file from path, so this form works without a
	 * KSCertificate.
	 */
	public static int changePwd(String path, String oldPassword, String newPassword)
	{
		String keyPath = KSUtil.makeKeyFilePath(path);
		return new KSPkcs8Util().changePwd(keyPath, oldPassword, newPassword);
	}

	public static boolean checkBytePwd(KSCertificate cert, byte password[])
	{
		String keyPath = cert.getKeyPath();
		return new KSPkcs8Util().checkBytePwd(keyPath, password);
	}

	/**
	 * Returns false when decoding throws or yields null; after a check the decoded bytes are
	 * wiped.
	 */
	public static boolean checkBytePwd_T(KSCertificate cert, byte encData[], byte encKey[])
	{
		byte password[] = null;
		try
		{
			password = KSUtil.getPasswdFromTranskeyEncData(encData, encKey);
			if(password == null)
				return false;
		}
		catch(KSException e)
		{
			return false;
		}
		String keyPath = cert.getKeyPath();
		boolean matches = new KSPkcs8Util().checkBytePwd(keyPath, password);
		KSUtil.removeBytes(password);
		return matches;
	}

	/**
	 * Returns false when there is no secure data or the plaintext is null. Otherwise it returns
	 * the check result and clears the plaintext.
	 */
	public static boolean checkPwd(KSCertificate cert, SecureData password)
	{
		boolean matches = false;
		if(password.hasSecureData())
		{
			byte plain[] = password.getData();
			if(plain == null)
				return false;
			String keyPath = cert.getKeyPath();
			matches = new KSPkcs8Util().checkBytePwd(keyPath, plain);
			password.clearPlain();
		} else
		{
			return false;
		}
		return matches;
	}

	public static boolean checkPwd(KSCertificate cert, String password)
	{
		String keyPath = cert.getKeyPath();
		return new KSPkcs8Util().checkPwd(keyPath, password);
	}

	/**
	 * The key file path is derived from path through KSUtil.makeKeyFilePath rather than read from
	 * a KSCertificate.
	 */
	public static boolean checkPwd(String path, String password)
	{
		String keyPath = KSUtil.makeKeyFilePath(path);
		return new KSPkcs8Util().checkPwd(keyPath, password);
	}

	public static String crlVerify(KSCertificate cert, String host, int port)
	{
		return crlVerify(cert.getCertPath(), host, port);
	}

	/**
	 * Returns a display message, never a code. Each stage's failures are caught and turned into
	 * that stage's message, so the caller only ever sees text.
	 */
	public static String crlVerify(String path, String host, int port)
	{
		String message;
		byte certBytes[];
		byte packet[];
		KSClient client = new KSClient();
		String certPath = KSUtil.makeCertFilePath(path);
		// The message is reset before each stage. That way every early return and catch
		// hands back the message for the stage that failed: loading the file, connecting, key
		// exchange, sending, then receiving.
		message = "\uC778\uC99D\uC11C\uB97C \uB85C\uB4DC\uD560 \uC218 \uC5C6\uC2B5\uB2C8\uB2E4.";
		try
		{
			certBytes = KSUtil.readFile(certPath);
		}
		catch(IOException e)
		{
			return message;
		}
		message = "CRL \uAC80\uC99D \uC11C\uBC84\uC640 \uC5F0\uACB0\uD560 \uC218 \uC5C6\uC2B5\uB2C8\uB2E4.";
		CrlExchangeSession session;
		try
		{
			session = new CrlExchangeSession(host, port);
		}
		catch(CrlSessionException e)
		{
			return message;
		}
		message = "CRL \uAC80\uC99D \uC11C\uBC84\uC640 \uD0A4\uAD50\uD658\uC744 \uC2E4\uD328\uD558\uC600\uC2B5\uB2C8\uB2E4.";
		try
		{
			// A first result of -100 gets one more exchange on the same session. Any other
			// negative result, or a second failure, returns the key-exchange message with the code
			// appended in brackets.
			int result = performKeyExchange(session, client);
			if(result < 0)
			{
				if(result != -100)
					return "CRL \uAC80\uC99D \uC11C\uBC84\uC640 \uD0A4\uAD50\uD658\uC744 \uC2E4\uD328\uD558\uC600\uC2B5\uB2C8\uB2E4.[" + result + "]";
				result = performKeyExchange(session, client);
				if(result < 0)
					return "CRL \uAC80\uC99D \uC11C\uBC84\uC640 \uD0A4\uAD50\uD658\uC744 \uC2E4\uD328\uD558\uC600\uC2B5\uB2C8\uB2E4.[" + result + "]";
			}
			message = "CRL \uAC80\uC99D \uC11C\uBC84\uB85C \uBA54\uC2DC\uC9C0\uB97C \uC804\uC1A1\uD560 \uC218 \uC5C6\uC2B5\uB2C8\uB2E4.";
			// the certificate is sent prefixed with its length as two big-endian bytes
			int length = certBytes.length;
			byte lengthPrefixed[] = new byte[2 + length];
			// For a 300-byte certificate (0x012C), the prefix bytes are 0x01 and 0x2C.
			lengthPrefixed[0] = (byte)(0xff & length >>> 8);
			lengthPrefixed[1] = (byte)(0xff & length);
			System.arraycopy(certBytes, 0, lengthPrefixed, 2, length);
			// Encrypts with the session key set up by keyFinal and sends with type byte -16, which
			// sets the request apart from the key-init message sent with type 1.
			packet = client.encrypt(lengthPrefixed);
			session.send(packet, (byte)-16);
		}
		catch(Exception e)
		{
			return message;
		}
		try
		{
			packet = session.receive();
			// No reply means revoked. A reply counts as valid only when it decrypts under this
			// session's key; one that does not throws and gives the receive message.
			if(packet == null)
				message = "\uD574\uB2F9 \uC778\uC99D\uC11C\uB294 \uC720\uD6A8\uD558\uC9C0 \uC54A\uC740 \uC778\uC99D\uC11C\uC785\uB2C8\uB2E4.";
			else
			{
				client.decrypt(packet);
				message = "\uD574\uB2F9 \uC778\uC99D\uC11C\uB294 \uC720\uD6A8\uD55C \uC778\uC99D\uC11C\uC785\uB2C8\uB2E4.";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			message = "CRL \uAC80\uC99D \uC11C\uBC84\uB85C\uBD80\uD130 \uBA54\uC2DC\uC9C0\uB97C \uC218\uC2E0\uD560 \uC218 \uC5C6\uC2B5\uB2C8\uB2E4.";
		}
		return message;
	}

	/**
	 * For GPKI paths it deletes the cert and then the key file, returning -3007 or -3008 on the
	 * first failure. Other paths fall back to deleteCert(String) when either file path is a
	 * directory. Otherwise it empties the certificate directory and removes it, returning -3008 if
	 * a nested subdirectory keeps it non-empty.
	 */
	public static int deleteCert(KSCertificate cert)
	{
		int result = 0;
		boolean deleted;
		String path = cert.getPath();
		if(path.contains("GPKI"))
		{
			String certPath = KSUtil.makeCertFilePath(cert.getCertPath());
			String keyPath = KSUtil.makeKeyFilePath(cert.getKeyPath());
			deleted = new File(certPath).delete();
			if(!deleted)
				return -3007;
			deleted = new File(keyPath).delete();
			if(!deleted)
				return -3008;
		} else
		{
			File certFile = new File(cert.getCertPath());
			File keyFile = new File(cert.getKeyPath());
			File dir = new File(cert.getDirPath());
			if(certFile.isDirectory() || keyFile.isDirectory())
				return deleteCert(path);
			// deleteFolder removes only files, so this must succeed before dir.delete can remove
			// the now-empty directory.
			deleted = deleteFolder(dir);
			if(deleted)
			{
				deleted = dir.delete();
				if(deleted)
					result = 0;
				else
					return -3008;
			} else
			{
				return -3008;
			}
		}
		return result;
	}

	/**
	 * Starts at -3007, so a null or empty path, or a failed cert delete, returns that. A failed
	 * key delete overrides it with -3008. Failures deleting the km files or the directory are not
	 * reported.
	 */
	public static int deleteCert(String path)
	{
		int result = -3007;
		if(path != null && !path.equals(""))
		{
			String dirPath = path;
			File file;
			// Strips the file name to get the directory; for example,
			// "/r/NPKI/C/USER/dn/signCert.der" gives "/r/NPKI/C/USER/dn".
			if(dirPath.contains("/signCert.der"))
				dirPath = dirPath.replace("/signCert.der", "");
			else
			if(dirPath.contains("/signPri.key"))
				dirPath = dirPath.replace("/signPri.key", "");
			String certPath = KSUtil.makeCertFilePath(path);
			String keyPath = KSUtil.makeKeyFilePath(path);
			boolean deleted = new File(certPath).delete();
			if(deleted)
				result = 0;
			deleted = new File(keyPath).delete();
			if(!deleted)
				result = -3008;
			file = new File(dirPath + "/kmCert.der");
			if(file.exists())
				file.delete();
			file = new File(dirPath + "/kmPri.key");
			if(file.exists())
				file.delete();
			// GPKI certificates share the class2 directory, so only non-GPKI directories are
			// removed, and only if the earlier deletes left them empty.
			if(!path.contains("GPKI"))
			{
				file = new File(dirPath);
				if(file.exists())
					file.delete();
			}
		}
		return result;
	}

	/**
	 * Entries that are not regular files, such as directories or missing paths, are skipped, and
	 * individual delete failures are ignored. It returns false only when iteration throws, for
	 * example on a non-String element.
	 */
	public static boolean deleteFiles(List paths)
	{
		boolean finished;
		try
		{
			for(Iterator iterator = paths.iterator(); iterator.hasNext();)
			{
				File file = new File((String)iterator.next());
				if(file.isFile())
					file.delete();
			}

			finished = true;
		}
		catch(Exception e)
		{
			return false;
		}
		return finished;
	}

	/**
	 * Only the files under dir are removed. The directories, including dir, remain for the
	 * caller to delete.
	 */
	public static boolean deleteFolder(File dir)
	{
		LinkedList paths = new LinkedList();
		// searchFolder collects both files and directories; deleteFiles then skips the
		// directories.
		searchFolder(dir, paths);
		return deleteFiles(paths);
	}

	/**
	 * Picks the app data directory when external storage is not "mounted" and STORAGE_ROOT when it
	 * is. The six named CA branches produce the same path as the fallback.
	 */
	public static String getCaCertPath(String caName, Context context)
	{
		String path = null;
		if(!Environment.getExternalStorageState().equals("mounted"))
		{
			if(caName.equals("yessign"))
				path = context.getApplicationInfo().dataDir + "/NPKI/yessign";
			else if(caName.equals("SignKorea"))
				path = context.getApplicationInfo().dataDir + "/NPKI/SignKorea";
			else if(caName.equals("KICA"))
				path = context.getApplicationInfo().dataDir + "/NPKI/KICA";
			else if(caName.equals("CrossCert"))
				path = context.getApplicationInfo().dataDir + "/NPKI/CrossCert";
			else if(caName.equals("TradeSign"))
				path = context.getApplicationInfo().dataDir + "/NPKI/TradeSign";
			else if(caName.equals("NCASign"))
				path = context.getApplicationInfo().dataDir + "/NPKI/NCASign";
			else
				path = context.getApplicationInfo().dataDir + "/NPKI/" + caName;
		} else
		if(Environment.getExternalStorageState().equals("mounted"))
				if(caName.equals("yessign"))
					path = STORAGE_ROOT + "/NPKI/yessign";
				else if(caName.equals("SignKorea"))
					path = STORAGE_ROOT + "/NPKI/SignKorea";
				else if(caName.equals("KICA"))
					path = STORAGE_ROOT + "/NPKI/KICA";
				else if(caName.equals("CrossCert"))
					path = STORAGE_ROOT + "/NPKI/CrossCert";
				else if(caName.equals("TradeSign"))
					path = STORAGE_ROOT + "/NPKI/TradeSign";
				else if(caName.equals("NCASign"))
					path = STORAGE_ROOT + "/NPKI/NCASign";
				else
					path = STORAGE_ROOT + "/NPKI/" + caName;
		return path;
	}

	/**
	 * Reads the KSCertificate's cert path as is, while the String overload passes its path through
	 * makeCertFilePath. Both return null when reading fails.
	 */
	public static byte[] getCert(KSCertificate cert)
	{
		String certPath = cert.getCertPath();
		byte certBytes[] = null;
		try
		{
			certBytes = KSUtil.readFile(certPath);
		}
		catch(IOException ioexception)
		{
			return certBytes;
		}
		return certBytes;
	}

	public static byte[] getCert(String path)
	{
		String certPath = KSUtil.makeCertFilePath(path);
		byte certBytes[] = null;
		try
		{
			certBytes = KSUtil.readFile(certPath);
		}
		catch(IOException ioexception)
		{
			return certBytes;
		}
		return certBytes;
	}

	/**
	 * Reads kmCert.der from the certificate's directory; the result is null when the file cannot
	 * be read.
	 */
	public static byte[] getKmCert(KSCertificate cert)
	{
		byte kmCert[] = null;
		String dirPath = cert.getDirPath();
		try
		{
			byte bytes[] = KSUtil.readFile(dirPath + "/kmCert.der");
			if(bytes != null)
				kmCert = bytes;
		}
		catch(IOException ioexception)
		{
			return kmCert;
		}
		return kmCert;
	}

	public static byte[] getKmCert(String dirPath)
	{
		byte kmCert[] = null;
		try
		{
			byte bytes[] = KSUtil.readFile(dirPath + "/kmCert.der");
			if(bytes != null)
				kmCert = bytes;
		}
		catch(IOException ioexception)
		{
			return kmCert;
		}
		return kmCert;
	}

	/**
	 * Reads kmPri.key beside the certificate; the result is null when the file cannot be read.
	 */
	public static byte[] getKmPri(KSCertificate cert)
	{
		String dirPath = cert.getDirPath();
		byte kmKey[] = null;
		try
		{
			kmKey = KSUtil.readFile(dirPath + "/kmPri.key");
		}
		catch(IOException ioexception)
		{
			return kmKey;
		}
		return kmKey;
	}

	public static byte[] getKmPri(String dirPath)
	{
		byte kmKey[] = null;
		try
		{
			kmKey = KSUtil.readFile(dirPath + "/kmPri.key");
		}
		catch(IOException ioexception)
		{
			return kmKey;
		}
		return kmKey;
	}

	/**
	 * Returns the raw key file bytes, or null on an IOException.
	 */
	public static byte[] getPri(KSCertificate cert)
	{
		String keyPath = cert.getKeyPath();
		byte key[] = null;
		try
		{
			key = KSUtil.readFile(keyPath);
		}
		catch(IOException ioexception)
		{
			return key;
		}
		return key;
	}

	public static byte[] getPri(String path)
	{
		String keyPath = KSUtil.makeKeyFilePath(path);
		byte key[] = null;
		try
		{
			key = KSUtil.readFile(keyPath);
		}
		catch(IOException ioexception)
		{
			return key;
		}
		return key;
	}

	/**
	 * With no secure data, a null password is passed on to KSPkcs8Util. With secure data but a
	 * null plaintext, it returns null without calling it. The plaintext is cleared after the call.
	 */
	public static byte[] getRandom(KSCertificate cert, SecureData password)
	{
		byte random[] = null;
		byte plain[];
		if(password.hasSecureData())
		{
			plain = password.getData();
			if(plain == null)
				return random;
		} else
		{
			plain = null;
		}
		String keyPath = cert.getKeyPath();
		random = new KSPkcs8Util().getRandom(keyPath, plain);
		password.clearPlain();
		return random;
	}

	public static byte[] getRandom(KSCertificate cert, String password)
	{
		String keyPath = cert.getKeyPath();
		return new KSPkcs8Util().getRandom(keyPath, password);
	}

	public static byte[] getRandom(KSCertificate cert, byte password[])
	{
		String keyPath = cert.getKeyPath();
		return new KSPkcs8Util().getRandom(keyPath, password);
	}

	public static byte[] getRandom(String path, String password)
	{
		String keyPath = KSUtil.makeKeyFilePath(path);
		return new KSPkcs8Util().getRandom(keyPath, password);
	}

	/**
	 * Returns null when the password cannot be decoded; otherwise the decoded bytes are wiped
	 * after the call.
	 */
	public static byte[] getRandom_T(KSCertificate cert, byte encData[], byte encKey[])
	{
		byte password[] = null;
		try
		{
			password = KSUtil.getPasswdFromTranskeyEncData(encData, encKey);
		}
		catch(KSException e)
		{
			return null;
		}
		String keyPath = cert.getKeyPath();
		byte random[] = new KSPkcs8Util().getRandom(keyPath, password);
		KSUtil.removeBytes(password);
		return random;
	}

	/**
	 * Always returns -3701 after clearing the library path.
	 */
	public static int libInitialize()
	{
		InnerNativeLibraryPath = null;

		KSNative.getInstance();
		return -3701;
	}

	/**
	 * Returns -3703 when the library file is absent, but the path has already been stored;
	 * otherwise it returns -3700.
	 */
	public static int libInitialize(Context context)
	{

		InnerNativeLibraryPath = context.getApplicationInfo().dataDir + "/lib/libKeySharp_Android_Core.so";
		if(!new File(InnerNativeLibraryPath).exists())
			return -3703;

		KSNative.getInstance();
		return -3700;
	}

	/**
	 * Returns -3703 without touching InnerNativeLibraryPath when the file is absent; otherwise it
	 * returns -3702.
	 */
	public static int libInitialize(String dir)
	{
		String libraryPath = dir + "/" + "libKeySharp_Android_Core.so";
		if(!new File(libraryPath).exists())
			return -3703;
		InnerNativeLibraryPath = libraryPath;

		KSNative.getInstance();
		return -3702;
	}

	/**
	 * Returns false for a null dir, a name that fails the containment check, or any exception,
	 * which is printed rather than thrown. GPKI certificates go to GPKI/Certificate/class2 as
	 * <id>_sig.cer and <id>_sig.key, and all others go to NPKI/<CA>/USER/<DN>/signCert.der and
	 * signPri.key.
	 */
	public static boolean saveCertAndKey(String dir, byte signCert[], byte signKey[], Context context)
		throws IOException
	{
		boolean saved = false;
		if(dir == null) return saved;
		try{
			File file = new File(dir);
			if(!file.exists())
				file.mkdirs();
			// The trailing slash lets the NPKI branch append "NPKI/" directly.
			if(!dir.endsWith("/"))
				dir = dir + "/";

			KSX509Util x509 = new KSX509Util(signCert);
			if(x509.isGpki())
			{
				String gpkiId = new String(x509.certInfo.getGpkiId());
				String gpkiDir = dir + "/GPKI/Certificate/class2/";
				// Rejects a GPKI id that would resolve outside the class2 directory, before any
				// file is written.
				if(!isInsideDir(gpkiDir, gpkiDir + gpkiId + "_sig.cer") || !isInsideDir(gpkiDir, gpkiDir + gpkiId + "_sig.key"))
					return saved;
				new File(dir + "/GPKI/Certificate/class2/").mkdirs();
				KSUtil.saveFileAppend(dir + "/GPKI/Certificate/class2/" + gpkiId + "_sig.cer", signCert, false);
				KSUtil.saveFileAppend(dir + "/GPKI/Certificate/class2/" + gpkiId + "_sig.key", signKey, false);
			} else
			{
				String caName = new String(x509.certInfo.getCaName());
				String subjectDn = x509.getSubjectDn();
				String npkiDir = dir + "NPKI/";
				// For example, DN "../../../x" makes "C/USER/../../../x", which resolves to dir/x,
				// outside NPKI/, so nothing is saved.
				if(!isInsideDir(npkiDir, npkiDir + buildUserDir(caName, subjectDn)))
					return saved;
				// prepareStorage runs on the root before the user directory is created and
				// written.
				KSCertificateLoader.prepareStorage(dir, context);
				dir = dir + "NPKI/" + buildUserDir(caName, subjectDn);
				new File(dir).mkdirs();
				KSUtil.saveFileAppend(dir + "/signCert.der", signCert, false);
				KSUtil.saveFileAppend(dir + "/signPri.key", signKey, false);
			}

			saved = true;
		}

		catch(Exception e) {
			e.printStackTrace();
		}
		return saved;
	}

	public static boolean saveCertAndKey(byte signCert[], byte signKey[], Context context)
		throws IOException
	{
		// The root is chosen from the current external storage state, so it follows whichever
		// storage is available now.
		String root = KSCertificateLoader.getAbsolutePath(Environment.getExternalStorageState(), "/", context);
		return saveCertAndKey(root, signCert, signKey, context);
	}

	public static boolean saveCertAndKey(byte signCert[], byte signKey[], byte kmCert[], byte kmKey[], Context context)
		throws IOException
	{
		// The && means the km pair is written only if the sign pair was saved.
		return saveCertAndKey(KSCertificateLoader.getDefaultStorageRoot(context), signCert, signKey, context) && savekmCertAndKey(KSCertificateLoader.getDefaultStorageRoot(context), kmCert, kmKey, context);
	}

	public static boolean saveCertAndKey_ISP(String certPem, String keyPem, Context context)
		throws IOException
	{
		return saveCertAndKey_ISP(certPem, keyPem, KSCertificateLoader.getDefaultStorageRoot(context) + "/VCard", context);
	}

	/**
	 * The file name comes from the MD5 of the subject DN. Its last 8 hex characters are taken and
	 * their byte pairs reversed; for example, "a1b2c3d4" becomes "d4c3b2a1". The PEM texts are
	 * written unchanged as <name>.cert and <name>.priv. It returns false if dir is not a directory
	 * or anything throws.
	 */
	public static boolean saveCertAndKey_ISP(String certPem, String keyPem, String dir, Context context)
		throws IOException
	{
		boolean saved;
		saved = false;
		try
		{
			KSX509Util x509 = new KSX509Util(KSPem.decode(certPem));
			String name = x509.getSubjectDn();
			name = md5Hex(name).substring(24);
			name = name.substring(6, 8) + name.substring(4, 6) + name.substring(2, 4) + name.substring(0, 2);
			File file = new File(dir);
			if(!file.exists())
				file.mkdirs();
			if(file.isDirectory())
			{
				KSUtil.saveFileAppend(dir + "/" + name + ".cert", certPem.getBytes(), false);
				KSUtil.saveFileAppend(dir + "/" + name + ".priv", keyPem.getBytes(), false);
				saved = true;
			}
		}

		catch(Exception e){

		}
		return saved;
	}

	/**
	 * Returns false if the km certificate will not parse. Otherwise storage follows the external
	 * state, and write failures are rethrown as a bare IOException. Directory building goes
	 * through the get*NpkiUserDir helpers, so the four government CA names land in the shared
	 * class2 directory.
	 */
	public static boolean saveCertAndKey_Km(byte kmCert[], byte kmKey[], Context context)
		throws IOException
	{
		KSX509Util x509 = null;
		try {
			x509 = new KSX509Util(kmCert);
		} catch (KSException e) {
			e.printStackTrace();
			return false;
		}

		String caName = new String(x509.certInfo.getCaName());
		String subjectDn = x509.getSubjectDn();
		if(!Environment.getExternalStorageState().equals("mounted")){
			try {
				KSCertificateLoader.prepareStorage(context.getApplicationInfo().dataDir, context);
				String dir = getInternalNpkiUserDir(caName, subjectDn, context);
				KSUtil.saveFileAppend(dir + "/kmCert.der", kmCert, false);
				KSUtil.saveFileAppend(dir + "/kmPri.key", kmKey, false);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException();
			}
		}else if(Environment.getExternalStorageState().equals("mounted")){
			try {
				KSCertificateLoader.prepareStorage(STORAGE_ROOT, context);
				String dir = getExternalNpkiUserDir(caName, subjectDn, context);
				KSUtil.saveFileAppend(dir + "/kmCert.der", kmCert, false);
				KSUtil.saveFileAppend(dir + "/kmPri.key", kmKey, false);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException();
			}
		}
		return true;
	}

	/**
	 * The CA and DN are taken from the sign certificate only, so all four files go into that
	 * certificate's directory.
	 */
	public static boolean saveCertAndKey_Sign_Km(byte signCert[], byte signKey[], byte kmCert[], byte kmKey[], Context context)
		throws IOException
	{
		KSX509Util x509 = null;
		try {
			x509 = new KSX509Util(signCert);
		} catch (KSException e) {
			e.printStackTrace();
			return false;
		}

		String caName = new String(x509.certInfo.getCaName());
		String subjectDn = x509.getSubjectDn();
		if(!Environment.getExternalStorageState().equals("mounted")){
			try {
				KSCertificateLoader.prepareStorage(context.getApplicationInfo().dataDir, context);
				String dir = getInternalNpkiUserDir(caName, subjectDn, context);
				KSUtil.saveFileAppend(dir + "/signCert.der", signCert, false);
				KSUtil.saveFileAppend(dir + "/signPri.key", signKey, false);
				KSUtil.saveFileAppend(dir + "/kmCert.der", kmCert, false);
				KSUtil.saveFileAppend(dir + "/kmPri.key", kmKey, false);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException();
			}
		}else if(Environment.getExternalStorageState().equals("mounted")){
			try {
				KSCertificateLoader.prepareStorage(STORAGE_ROOT, context);
				String dir = getExternalNpkiUserDir(caName, subjectDn, context);
				KSUtil.saveFileAppend(dir + "/signCert.der", signCert, false);
				KSUtil.saveFileAppend(dir + "/signPri.key", signKey, false);
				KSUtil.saveFileAppend(dir + "/kmCert.der", kmCert, false);
				KSUtil.saveFileAppend(dir + "/kmPri.key", kmKey, false);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException();
			}
		}
		return true;
	}

	public static boolean saveCertAndKeytoApp(String subDir, byte signCert[], byte signKey[], Context context)
		throws IOException
	{

		// getAbsolutePath with "app" gives the app storage root used by the toApp methods.
		String appPath = KSCertificateLoader.getAbsolutePath("app", context);
		Log.v("KSCertificateLoader", "tmpPath : " + appPath);
		String path;
		// This avoids a doubled slash and makes subDir a subdirectory of the app storage path, ending
		// in "/".
		if(appPath.endsWith("/"))
			path = appPath + subDir + "/";
		else
			path = appPath + "/" + subDir + "/";
		Log.v("KSCertificateLoader", "tmpPath : " + path);
		return saveCertAndKey(path, signCert, signKey, context);
	}

	public static boolean saveCertAndKeytoApp(byte signCert[], byte signKey[], Context context)
		throws IOException
	{
		String appPath = KSCertificateLoader.getAbsolutePath("app", context);
		return saveCertAndKey(appPath, signCert, signKey, context);
	}

	public static boolean saveCertAndKeytoApp(byte signCert[], byte signKey[], byte kmCert[], byte kmKey[], Context context)
		throws IOException
	{
		// The km pair is attempted only after the sign pair saved successfully.
		return saveCertAndKey(KSCertificateLoader.getAbsolutePath("app", context), signCert, signKey, context) && savekmCertAndKey(KSCertificateLoader.getAbsolutePath("app", context), kmCert, kmKey, context);
	}

	public static boolean saveCertAndKeytoSDCard(byte signCert[], byte signKey[], Context context)
		throws IOException
	{
		// Passing "mounted" selects the external storage root regardless of the current state.
		String sdCardPath = KSCertificateLoader.getAbsolutePath("mounted", context);
		return saveCertAndKey(sdCardPath, signCert, signKey, context);
	}

	public static boolean saveCertAndKeytoSDCard(byte signCert[], byte signKey[], byte kmCert[], byte kmKey[], Context context)
		throws IOException
	{
		return saveCertAndKey(KSCertificateLoader.getAbsolutePath("mounted", context), signCert, signKey, context) && savekmCertAndKey(KSCertificateLoader.getAbsolutePath("mounted", context), kmCert, kmKey, context);
	}

	/**
	 * Same NPKI path building and containment check as saveCertAndKey, but with no GPKI branch,
	 * writing kmCert.der and kmPri.key. It returns false for a null dir, a rejected path, or any
	 * exception.
	 */
	public static boolean savekmCertAndKey(String dir, byte kmCert[], byte kmKey[], Context context)
	{
		boolean saved;
		if(dir == null)
			return false;
		saved = true;

		try {
			if(!dir.endsWith("/"))
				dir = dir + "/";

			KSX509Util x509 = new KSX509Util(kmCert);
			String caName = new String(x509.certInfo.getCaName());
			String subjectDn = x509.getSubjectDn();
			String npkiDir = dir + "NPKI/";
			if(!isInsideDir(npkiDir, npkiDir + buildUserDir(caName, subjectDn)))
				return false;
			KSCertificateLoader.prepareStorage(dir, context);
			dir = dir + "NPKI/" + buildUserDir(caName, subjectDn);
			new File(dir).mkdirs();
			KSUtil.saveFileAppend(dir + "/kmCert.der", kmCert, false);
			KSUtil.saveFileAppend(dir + "/kmPri.key", kmKey, false);

		} catch (Exception e) {

			e.printStackTrace();
			saved = false;
		}
		return saved;
	}

	/**
	 * Walks depth-first and adds each entry after its own contents, so files come before their
	 * directory; dir itself is not added. Unreadable directories are listed but not entered, and a
	 * null listFiles result adds nothing. The same list is appended to and returned.
	 */
	public static List searchFolder(File dir, List paths) {

		File entries[] = dir.listFiles();
		if (entries != null){
			for(int i = 0; i < entries.length; i++)
			{
				if(entries[i].isDirectory() && entries[i].canRead())
					paths = searchFolder(entries[i], paths);
				paths.add(entries[i].getAbsolutePath());

			}
		}
		return paths;
	}

	public static int userByteVerify(KSCertificate cert, byte idn[], byte password[])
	{
		String certPath = cert.getCertPath();
		String keyPath = cert.getKeyPath();
		return new KSPkcs8Util().selfUserByteVerify(certPath, keyPath, idn, password);
	}

	/**
	 * Returns -3501 when the password cannot be decoded; otherwise it wipes the decoded bytes
	 * after verifying.
	 */
	public static int userByteVerify_T(KSCertificate cert, byte idn[], byte encData[], byte encKey[])
	{
		byte password[] = null;
		int result = -3501;
		try
		{
			password = KSUtil.getPasswdFromTranskeyEncData(encData, encKey);
		} catch (KSException e)
		{
			return result;
		}
		String certPath = cert.getCertPath();
		String keyPath = cert.getKeyPath();
		result = new KSPkcs8Util().selfUserByteVerify(certPath, keyPath, idn, password);
		KSUtil.removeBytes(password);
		return result;
	}

	public static int userVerify(KSCertificate cert, String idn, String password)
	{
		String certPath = cert.getCertPath();
		String keyPath = cert.getKeyPath();
		return new KSPkcs8Util().selfUserVerify(certPath, keyPath, idn, password);
	}

	/**
	 * Uses the same codes as changePwd: -2 when there is no secure data and -1 when the plaintext
	 * is null. The plaintext is cleared after verifying.
	 */
	public static int userVerify(KSCertificate cert, byte idn[], SecureData password)
	{
		byte plain[];
		if(!password.hasSecureData())
			return -2;
		else
		if((plain = password.getData()) == null)
			return -1;
		String certPath = cert.getCertPath();
		String keyPath = cert.getKeyPath();
		int result = new KSPkcs8Util().selfUserByteVerify(certPath, keyPath, idn, plain);
		password.clearPlain();
		return result;
	}

	public static int userVerify(String path, String idn, String password)
	{
		String certPath = KSUtil.makeCertFilePath(path);
		String keyPath = KSUtil.makeKeyFilePath(path);
		return new KSPkcs8Util().selfUserVerify(certPath, keyPath, idn, password);
	}

	/**
	 * Both arrays must be non-null, since their lengths are passed to the native chain check along
	 * with the bytes.
	 */
	public static int verifyChainCert(byte certBytes[], byte caCertBytes[])
	{
		return KSNative.getInstance().KSVerifyChain(certBytes, certBytes.length, caCertBytes, caCertBytes.length);
	}
}
