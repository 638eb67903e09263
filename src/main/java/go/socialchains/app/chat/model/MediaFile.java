/*
 * Serializable holder for a chat attachment's name, size, local and remote paths, thumbnail and
 * duration. Each constructor fills some fields and leaves the rest at their defaults, and the
 * string getters turn null into "".
 */
package go.socialchains.app.chat.model;

import java.io.Serializable;

public class MediaFile implements Serializable {

    private String fileName = "";
    /**
     * Has no initializer, so it is 0 until the full constructor or setFileSize sets it.
     */
    private long fileSize;
    private String localFilePath = "";
    private String remoteFilePath = "";
    private String fileThumb = "";
    private int fileDuration = 0;

    public MediaFile() {
    }

    /**
     * Sets only the local path; the remote path and thumbnail stay "", and the size and duration
     * stay 0.
     */
    public MediaFile(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    /**
     * For a file known by its remote path and thumbnail; localFilePath stays "", as does fileName.
     */
    public MediaFile(String remoteFilePath, String fileThumb) {
        this.remoteFilePath = remoteFilePath;
        this.fileThumb = fileThumb;
    }

    /**
     * fileSize is the last argument, after fileDuration, so the order differs from the field
     * order.
     */
    public MediaFile(String fileName, String localFilePath, String remoteFilePath, String fileThumb, int fileDuration, long fileSize) {
        this.fileName = fileName;
        this.localFilePath = localFilePath;
        this.remoteFilePath = remoteFilePath;
        this.fileThumb = fileThumb;
        this.fileDuration = fileDuration;
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName == null ? "" : fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getLocalFilePath() {
        return localFilePath == null ? "" : localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getRemoteFilePath() {
        return remoteFilePath == null ? "" : remoteFilePath;
    }

    public void setRemoteFilePath(String remoteFilePath) {
        this.remoteFilePath = remoteFilePath;
    }

    public int getFileDuration() {
        return fileDuration;
    }

    public void setFileDuration(int fileDuration) {
        this.fileDuration = fileDuration;
    }

    public String getFileThumb() {
        return fileThumb == null ? "" : fileThumb;
    }

    public void setFileThumb(String fileThumb) {
        this.fileThumb = fileThumb;
    }
}
