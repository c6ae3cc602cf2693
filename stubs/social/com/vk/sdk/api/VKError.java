// Stand-in for the VK SDK's VKError.
package com.vk.sdk.api;

public class VKError {
    /** The user left the login or the dialog. */
    public static final int VK_CANCELED = -102;

    public final int errorCode;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "VKError{" + errorCode + "}";
    }
}
