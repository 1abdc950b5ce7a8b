package com.selvetra.ks;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.Certificate;

import java.util.Arrays;

/**
 * X.509 인증서 해석. DN 은 "cn=홍길동,ou=...,o=SignKorea,c=KR" 처럼 소문자 속성 이름으로 나타낸다.
 */
public class KSX509Util {

    /** 행정전자서명(GPKI) 인증기관의 이름. */
    private static final String[] GPKI_CA_NAMES = {"Government of Korea", "Republic of Korea", "Public of Korea", "Private of Korea"};

    private final Certificate certificate;

    public final CertInfo certInfo;

    public KSX509Util(byte[] der) throws KSException {
        try {
            certificate = Certificate.getInstance(der);
        } catch (RuntimeException e) {
            throw new KSException(-3002);
        }
        if (certificate == null) {
            throw new KSException(-3002);
        }
        certInfo = new CertInfo();
    }

    public String getSubjectDn() {
        return toDn(certificate.getSubject());
    }

    public boolean isGpki() {
        return Arrays.asList(GPKI_CA_NAMES).contains(certInfo.caName());
    }

    private static String toDn(X500Name name) {
        return RFC4519Style.INSTANCE.toString(name);
    }

    private static String firstValue(X500Name name, ASN1ObjectIdentifier type) {
        RDN[] rdns = name.getRDNs(type);
        if (rdns.length == 0) {
            return null;
        }
        ASN1Encodable value = rdns[0].getFirst().getValue();
        return IETFUtils.valueToString(value);
    }

    /**
     * 인증서의 발급기관 정보.
     */
    public class CertInfo {

        /** 발급기관(CA) 이름: 발급자 DN 의 o 값 (없으면 cn). NPKI 폴더 이름으로 쓰인다. */
        String caName() {
            String o = firstValue(certificate.getIssuer(), RFC4519Style.o);
            return o != null ? o : firstValue(certificate.getIssuer(), RFC4519Style.cn);
        }

        public byte[] getCaName() {
            return caName().getBytes();
        }

        /** GPKI 인증서 ID: 주체 DN 의 cn 값. GPKI 파일 이름 (ID_sig.cer) 으로 쓰인다. */
        public byte[] getGpkiId() {
            return firstValue(certificate.getSubject(), RFC4519Style.cn).getBytes();
        }
    }
}
