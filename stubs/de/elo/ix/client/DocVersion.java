/*
 * Stand-in for the archive index server's client API, which no registry reached here serves.
 * Only the members that ELOConnector and ELOClientNG call; a deployment uses the vendor's jar.
 */
package de.elo.ix.client;

/**
 * One version of a document's file: its upload URL during a checkin, its download URL after.
 */
public class DocVersion {

    String url;
    private String ext;
    private int pathId;
    private int encryptionSet;
    private String uploadResult;

    public String getUrl() {
        return url;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setPathId(int pathId) {
        this.pathId = pathId;
    }

    public void setEncryptionSet(int encryptionSet) {
        this.encryptionSet = encryptionSet;
    }

    public String getUploadResult() {
        return uploadResult;
    }

    public void setUploadResult(String uploadResult) {
        this.uploadResult = uploadResult;
    }
}
