/*
 * Runs all eleven CloudDataDownloader downloads in a fixed order, off the thread that called
 * startDownload. The && chain stops at the first step that returns false. Only when every step
 * returns true does it post a what=0 success message to the downloader's handler; after a failure
 * this thread posts nothing further.
 */
package com.taltetro.cloud.pos.util;

import android.os.Message;

import com.taltetro.cloud.rpos.R;

final class DownloadThread extends Thread
{
  final CloudDataDownloader downloader;

  DownloadThread(CloudDataDownloader downloader)
  {
    this.downloader = downloader;
  }

  @Override
  public final void run()
  {
    // Each step runs only if all previous steps succeeded
    if (this.downloader.downloadPayments() && this.downloader.downloadCategories() && this.downloader.downloadItems()
        && this.downloader.downloadFlavors() && this.downloader.downloadMemberCategories() && this.downloader.downloadOperators()
        && this.downloader.downloadItemDetails() && this.downloader.downloadItemSpecs() && this.downloader.downloadPromotionItems()
        && this.downloader.downloadTables() && this.downloader.downloadTableAreas())
    {
      Message message = new Message();
      message.what = 0;
      message.obj = this.downloader.context.getResources().getString(R.string.posmain_download_success);
      this.downloader.handler.sendMessage(message);
    }
  }
}
