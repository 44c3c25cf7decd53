/*
 * Stand-in for the archive index server's client API, which no registry reached here serves.
 * Only the members that ELOConnector and ELOClientNG call; a deployment uses the vendor's jar.
 */
package de.elo.ix.client;

/**
 * What a checkout or create call returns: the object, its document and the archive's masks.
 */
public class EditInfo {

    private Sord sord;
    private Document document;
    private MaskName[] maskNames;

    EditInfo(Sord sord, Document document, MaskName[] maskNames) {
        this.sord = sord;
        this.document = document;
        this.maskNames = maskNames;
    }

    public Sord getSord() {
        return sord;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public MaskName[] getMaskNames() {
        return maskNames;
    }
}
