/*
 * Stand-in for the archive index server's client API, which no registry reached here serves.
 * Only the members that ELOConnector and ELOClientNG call; a deployment uses the vendor's jar.
 */
package de.elo.ix.client;

/**
 * An archive object, folder or document. A document's Sord carries its current version.
 */
public class Sord {

    int id;
    String guid;
    private String name;
    int parentId;
    DocVersion docVersion;
    private SordDetails details = new SordDetails();

    public int getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParentId() {
        return parentId;
    }

    public DocVersion getDocVersion() {
        return docVersion;
    }

    /**
     * @return the ID of the storage path; the stand-in has one, 0
     */
    public int getPath() {
        return 0;
    }

    public SordDetails getDetails() {
        return details;
    }

    Sord copy() {
        Sord s = new Sord();
        s.id = id;
        s.guid = guid;
        s.name = name;
        s.parentId = parentId;
        s.docVersion = docVersion;
        return s;
    }
}
