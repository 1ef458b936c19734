package com.drarilio.adas;

/**
 * Called when a device entry succeeds, with a result code.
 */
public interface EntryDeviceCallback {
    /**
     * 录入终端成功
     * @param code
     */
    public void onSuccess(int code);
}
