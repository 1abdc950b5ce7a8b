/*
 * Manages the password-encrypted PKCS#8 private key file. It checks and changes the password by
 * decrypting the file and re-encrypting the same key info, reads the randomNum attribute kept with
 * the key, and checks an identification number against the VID in the certificate's
 * subjectAltName. Every key read goes through decrypt, which turns any failure into
 * KSException(-3005). The public methods report results as codes, booleans or null.
 */
package com.selvetra.ks;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Provider;

/**
 * 개인키 파일(signPri.key) 처리. 파일은 비밀번호로 암호화된 PKCS#8 개인키(EncryptedPrivateKeyInfo,
 * PBES2)이고, 본인확인용 난수(randomNum)는 개인키 정보의 속성으로 들어 있다.
 * 반환 코드: 0 성공, -3003 파일 읽기/쓰기 실패, -3005 비밀번호 불일치, -3006 본인확인 실패.
 */
public class KSPkcs8Util {

    /** 개인키 속성의 본인확인용 난수 (KISA randomNum). */
    static final ASN1ObjectIdentifier RANDOM_NUM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");

    /** 인증서 subjectAltName 의 본인확인 정보 (KISA identifyData). */
    static final ASN1ObjectIdentifier IDENTIFY_DATA = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");

    /**
     * One BouncyCastle provider instance is shared by decrypt and encrypt for the PBE operations.
     */
    static final Provider BC = new BouncyCastleProvider();

    public int changeBytePwd(String keyPath, byte[] oldPw, byte[] newPw) {
        byte[] encrypted;
        try {
            encrypted = KSUtil.readFile(keyPath);
        } catch (IOException e) {
            return -3003;
        }
        try {
            // 속성(난수)을 포함한 개인키 정보를 그대로 새 비밀번호로 다시 암호화한다.
            byte[] reEncrypted = encrypt(decrypt(encrypted, oldPw), newPw);
            // Only a failure of the write after successful re-encryption, or of the first read,
            // gives -3003.
            KSUtil.saveFileAppend(keyPath, reEncrypted, false);
            return 0;
        } catch (KSException e) {
            return e.errorCode;
        } catch (IOException e) {
            return -3003;
        }
    }

    public int changePwd(String keyPath, String oldPw, String newPw) {
        // String.getBytes uses the platform default charset, while toChars later decodes the bytes
        // as UTF-8; a null oldPw or newPw throws NullPointerException here.
        return changeBytePwd(keyPath, oldPw.getBytes(), newPw.getBytes());
    }

    public boolean checkBytePwd(String keyPath, byte[] pw) {
        try {
            decrypt(KSUtil.readFile(keyPath), pw);
            return true;
        } catch (KSException | IOException e) {
            // A wrong password, a missing file and a malformed file all give false.
            return false;
        }
    }

    public boolean checkPwd(String keyPath, String pw) {
        // A null password gives false without reading the file.
        return pw != null && checkBytePwd(keyPath, pw.getBytes());
    }

    /**
     * Returns the randomNum kept in the key, or null when the file, the password or the attribute is missing.
     */
    public byte[] getRandom(String keyPath, byte[] pw) {
        try {
            // Gives null also when the key decrypts but has no randomNum attribute.
            return random(decrypt(KSUtil.readFile(keyPath), pw));
        } catch (KSException | IOException e) {
            return null;
        }
    }

    public byte[] getRandom(String keyPath, String pw) {
        // A null password reaches decrypt as null and so yields null.
        return getRandom(keyPath, pw == null ? null : pw.getBytes());
    }

    /**
     * 식별번호(주민등록번호 등) 본인확인: 인증서의 VID 가 h(h(SEQUENCE{idn, randomNum})) 와 같으면 0.
     */
    public int selfUserByteVerify(String certPath, String keyPath, byte[] idn, byte[] pw) {
        Certificate certificate;
        byte[] random;
        try {
            certificate = Certificate.getInstance(KSUtil.readFile(certPath));
            // The certificate is read before the key, so an unreadable certificate gives -3003
            // even when the password is wrong; a wrong password gives -3005.
            random = random(decrypt(KSUtil.readFile(keyPath), pw));
        } catch (IOException e) {
            return -3003;
        } catch (KSException e) {
            return e.errorCode;
        }
        if (random == null || idn == null) {
            return -3006;
        }
        Extension san = certificate.getTBSCertificate().getExtensions() == null ? null
                : certificate.getTBSCertificate().getExtensions().getExtension(Extension.subjectAlternativeName);
        if (san == null) {
            return -3006;
        }
        try {
            // For example, idn "8001011234567" and randomNum R are encoded as SEQUENCE {
            // PrintableString "8001011234567", BIT STRING R }, and this encoding is what gets
            // hashed twice. The idn bytes are decoded as US-ASCII.
            byte[] hashContent = new DERSequence(new ASN1Encodable[]{
                    new DERPrintableString(new String(idn, StandardCharsets.US_ASCII)), new DERBitString(random)}).getEncoded();
            // Only otherName entries whose type is IDENTIFY_DATA are checked; the first whose
            // value holds a matching VID gives 0.
            for (GeneralName name : GeneralNames.getInstance(san.getParsedValue()).getNames()) {
                if (name.getTagNo() == GeneralName.otherName
                        && IDENTIFY_DATA.equals(OtherName.getInstance(name.getName()).getTypeID())
                        && matchesVid(OtherName.getInstance(name.getName()).getValue(), hashContent)) {
                    return 0;
                }
            }
        } catch (IOException | RuntimeException e) {
            // Parse failures in the extension and an unsupported hash algorithm all give -3006.
            return -3006;
        }
        return -3006;
    }

    public int selfUserVerify(String certPath, String keyPath, String idn, String pw) {
        // Null strings are passed on as null, which gives -3005 for the password and -3006 for
        // idn.
        return selfUserByteVerify(certPath, keyPath, idn == null ? null : idn.getBytes(), pw == null ? null : pw.getBytes());
    }

    /**
     * Looks through the identifyData value for a VID (SEQUENCE { hashAlg AlgorithmIdentifier, virtualID OCTET STRING,
     * the latter optionally tagged }) equal to the double hash of hashContent.
     */
    private static boolean matchesVid(ASN1Encodable value, byte[] hashContent) throws IOException {
        // Tagged objects are unwrapped recursively, so explicit tags around the VID structure are
        // skipped.
        if (value instanceof ASN1TaggedObject) {
            return matchesVid(((ASN1TaggedObject) value).getBaseObject(), hashContent);
        }
        if (!(value instanceof ASN1Sequence)) {
            return false;
        }
        ASN1Sequence seq = (ASN1Sequence) value;
        // The first element must be a sequence starting with an OID, the shape of an
        // AlgorithmIdentifier, before the second element is treated as the VID.
        if (seq.size() == 2 && seq.getObjectAt(0) instanceof ASN1Sequence
                && ((ASN1Sequence) seq.getObjectAt(0)).getObjectAt(0) instanceof ASN1ObjectIdentifier) {
            ASN1Encodable vid = seq.getObjectAt(1);
            if (vid instanceof ASN1TaggedObject) {
                vid = ((ASN1TaggedObject) vid).getBaseObject();
            }
            if (vid instanceof ASN1OctetString) {
                AlgorithmIdentifier hashAlg = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
                // The expected VID is H(H(hashContent)), using the same algorithm for both rounds.
                // MessageDigest.isEqual compares in time that does not depend on where the bytes
                // first differ.
                byte[] expected = digest(hashAlg, digest(hashAlg, hashContent));
                return MessageDigest.isEqual(expected, ((ASN1OctetString) vid).getOctets());
            }
        }
        // A sequence of another shape, or one whose second element is not an octet string, is
        // searched element by element, depth first. A well-formed VID that does not match returns
        // false without searching further.
        for (ASN1Encodable element : seq) {
            if (matchesVid(element, hashContent)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] digest(AlgorithmIdentifier hashAlg, byte[] data) throws IOException {
        try {
            // The algorithm is looked up from the OID; an unknown one raises
            // OperatorCreationException, which is rethrown as IOException.
            DigestCalculator calculator = new BcDigestCalculatorProvider().get(hashAlg);
            // The stream is closed before getDigest so the digest sees all written bytes.
            try (OutputStream out = calculator.getOutputStream()) {
                out.write(data);
            }
            return calculator.getDigest();
        } catch (org.bouncycastle.operator.OperatorCreationException e) {
            throw new IOException(e);
        }
    }

    /**
     * Returns the first value of the first attribute of type RANDOM_NUM, read as a BIT STRING;
     * gives null when there are no attributes or none match.
     */
    private static byte[] random(PrivateKeyInfo keyInfo) {
        ASN1Set attributes = keyInfo.getAttributes();
        if (attributes != null) {
            for (ASN1Encodable element : attributes) {
                Attribute attribute = Attribute.getInstance(element);
                if (RANDOM_NUM.equals(attribute.getAttrType())) {
                    return DERBitString.getInstance(attribute.getAttrValues().getObjectAt(0)).getBytes();
                }
            }
        }
        return null;
    }

    /** 암호화된 개인키를 비밀번호로 복호화한다. 비밀번호가 틀리거나 형식이 잘못되면 -3005. */
    static PrivateKeyInfo decrypt(byte[] encrypted, byte[] pw) throws KSException {
        if (encrypted == null || pw == null) {
            throw new KSException(-3005);
        }
        try {
            // Any exception, whether from a wrong password or a corrupt file, becomes -3005, so
            // callers cannot tell the two apart.
            return new PKCS8EncryptedPrivateKeyInfo(encrypted).decryptPrivateKeyInfo(
                    new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC).build(toChars(pw)));
        } catch (Exception e) {
            throw new KSException(-3005);
        }
    }

    /** 개인키 정보를 비밀번호로 암호화한다 (PBES2: PBKDF2 + AES-256-CBC). */
    static byte[] encrypt(PrivateKeyInfo keyInfo, byte[] pw) throws KSException {
        try {
            // Re-encrypts with PBES2 and AES-256-CBC, keeping the key info's attributes, the
            // randomNum included.
            return new PKCS8EncryptedPrivateKeyInfoBuilder(keyInfo).build(
                    new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes256_CBC).setProvider(BC).build(toChars(pw))).getEncoded();
        } catch (Exception e) {
            throw new KSException(-3005);
        }
    }

    private static char[] toChars(byte[] pw) {
        // The password bytes are decoded as UTF-8 into the char array that the PBE builders take.
        return new String(pw, StandardCharsets.UTF_8).toCharArray();
    }
}
