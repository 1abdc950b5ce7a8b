// Stand-in for the KeySharp native library (libKeySharp_Android_Core.so and its JNI class KSNative),
// which no registry serves. It signs for real with BouncyCastle, reading the certificate and the
// password-encrypted key files the way KSPkcs8Util does: CMS SignedData for the CMS and koscom signs,
// a plain signature for the brief signs. Int results are the length written into out, or a negative
// code: -3002 bad certificate, -3003 file not readable, -3005 wrong password or bad key,
// -3009 output buffer too small or signing failure, -3010 chain not valid, -3602 bad parameter.
package com.selvetra.ks;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;

public class KSNative {

    private static KSNative instance;

    public static synchronized KSNative getInstance() {
        if (instance == null) {
            instance = new KSNative();
        }
        return instance;
    }

    // ---- key and certificate ----

    /** Signature algorithm name of the certificate, the algorithm GpkiBriefSign signs with. */
    public String a(byte[] certDer) throws KSException {
        try {
            return new DefaultAlgorithmNameFinder().getAlgorithmName(new X509CertificateHolder(certDer).getSignatureAlgorithm());
        } catch (IOException | RuntimeException e) {
            throw new KSException(-3002);
        }
    }

    /** Decrypts the password-encrypted key file content into a plain PKCS#8 key. */
    public byte[] a(byte[] keyDer, byte[] pw) throws KSException {
        try {
            return KSPkcs8Util.decrypt(keyDer, pw).getEncoded();
        } catch (IOException e) {
            throw new KSException(-3005);
        }
    }

    public int KSVerifyChain(byte[] cert, int certLen, byte[] caCert, int caCertLen) {
        try {
            X509CertificateHolder holder = new X509CertificateHolder(Arrays.copyOf(cert, certLen));
            X509CertificateHolder ca = new X509CertificateHolder(Arrays.copyOf(caCert, caCertLen));
            boolean valid = holder.getIssuer().equals(ca.getSubject())
                    && holder.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(KSPkcs8Util.BC).build(ca));
            return valid ? 0 : -3010;
        } catch (Exception e) {
            return -3002;
        }
    }

    // ---- CMS SignedData ----

    /** CMS sign with the certificate path and the key password. */
    public int c(byte[] out, byte[] in, String certPath, byte[] pw) {
        return signWithFiles(out, in, certPath, pw, true, false);
    }

    /** CMS sign with the certificate and a plain PKCS#8 key. */
    public int c(byte[] out, byte[] in, byte[] cert, byte[] key) {
        return signWithKey(out, in, cert, key, true, false);
    }

    /** Koscom CMS sign with the certificate path and the key password. */
    public int b(byte[] out, byte[] in, String certPath, byte[] pw) {
        return signWithFiles(out, in, certPath, pw, true, false);
    }

    public int b(byte[] out, byte[] in, byte[] cert, byte[] key) {
        return signWithKey(out, in, cert, key, true, false);
    }

    /** CMS sign with a signing time attribute; priKey, when given, is the encrypted key used instead of the key file. */
    public int a(byte[] out, byte[] in, String certPath, byte[] pw, byte[] priKey) {
        if (priKey == null) {
            return signWithFiles(out, in, certPath, pw, true, true);
        }
        try {
            return signWithEncryptedKey(out, in, KSUtil.readFile(KSUtil.makeCertFilePath(certPath)), priKey, pw, true);
        } catch (IOException e) {
            return -3003;
        }
    }

    /** CMS sign with a signing time attribute, with the certificate and the encrypted key. */
    public int a(byte[] out, byte[] in, byte[] cert, byte[] pw, byte[] key) {
        return signWithEncryptedKey(out, in, cert, key, pw, true);
    }

    /**
     * CMS sign of a file's content. The key is encrypted when pw is given, plain PKCS#8 otherwise;
     * signedPath, when given, names a file that receives the signed data as well.
     */
    public int a(byte[] out, byte[] file, byte[] cert, byte[] key, byte[] pw, byte[] signedPath) {
        int len = pw == null ? signWithKey(out, file, cert, key, true, true) : signWithEncryptedKey(out, file, cert, key, pw, true);
        if (len >= 0 && signedPath != null && signedPath.length > 0) {
            try {
                KSUtil.saveFileAppend(new String(signedPath, StandardCharsets.UTF_8), Arrays.copyOf(out, len), false);
            } catch (IOException e) {
                return -3003;
            }
        }
        return len;
    }

    public int a(byte[] out, String filePath, byte[] cert, byte[] key, byte[] pw, byte[] signedPath) {
        try {
            return a(out, Files.readAllBytes(Paths.get(filePath)), cert, key, pw, signedPath);
        } catch (IOException e) {
            return -3003;
        }
    }

    /** GPKI brief CMS sign with a plain key, using the algorithm a(byte[]) gave. */
    public int GpkiBriefSign(byte[] out, byte[] msg, int msgLen, byte[] cert, int certLen, byte[] key, int keyLen, String alg) {
        try {
            PrivateKey privateKey = toPrivateKey(PrivateKeyInfo.getInstance(Arrays.copyOf(key, keyLen)));
            return copy(cms(Arrays.copyOf(msg, msgLen), Arrays.copyOf(cert, certLen), privateKey, alg, false), out);
        } catch (KSException | RuntimeException e) {
            return -3005;
        }
    }

    // ---- brief (plain) signatures ----

    /** Brief sign with the certificate path and the key password. */
    public int d(byte[] out, byte[] in, String certPath, byte[] pw) {
        return signWithFiles(out, in, certPath, pw, false, false);
    }

    public int d(byte[] out, byte[] in, byte[] cert, byte[] key) {
        return signWithKey(out, in, cert, key, false, false);
    }

    /** Koscom brief sign with the certificate path and the key password. */
    public int a(byte[] out, byte[] in, String certPath, byte[] pw) {
        return signWithFiles(out, in, certPath, pw, false, false);
    }

    public int a(byte[] out, byte[] in, byte[] cert, byte[] key) {
        return signWithKey(out, in, cert, key, false, false);
    }

    // ---- identity data ----

    /** DER SEQUENCE { idn PrintableString, random BIT STRING, usage OCTET STRING }. */
    public int EnvIDNandRandom(byte[] out, byte[] idn, int idnLen, byte[] rand, int randLen, byte[] usage, int usageLen) {
        if (idn == null || idnLen < 0 || idnLen > idn.length) {
            return -3602;
        }
        return envelope(out, new DERPrintableString(new String(idn, 0, idnLen, StandardCharsets.US_ASCII)), rand, randLen, usage, usageLen);
    }

    /** DER SEQUENCE { random BIT STRING, usage OCTET STRING }. */
    public int EnvIDNandRandomWhitoutIDN(byte[] out, byte[] rand, int randLen, byte[] usage, int usageLen) {
        return envelope(out, null, rand, randLen, usage, usageLen);
    }

    private static int envelope(byte[] out, ASN1Encodable idn, byte[] rand, int randLen, byte[] usage, int usageLen) {
        if (rand == null || usage == null || randLen < 0 || randLen > rand.length || usageLen < 0 || usageLen > usage.length) {
            return -3602;
        }
        ASN1Encodable random = new DERBitString(Arrays.copyOf(rand, randLen));
        ASN1Encodable use = new DEROctetString(Arrays.copyOf(usage, usageLen));
        ASN1Encodable[] elements = idn == null ? new ASN1Encodable[]{random, use} : new ASN1Encodable[]{idn, random, use};
        try {
            return copy(new DERSequence(elements).getEncoded(), out);
        } catch (IOException e) {
            return -3009;
        }
    }

    // ---- helpers ----

    private static int signWithFiles(byte[] out, byte[] in, String certPath, byte[] pw, boolean cms, boolean signingTime) {
        byte[] cert;
        byte[] key;
        try {
            cert = KSUtil.readFile(KSUtil.makeCertFilePath(certPath));
            key = KSUtil.readFile(KSUtil.makeKeyFilePath(certPath));
        } catch (IOException e) {
            return -3003;
        }
        return cms ? signWithEncryptedKey(out, in, cert, key, pw, signingTime) : brief(out, in, key, pw);
    }

    private static int signWithEncryptedKey(byte[] out, byte[] in, byte[] cert, byte[] key, byte[] pw, boolean signingTime) {
        try {
            return copy(cms(in, cert, toPrivateKey(KSPkcs8Util.decrypt(key, pw)), null, signingTime), out);
        } catch (KSException e) {
            return e.errorCode;
        }
    }

    private static int signWithKey(byte[] out, byte[] in, byte[] cert, byte[] key, boolean cms, boolean signingTime) {
        PrivateKey privateKey;
        try {
            privateKey = toPrivateKey(PrivateKeyInfo.getInstance(key));
        } catch (KSException | RuntimeException e) {
            return -3005;
        }
        return copy(cms ? cms(in, cert, privateKey, null, signingTime) : plainSignature(in, privateKey), out);
    }

    private static int brief(byte[] out, byte[] in, byte[] key, byte[] pw) {
        try {
            return copy(plainSignature(in, toPrivateKey(KSPkcs8Util.decrypt(key, pw))), out);
        } catch (KSException e) {
            return e.errorCode;
        }
    }

    /** CMS SignedData holding the content and the signer's certificate; null on failure. */
    private static byte[] cms(byte[] content, byte[] cert, PrivateKey key, String alg, boolean signingTime) {
        try {
            X509CertificateHolder holder = new X509CertificateHolder(cert);
            JcaSignerInfoGeneratorBuilder signerInfo = new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().setProvider(KSPkcs8Util.BC).build());
            if (!signingTime) {
                signerInfo.setSignedAttributeGenerator(
                        params -> new DefaultSignedAttributeTableGenerator().getAttributes(params).remove(CMSAttributes.signingTime));
            }
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(signerInfo.build(
                    new JcaContentSignerBuilder(alg != null ? alg : signatureAlgorithm(key)).setProvider(KSPkcs8Util.BC).build(key), holder));
            generator.addCertificate(holder);
            return generator.generate(new CMSProcessableByteArray(content), true).getEncoded();
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] plainSignature(byte[] in, PrivateKey key) {
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm(key), KSPkcs8Util.BC);
            signature.initSign(key);
            signature.update(in);
            return signature.sign();
        } catch (Exception e) {
            return null;
        }
    }

    private static String signatureAlgorithm(PrivateKey key) {
        return key.getAlgorithm().startsWith("EC") ? "SHA256withECDSA" : "SHA256withRSA";
    }

    private static PrivateKey toPrivateKey(PrivateKeyInfo keyInfo) throws KSException {
        try {
            return new JcaPEMKeyConverter().setProvider(KSPkcs8Util.BC).getPrivateKey(keyInfo);
        } catch (Exception e) {
            throw new KSException(-3005);
        }
    }

    private static int copy(byte[] result, byte[] out) {
        if (result == null || out == null || result.length > out.length) {
            return -3009;
        }
        System.arraycopy(result, 0, out, 0, result.length);
        return result.length;
    }
}
