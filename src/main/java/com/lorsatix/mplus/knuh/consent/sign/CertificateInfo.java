/*
 * Pairs a device certificate with the password that unlocked it, so SignWrapper can sign later
 * without asking again.
 */
package com.lorsatix.mplus.knuh.consent.sign;

import com.selvetra.ks.KSCertificate;

public class CertificateInfo {

    private KSCertificate certificate;
    private String password;

    public CertificateInfo(KSCertificate certificate, String password) {
        this.certificate = certificate;
        this.password = password;
    }

    public KSCertificate getCertificate() {
        return certificate;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // The password is masked because SignWrapper.getCertificateInfo returns the cache map's
        // toString, which prints these objects.
        return "CertificateInfo{" +
                "certificate=" + certificate +
                ", password=****" +
                '}';
    }
}
