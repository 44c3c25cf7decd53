package de.zalneno.dokinform.notifyabo;

import java.util.Date;
import java.util.Properties;

/**
 * Subscription profile stored in ELO as a properties file with "doc." keys; objId is not among
 * them and is set after download.
 */
public class SubscriptionDoc {

    /**
     * The name of the subscription.
     */
    protected String name = null;
    /**
     * The time and date when the last run of the same subscription
     * has completed successfully.
     */
    private Date lastUpdate = null;
    /**
     * The object ID of the document in ELO
     */
    private String objId = null;
    /**
     * The name of the user who has created this subscription.
     */
    private String user = null;
    /**
     * Run pattern that is responsible for the updating of this profile.
     */
    private String runPattern = null;
    /**
     * Object ID of the folder in ELO that is monitored by this subscription.
     */
    private String watchObjId = null;
    /**
     * The action to take for this subscription.
     */
    private String action = null;
    /**
     * Mask to use for indexing data
     */
    private String mask = null;
    /**
     * Whether folders below the watched folder are included.
     */
    private boolean recursive = false;
    /**
     * The subject line to use in the notification mail.
     */
    private String subject = null;

    /**
     * Set the name of the profile. This is a mandatory field.
     * @param name the name of the profile
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the name of the subscription
     * @return the name of the subscription
     */
    public String getName() {
        return name;
    }

    /**
     * Get the date and time of the last successful run if a
     * profile has been run before.
     * @return the date and time of last successful run of a subscription
     */
    public Date getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Set the date and time this subscription was
     * last updated successfully.
     * @param lastUpdate  date and time
     */
    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Convert this subscription to properties.
     * @return properties object that can be stored
     * in a file
     */
    public Properties asProperties() {
        // Properties rejects null values, so name, runPattern, watchObjId, user, mask, action and
        // subject must all be set before calling this method, or a NullPointerException is thrown.
        Properties props = new Properties();
        props.setProperty("doc.Name", name);
        props.setProperty("doc.RunPattern", runPattern);
        props.setProperty("doc.WatchObjId", watchObjId);
        props.setProperty("doc.User", user);
        props.setProperty("doc.Mask", mask);
        props.setProperty("doc.Action", action);
        props.setProperty("doc.Subject", subject);
        props.setProperty("doc.Recursive", Boolean.toString(isRecursive()));
        // LastUpdate is stored as milliseconds since the epoch and omitted while the profile has
        // never completed a run.
        if (lastUpdate != null) {
            props.setProperty("doc.LastUpdate", Long.toString(lastUpdate.getTime()));
        }
        return props;
    }

    /**
     * Create a subscription document with properties read from
     * a properties file.
     * @param props the properties to create the subscription from
     * @return a subscription document
     * @throws IllegalArgumentException if the properties do not
     * contain all mandatory properties
     */
    public static SubscriptionDoc fromProperties(Properties props) throws IllegalArgumentException {
        SubscriptionDoc doc = new SubscriptionDoc();
        // Name, user, watchObjId, runPattern and action are mandatory; an empty string counts as
        // missing.
        doc.name = props.getProperty("doc.Name");
        if (doc.name == null || doc.name.length() == 0) {
            throw new IllegalArgumentException("Missing name for subscription document");
        }
        doc.user = props.getProperty("doc.User");
        if (doc.user == null || doc.user.length() == 0) {
            throw new IllegalArgumentException("Missing user for subscription document");
        }
        doc.watchObjId = props.getProperty("doc.WatchObjId");
        if (doc.watchObjId == null || doc.watchObjId.length() == 0) {
            throw new IllegalArgumentException("Missing watchObjId for subscription document");
        }
        doc.runPattern = props.getProperty("doc.RunPattern");
        if (doc.runPattern == null || doc.runPattern.length() == 0) {
            throw new IllegalArgumentException("Missing run pattern for subscription document");
        }
        doc.action = props.getProperty("doc.Action");
        if (doc.action == null || doc.action.length() == 0) {
            throw new IllegalArgumentException("Missing action for subscription document");
        }
        // A missing mask defaults to an empty string.
        doc.mask = props.getProperty("doc.Mask", "");
        if (doc.mask == null) {
            throw new IllegalArgumentException("Missing mask for subscription document");
        }
        // A malformed LastUpdate is ignored and leaves lastUpdate null, as for a profile that
        // never ran.
        if (props.containsKey("doc.LastUpdate")) {
            try {
                long l = Long.parseLong(props.getProperty("doc.LastUpdate"));
                Date d = new Date();
                d.setTime(l);
                doc.setLastUpdate(d);
            } catch (Exception ex) {
                //Ignore, the mandatory properties are set
            }
        }
        if (props.containsKey("doc.Recursive")) {
            // Only "true" in any letter case gives true. A missing key keeps the default of false.
            doc.setRecursive(Boolean.parseBoolean(props.getProperty("doc.Recursive")));
        }

        // The subject is mandatory. A missing key becomes "" and is rejected like an empty value.
        doc.subject = props.getProperty("doc.Subject", "");
        if (doc.subject == null || doc.subject.length() == 0) {
            throw new IllegalArgumentException("Missing subject for subscription document");
        }
        return doc;
    }

    /**
     * Get the name of the user who has created this profile.
     * @return the name of the user who has created this profile.
     */
    public String getUser() {
        return user;
    }

    /**
     * Set the name of the user who created this profile.
     * @param user the user name
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Get the run pattern of this subscription.
     * @return the run pattern
     */
    public String getRunPattern() {
        return runPattern;
    }

    /**
     * Set the run pattern.
     * @param runPattern pattern to set
     * @see #getRunPattern()
     */
    public void setRunPattern(String runPattern) {
        this.runPattern = runPattern;
    }

    /**
     * Get the ID that is used to identify this profile in the ELO object
     * repository.
     * @return the object ID of the document in which the profile is stored.
     */
    public String getObjId() {
        return objId;
    }

    /**
     * Set the object ID that is used by ELO to identify where this profile
     * is stored.
     * @param objId the ID to set
     */
    public void setObjId(String objId) {
        this.objId = objId;
    }

    /**
     * Get the object ID of the watched folder.
     * @return the object ID of the watched folder
     */
    public String getWatchObjId() {
        return watchObjId;
    }

    /**
     * Set the object ID of the watched folder.
     * @param watchObjId the ID to set
     */
    public void setWatchObjId(String watchObjId) {
        this.watchObjId = watchObjId;
    }

    /**
     * Get the action currently registered for this profile.
     * @return the action registered for this profile
     */
    public String getAction() {
        return action;
    }

    /**
     * Set the action to perform for this profile.
     * @param action the action to set
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Get the name of the index mask.
     * @return the name of the index mask
     */
    public String getMask() {
        return mask;
    }

    /**
     * Set the name of the index mask.
     * @param mask the name of the mask
     */
    public void setMask(String mask) {
        this.mask = mask;
    }

    /**
     * Get the subject line for notification mails.
     * @return the subject line
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Set the subject line to be used for notification mails.
     * @param subject the subject line to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Is this profile restricted to the watch folder or does it
     * consider any changed documents in folders below the watch
     * folder.
     * @return <code>true</code> if subfolders are included, <code>false</code> if
     * only the watch folder is included
     */
    public boolean isRecursive() {
        return recursive;
    }

    /**
     * Set whether to include subfolders under the watched folder
     * for this subscription.
     * @param recursive <code>true</code> if subfolders are included, <code>false</code>
     * if only the watch folder is included
     */
    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }
}
