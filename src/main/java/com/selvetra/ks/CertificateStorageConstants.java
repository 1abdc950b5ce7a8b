package com.selvetra.ks;

import android.os.Environment;

/**
 * 인증서 저장소 위치.
 */
public interface CertificateStorageConstants {

    /** 외부 저장소 루트. NPKI 폴더가 이 아래에 놓인다. */
    String STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
}
