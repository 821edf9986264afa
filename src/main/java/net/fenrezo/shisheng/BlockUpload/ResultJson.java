package net.fenrezo.shisheng.BlockUpload;

/**
 * Answer of the block-upload server: status ("1" = already stored for BlockExist, "true" =
 * success otherwise) and the key of the stored file.
 */
public class ResultJson {

	private String status;
	private String fileKey;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}
}
