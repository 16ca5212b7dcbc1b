/*
 * Accepts files by extension for a java.io file listing, and turns the same filter string into a
 * display label with getDescription. A null or "*.*" filter passes every file; otherwise the
 * file's last extension is lowercased and searched for anywhere inside the filter string. The
 * constructor stores the filter as given, while setFilter lowercases non-null values.
 */
package com.fendetra.jws.cert.storage;

import java.io.File;
import java.io.FileFilter;

/**
 * 인증서 파일 필터
 * 
 */
public class CertFileFilter implements FileFilter {

    private String filter = "*.*";

    /**
     * @return the filter
     */
    public String getFilter() {
        return filter;
    }

    /**
     * @param filter the filter to set
     */
    public void setFilter(String filter) {
        this.filter = filter == null ? filter : filter.toLowerCase();
    }

    public CertFileFilter(String strFilter) {
        this.filter = strFilter;
    }

    public boolean accept(File file) {
        if (filter == null || "*.*".equals(filter)) {
            return true;
        }

        String tempFilename = file.getName();
        int dotIndex = file.getName().lastIndexOf(".");
        // dotIndex > 0 rejects names like ".der" whose only dot comes first, and the upper bound
        // rejects names ending in a dot, so both return false.
        if ((dotIndex > 0) && (dotIndex < (tempFilename.length() - 1))) {
            String extension = tempFilename.substring(dotIndex + 1).toLowerCase();
            // This is a substring search of the whole filter. For example, filter "*.der,*.key"
            // and file "a.DER" give extension "der", which is found at index 2, so the file is
            // accepted.
            if (filter.indexOf(extension) >= 0) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        String des = filter;
        // A null or "*.*" filter gets the all-files label, and an empty filter gets no label
        // (null).
        if (des == null || "*.*".equals(des)) {
            des = "All files - (*.*)";
        } else {
            if (!"".equals(des)) {
                des = "(" + des + ")";
            } else {
                des = null;
            }
        }
        return des;
    }

}
