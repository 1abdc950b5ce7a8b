package com.selvetra.ks;

import android.content.Context;
import android.os.Environment;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.RFC4519Style;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * 기기에 저장된 가입자 인증서를 찾는다. 인증서는 &lt;root&gt;/NPKI/&lt;CA&gt;/USER/&lt;주체 DN&gt;/ 폴더에
 * signCert.der 와 signPri.key 로 있고, root 는 외부 저장소(STORAGE_ROOT)와 앱 데이터 폴더이다.
 */
public class KSCertificateLoader {

    /**
     * storageState 가 "mounted" 이면 외부 저장소, 아니면 (예: "app") 앱 데이터 폴더를 준다.
     */
    public static String getAbsolutePath(String storageState, Context context) {
        return getAbsolutePath(storageState, "", context);
    }

    public static String getAbsolutePath(String storageState, String subPath, Context context) {
        String root = Environment.MEDIA_MOUNTED.equals(storageState)
                ? CertificateStorageConstants.STORAGE_ROOT : context.getApplicationInfo().dataDir;
        return root + subPath;
    }

    public static String getDefaultStorageRoot(Context context) {
        return getAbsolutePath(Environment.getExternalStorageState(), context);
    }

    /**
     * Returns the index of the certificate whose subject is dn in getUserCertificateList(context), or -1.
     */
    public static int getUserCertificate(String dn, Context context) {
        X500Name wanted = new X500Name(RFC4519Style.INSTANCE, dn);
        Vector<KSCertificate> certificates = getUserCertificateList(context);
        for (int i = 0; i < certificates.size(); i++) {
            try {
                String subject = new KSX509Util(KSUtil.readFile(certificates.get(i).getCertPath())).getSubjectDn();
                if (RFC4519Style.INSTANCE.areEqual(wanted, new X500Name(RFC4519Style.INSTANCE, subject))) {
                    return i;
                }
            } catch (KSException | IOException e) {
                // 읽을 수 없는 인증서는 건너뛴다.
            }
        }
        return -1;
    }

    /**
     * 외부 저장소, 앱 데이터 폴더 순으로, 각 폴더 안에서는 이름 순으로 인증서와 개인키가 모두 있는 폴더를 모은다.
     */
    public static Vector<KSCertificate> getUserCertificateList(Context context) {
        Vector<KSCertificate> certificates = new Vector<>();
        for (String root : new String[]{CertificateStorageConstants.STORAGE_ROOT, context.getApplicationInfo().dataDir}) {
            for (File ca : sortedDirs(new File(root, "NPKI"))) {
                for (File user : sortedDirs(new File(ca, "USER"))) {
                    File cert = new File(KSUtil.makeCertFilePath(user.getPath()));
                    File key = new File(KSUtil.makeKeyFilePath(user.getPath()));
                    if (cert.isFile() && key.isFile()) {
                        certificates.add(new KSCertificate(user.getPath(), cert.getPath(), key.getPath()));
                    }
                }
            }
        }
        return certificates;
    }

    /** 인증서 저장소 root 아래에 NPKI 폴더를 만든다. */
    public static void prepareStorage(String root, Context context) throws IOException {
        File npki = new File(root, "NPKI");
        if (!npki.isDirectory() && !npki.mkdirs()) {
            throw new IOException("cannot create " + npki);
        }
    }

    private static File[] sortedDirs(File dir) {
        File[] dirs = dir.listFiles(File::isDirectory);
        if (dirs == null) {
            return new File[0];
        }
        Arrays.sort(dirs);
        return dirs;
    }
}
