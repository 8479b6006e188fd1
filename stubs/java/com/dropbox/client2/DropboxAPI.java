// Stand-in for the Dropbox v1 SDK's DropboxAPI (not rebuilt: Dropbox switched its v1 API off, so no call can succeed): every call throws DropboxException.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;
import java.io.OutputStream;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {
	/**
	 * Only one size exists in this stub, while the real SDK's ThumbSize also offers icon and other
	 * best-fit sizes.
	 */
	public enum ThumbSize { BESTFIT_640x480 }

	public enum ThumbFormat { JPEG }

	public static class Account {
		public long quota;
		public long quotaNormal;
	}

	public static class Entry {
		public String path;
		public long bytes;
		public String modified;
		public List<Entry> contents;
	}

	public static class DropboxFileInfo {
		private final long fileSize;

		DropboxFileInfo(long fileSize) {
			this.fileSize = fileSize;
		}

		public long getFileSize() {
			return fileSize;
		}
	}

	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	private static DropboxException retired() {
		return new DropboxException("Dropbox API v1 is retired");
	}

	public Account accountInfo() throws DropboxException {
		throw retired();
	}

	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		throw retired();
	}

	public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted) throws DropboxException {
		throw retired();
	}

	public DropboxFileInfo getThumbnail(String path, OutputStream os, ThumbSize size, ThumbFormat format, ProgressListener listener) throws DropboxException {
		throw retired();
	}

	public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener) throws DropboxException {
		throw retired();
	}
}
