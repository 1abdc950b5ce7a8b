package com.selvetra.ks;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 디렉터리의 모든 항목을 받아들이는 필터.
 */
public class AllEntriesFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return true;
    }
}
