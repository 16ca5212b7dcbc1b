/*
 * Picks the CertStorage subclass for a medium by comparing its MID, ignoring case, against the
 * media-type constants in turn. The first match wins, and an unmatched MID yields null, so callers
 * must check the result. Only the removable-disk, smart-card, USB-token and PFX storages receive
 * the storage driver.
 */
package com.fendetra.jws.cert.storage;

import com.fendetra.jws.cert.entity.Media;
import com.fendetra.jws.cert.entity.StorageDriver;
import com.fendetra.jws.common.CommonCode;

/**
 * CertStorage 객체를 생성하는 Factory
 * 
 */
public class CertStorageFactory {

    public static CertStorage getInstance(Media media) {
        // Passes a null driver, which suits the hard-disk and UBIKEY media whose storages take
        // none.
        return getInstance(media, null);
    }

    public static CertStorage getInstance(Media media, StorageDriver storageDriver) {
        CertStorage certStore = null;

        if (CommonCode.MEDIA_TYPE_HARDDISK.equalsIgnoreCase(media.getMID())) {
            certStore = new HardDiskStorage(media);
        } else if (CommonCode.MEDIA_TYPE_REMOVABLEDISK.equalsIgnoreCase(media.getMID())) {
            certStore = new RemovableDiskStorage(media, storageDriver);
        } else if (CommonCode.MEDIA_TYPE_SMARTCARD.equalsIgnoreCase(media.getMID())) {
            certStore = new SmartCardStorage(media, storageDriver);
        } else if (CommonCode.MEDIA_TYPE_USBTOKEN.equalsIgnoreCase(media.getMID())) {
            certStore = new HSMStorage(media, storageDriver);
        } else if (CommonCode.MEDIA_TYPE_UBIKEY.equalsIgnoreCase(media.getMID())) {
            certStore = new HandphoneStorage(media);
        } else if (CommonCode.MEDIA_TYPE_LOADPFX.equalsIgnoreCase(media.getMID())) {
            certStore = new PfxStorage(media, storageDriver);
        } else {
            certStore = null;
        }

        return certStore;
    }
}
