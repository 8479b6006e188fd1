package com.ValtaBex.CloudStorage;

import android.os.Message;

import com.baidu.pcs.BaiduPCSStatusListener;

class CloudStorageProgressListener extends BaiduPCSStatusListener{
	final CloudStorageManager manager;
	
	CloudStorageProgressListener(CloudStorageManager manager) {
		this.manager = manager;
	}

	// interface of download/upload status listener
	//forward the transfer progress to the UI thread handler
	@Override
	public void onProgress(final long bytes, final long total) {
        // With no UI handler, progress is dropped rather than queued.
        if(manager.mbUiThreadHandler == null)
        	return;
    	
        Message msg = new Message();
        // Progress uses handlerReturn plus 1000 as its what code; arg1 and arg2 carry the byte
        // counts cast to int.
        msg.what = manager.handlerReturn + 1000;
        msg.arg1 = (int)bytes;
        msg.arg2 = (int)total;

        manager.mbUiThreadHandler.sendMessage(msg);
	}

	// interval of onProgress method's callback time
	@Override
	public long progressInterval() {
			return 500; // 0.5 Second
	}
};
