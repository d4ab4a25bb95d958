/*
 * Buffers the response in memory and decodes it into a Bitmap on success; the other hooks are
 * empty.
 */
package com.dorletec.executor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class RuiHttpBitmapStream implements RuiHttpStreamType<Bitmap, ByteArrayOutputStream> {

	@Override
	public ByteArrayOutputStream getOutputStream() {
		return new ByteArrayOutputStream();
	}

	@Override
	public Bitmap onSuccess(ByteArrayOutputStream os) {
		byte[] byteData = os.toByteArray();
		// BitmapFactory returns null instead of throwing when the bytes are not a decodable image,
		// so this result can be null.
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteData, 0,
				byteData.length);
		return bitmap;
	}

	@Override
	public void onFail() {
	}

	@Override
	public void onError() {
	}

	@Override
	public void onRetroy() {
		
	}
}
