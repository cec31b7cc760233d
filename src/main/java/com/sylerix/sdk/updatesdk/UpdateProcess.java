/*
 * Callback that HttpDownloader calls after each written chunk with bytes so far and the reported
 * total length.
 */
package com.sylerix.sdk.updatesdk;

public interface UpdateProcess {
	/**
	 * 加载进度
	 * 
	 * @param curSize 当前进度大小
	 * @param totalSize 全部大小
	 */
	public void onProgressUpdate(long curSize, long totalSize);
}
