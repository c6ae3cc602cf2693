// Stand-in for ExoPlayer v1's TransferListener: told about each transfer a DataSource makes.
package com.google.android.exoplayer.upstream;

public interface TransferListener {

  void onTransferStart();

  void onBytesTransferred(int bytes);

  void onTransferEnd();

}
