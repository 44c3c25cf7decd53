/*
 * Stand-in for the archive index server's client API, which no registry reached here serves.
 * Only the members that ELOConnector and ELOClientNG call; a deployment uses the vendor's jar.
 */
package de.elo.ix.client;

/**
 * Lock modes of a checkout or checkin. The stand-in does not lock.
 */
public class LockC {

    /**
     * Do not lock the object.
     */
    public static final LockC NO = new LockC();
}
