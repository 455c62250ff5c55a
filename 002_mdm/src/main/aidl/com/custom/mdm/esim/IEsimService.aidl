package com.custom.mdm.esim;

import com.custom.mdm.esim.IEsimProgressCallback;

interface IEsimService {
    boolean isEsimSupported();
    List<String> getProfiles();
    void enableIProfile(String iccid);
    void disableIProfile(String iccid);
    void deleteProfile(String iccid);
    void downloadProfile(String iccid, IEsimProgressCallback callback);
}
