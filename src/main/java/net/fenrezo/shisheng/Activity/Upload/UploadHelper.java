/*
 * Serializable holder of three public strings: key, path and fileKey.
 */
package net.fenrezo.shisheng.Activity.Upload;

import java.io.Serializable;

public class UploadHelper implements Serializable{
    public String key;
    public String path;
    public String fileKey;
}
