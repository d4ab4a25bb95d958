/*
 * Streams a download into the tmp file and, on success, moves it to the final path, so that path
 * only ever receives a finished body.
 */
package com.dorletec.executor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the body to the temporary file and moves it to the file when the download succeeds. The
 * temporary file is dropped on an error or a retry.
 */
public class RuiHttpFileStream implements RuiHttpStreamType<File, FileOutputStream> {
	private final File file;
	private final File tmp;

	public RuiHttpFileStream(File file, File tmp) {
		this.file = file;
		this.tmp = tmp;
	}

	@Override
	public FileOutputStream getOutputStream() {
		try {
			// Creates any missing parent directories first; if opening fails, the caller gets
			// null.
			tmp.getParentFile().mkdirs();
			return new FileOutputStream(tmp);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public File onSuccess(FileOutputStream os) {
		try {
			// Closing before the rename puts every byte on disk. An older file at the final path
			// is deleted first so renameTo does not depend on how the platform treats an existing
			// target. Null means the rename failed.
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		file.delete();
		return tmp.renameTo(file) ? file : null;
	}

	@Override
	public void onFail() {
		tmp.delete();
	}

	@Override
	public void onError() {
		tmp.delete();
	}

	@Override
	public void onRetroy() {
		tmp.delete();
	}
}
