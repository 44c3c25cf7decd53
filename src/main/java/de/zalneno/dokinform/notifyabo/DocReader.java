package de.zalneno.dokinform.notifyabo;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Reads downloaded status and subscription documents.
 */
public class DocReader {

    /**
     * Read a status document.
     * @param content the document's text, a Java properties file
     * @return the status document
     * @throws IOException if the text is no valid status document
     */
    public StatusDoc readStatus(String content) throws IOException {
        Properties props = load(content);
        try {
            return StatusDoc.fromProperties(props);
        } catch (IllegalArgumentException ex) {
            // Callers handle read errors only, so a rejected document becomes one.
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Read a subscription profile.
     * @param content the document's text, a Java properties file
     * @return the subscription profile
     * @throws IOException if the text is no valid subscription profile
     */
    public SubscriptionDoc readSubscription(String content) throws IOException {
        Properties props = load(content);
        try {
            return SubscriptionDoc.fromProperties(props);
        } catch (IllegalArgumentException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    private Properties load(String content) throws IOException {
        Properties props = new Properties();
        props.load(new StringReader(content));
        return props;
    }
}
