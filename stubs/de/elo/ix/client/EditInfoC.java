/*
 * Stand-in for the archive index server's client API, which no registry reached here serves.
 * Only the members that ELOConnector and ELOClientNG call; a deployment uses the vendor's jar.
 */
package de.elo.ix.client;

/**
 * Member selectors for EditInfo. The stand-in always transfers every member.
 */
public class EditInfoC {

    public static final long mbSord = 1L;
    public static final long mbSordDoc = 3L;
    public static final long mbSordDocAtt = 7L;

    /**
     * @return the selector for a Sord's basic data and the mask list
     */
    public long getMbBasicData() {
        return 9L;
    }
}
