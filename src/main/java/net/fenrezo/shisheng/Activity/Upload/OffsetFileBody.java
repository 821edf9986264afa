/*
 * Multipart file part that sends only a slice of a file, given as a start offset and a byte
 * length, for block uploads. Only the three-argument constructor sets file, offset and length. The
 * other constructors leave file null, and getContentLength and writeTo then defer to FileBody, so
 * the part acts as a whole-file body.
 */
package net.fenrezo.shisheng.Activity.Upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.FileBody;

/**
 *据片文件的主体，继承于FileBody
 */
public class OffsetFileBody extends FileBody {

    private File file;
    private long offset = 0;
    private long length = -1;

    public OffsetFileBody(File file, String filename, String mimeType,
                          String charset) {
        super(file, filename, mimeType, charset);
    }

    public OffsetFileBody(File file, String mimeType, String charset) {
        super(file, mimeType, charset);
    }

    public OffsetFileBody(File file, String mimeType) {
        super(file, mimeType);
    }

    public OffsetFileBody(File file) {
        super(file);
    }

    public OffsetFileBody(File file, long offset, long length) {
        super(file);
        this.file = file;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public long getContentLength() {
        // For an offset body the reported length is the block length, not the file size, so it
        // matches what writeTo sends.
        if (this.file == null) {
            return super.getContentLength();
        }
        return this.length;
    }

    @Override
    public void writeTo(OutputStream out, int mode) throws IOException {
        // The mode argument is ignored; both overloads write the same slice.
        writeTo(out);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        if (this.file == null) {
            super.writeTo(out);
            return;
        }
        // Skips offset bytes, then copies at most length bytes in 1024-byte chunks; e.g. a length
        // of 2500 is sent as 1024, 1024 and 452. Reaching the end of the file stops the copy
        // early.
        FileInputStream in = new FileInputStream(this.file);
        in.skip(this.offset);
        try {
            byte[] tmp = new byte[1024];
            int l;
            long len = 0;
            while (len < this.length) {
                if (this.length - len > tmp.length)
                    l = tmp.length;
                else
                    l = (int) (this.length - len);
                l = in.read(tmp, 0, l);
                if (l == -1) {
                    break;
                }
                out.write(tmp, 0, l);
                len += l;
            }
            out.flush();
        } finally {
            in.close();
        }
    }
}
