package de.zalneno.dokinform.notifyabo;

import java.util.Date;
import java.util.Properties;

/**
 * Status representation of a background job. Contains properties
 * about a specific job. The document created from this will be a
 * simple properties file.
 */
public class StatusDoc {

    private String name;
    private String user;
    private Date lastRun;
    /**
     * Defaults to 0, which equals NO_ERROR.
     */
    private int exitCode;

    /*
     * Status codes
     */
    /**
     * No error
     */
    public static final int NO_ERROR = 0;
    /**
     * Communication error
     */
    public static final int COM_ERROR = 1;
    /**
     * Watched folder is missing
     */
    public static final int FOLDER_MISSING = 2;
    /**
     * Mail couldn't be sent.
     */
    public static final int MAIL_ERROR = 3;
    /**
     * General error
     */
    public static final int ERROR = 99;
    /**
     * Subscription profile has not been previously run.
     */
    public final static int NOT_RUN_YET = 100;

    /**
     * Get the user name of the user who created this status
     */
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Get the date and time when the last run of the agent was
     * recorded.
     * @return the moment in time when the last run was started
     */
    public Date getLastRun() {
        return lastRun;
    }

    /**
     * Set the time at which the agent was last run for this status.
     * @param lastRun the moment in time when the agent was last run
     */
    public void setLastRun(Date lastRun) {
        this.lastRun = lastRun;
    }

    /**
     * Get the exit code recorded in the status document.
     * @return one of the status codes (e.g. {@link #NO_ERROR}, {@link #COM_ERROR}
     * or {@link #ERROR}).
     */
    public int getExitCode() {
        return exitCode;
    }

    /**
     * Sets the exit code
     * @param exitCode the exit code to be recorded. Use one of the
     * status code constants, e.g. {@link #NO_ERROR}, {@link #COM_ERROR} or {@link #ERROR}.
     */
    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    /**
     * Create a java properties representation of this status document.
     * @return a properties object that can be saved to a file.
     */
    public Properties asProperties() {
        // Properties rejects null values, so name and user must be set before calling this method,
        // or a NullPointerException is thrown.
        Properties props = new Properties();
        props.setProperty("status.User", user);
        props.setProperty("status.Name", name);
        props.setProperty("status.ExitCode", Integer.toString(exitCode));
        // LastRun is stored as milliseconds since the epoch and omitted until a run is recorded,
        // e.g. 1000 ms after the epoch is stored as "1000".
        if (lastRun != null) {
            props.setProperty("status.LastRun", Long.toString(lastRun.getTime()));
        }
        return props;
    }

    /**
     * Create an instance of this class from properties. This method
     * assumes that a previous read operation on a status file has
     * resulted in the contents of the file being passed in a properties
     * object.
     * @param props the properties resulting from a read operation on
     * a status document
     * @return  an instance of {@link StatusDoc} that represents the
     * contents of the passed properties object
     * @throws IllegalArgumentException if mandatory properties are
     * missing from the passed properties object
     */
    public static StatusDoc fromProperties(Properties props) throws IllegalArgumentException {
        StatusDoc doc = new StatusDoc();
        doc.name = props.getProperty("status.Name");
        // Name and user are mandatory; an empty string counts as missing.
        if (doc.name == null || doc.name.length() == 0) {
            throw new IllegalArgumentException("Missing name for status document");
        }
        doc.user = props.getProperty("status.User");
        if (doc.user == null || doc.user.length() == 0) {
            throw new IllegalArgumentException("Missing user for status document");
        }
        // LastRun and ExitCode are optional. A malformed value is ignored, leaving lastRun null or
        // exitCode at 0 (NO_ERROR).
        if (props.containsKey("status.LastRun")) {
            try {
                long l = Long.parseLong(props.getProperty("status.LastRun"));
                Date d = new Date();
                d.setTime(l);
                doc.setLastRun(d);
            } catch (Exception ex) {
                //Ignore, the mandatory properties are set
            }
        }
        if (props.containsKey("status.ExitCode")) {
            try {
                doc.exitCode = Integer.parseInt(props.getProperty("status.ExitCode"));
            } catch (NumberFormatException nfe) {
                //Ignore, the mandatory properties are set
            }
        }
        return doc;
    }

    /**
     * Get the name of the status document. This is the name of the
     * subscription profile followed by "_status":<br>
     * <code><i>&lt;subName&gt;</i>_status</code>
     * @return the name of this status document
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
