/*
 * Stand-in for the archive index server's client API, which no registry reached here serves.
 * Only the members that ELOConnector and ELOClientNG call; a deployment uses the vendor's jar.
 */
package de.elo.ix.client;

/**
 * Storage details of an archive object.
 */
public class SordDetails {

    private int encryptionSet;
    private int archivingMode;

    public int getEncryptionSet() {
        return encryptionSet;
    }

    public void setArchivingMode(int archivingMode) {
        this.archivingMode = archivingMode;
    }
}
