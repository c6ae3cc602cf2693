// Stand-in for the VK SDK's VKShareDialog (the app names only its listener type).
package com.vk.sdk.dialogs;

public class VKShareDialog {

    public interface VKShareDialogListener extends VKShareDialogBuilder.VKShareDialogListener {
    }
}
