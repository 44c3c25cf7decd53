/*
 * Stand-in for the archive index server's client API, which no registry reached here serves.
 * Only the members that ELOConnector and ELOClientNG call; a deployment uses the vendor's jar.
 */
package de.elo.ix.client;

/**
 * Name of an archive mask, and whether it is a mask for documents.
 */
public class MaskName {

    String name;
    boolean documentMask;

    public String getName() {
        return name;
    }

    public boolean isDocumentMask() {
        return documentMask;
    }
}
