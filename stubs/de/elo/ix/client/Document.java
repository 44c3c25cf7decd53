/*
 * Stand-in for the archive index server's client API, which no registry reached here serves.
 * Only the members that ELOConnector and ELOClientNG call; a deployment uses the vendor's jar.
 */
package de.elo.ix.client;

/**
 * The versions of a document that a checkin transfers.
 */
public class Document {

    private DocVersion[] docs;

    public DocVersion[] getDocs() {
        return docs;
    }

    public void setDocs(DocVersion[] docs) {
        this.docs = docs;
    }
}
