package com.custom.mdm.esim;

interface IEsimProgressCallback {
    void onProgress(int progress);
    void onComplete();
    void onError(String error);
}
