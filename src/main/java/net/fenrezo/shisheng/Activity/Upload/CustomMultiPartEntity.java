package net.fenrezo.shisheng.Activity.Upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart body that reports to its listener how many bytes of it have been written so far.
 */
public class CustomMultiPartEntity extends MultipartEntity {

	public interface CustomMutiPartEntityListener {
		void transferred(long num);
	}

	private final CustomMutiPartEntityListener listener;

	public CustomMultiPartEntity(CustomMutiPartEntityListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream));
	}

	/**
	 * Passes every write through and reports the running total.
	 */
	private class CountingOutputStream extends FilterOutputStream {
		private long transferred = 0;

		CountingOutputStream(OutputStream out) {
			super(out);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			transferred += len;
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
