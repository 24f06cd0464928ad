package com.brivatix.stores.symmetric.corp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.jumpmind.symmetric.ISymmetricEngine;
import org.jumpmind.symmetric.config.INodeIdCreator;
import org.jumpmind.symmetric.ext.ISymmetricEngineAware;
import org.jumpmind.symmetric.model.Node;

/**
 * Generates node IDs from the store and workstation numbers found in the
 * host names of the workstation/register PCs.
 */
public class NodeIdGenerator implements INodeIdCreator, ISymmetricEngineAware {
    ISymmetricEngine engine;

    public void setSymmetricEngine(ISymmetricEngine engine) {
        this.engine = engine;
    }

    /**
     * Example: "12345-ABC-R042.example" gives "12345-042". find() also matches the pattern later
     * in the string, so a URL prefix before the host is allowed.
     */
    public static String parseNodeId(String hostNameString, String defaultValue) {
        // Five digit store number, three letter code, then a letter and a three digit workstation number
        Pattern p = Pattern.compile("(\\d{5})-\\D{3}-\\D(\\d{3}).*");
        Matcher m = p.matcher(hostNameString);

        // groupCount() is fixed by the pattern at 2, so this test only guards the shape of the
        // pattern.
        if (m.find() && m.groupCount() == 2) {
            return m.group(1) + "-" + m.group(2);
        }else{
            // Host names that don't fit the pattern are used as they are
            return defaultValue;
        }
    }

    /**
     * Prefers the sync URL, then the external ID, and falls back to "0" when both are blank.
     */
    public String buildNodeId(Node node) {
        String syncURL = node.getSyncUrl();
        if (!StringUtils.isBlank(syncURL)) {
            return  parseNodeId(syncURL, syncURL);
        } else if (StringUtils.isBlank(node.getExternalId())) {
            return "0";
        } else {
            return node.getExternalId();
        }
    }

    public String[] getNodeGroupIdsToApplyTo() {
        return new String[] { "corp" };
    }

    /**
     * An ID already set on the node is kept; only a blank one is built from the node's details.
     */
    public String generateNodeId(Node node, String remoteHost, String remoteAddress) {
        if (StringUtils.isBlank(node.getNodeId())) {
            return buildNodeId(node);
        } else {
            return node.getNodeId();
        }
    }

    public String selectNodeId(Node node, String remoteHost, String remoteAddress) {
        if (StringUtils.isBlank(node.getNodeId())) {
            return buildNodeId(node);
        } else {
            return node.getNodeId();
        }
    }

    public String generatePassword(Node node) {
        // A new random hex password is produced on each call.
        return engine.getSecurityService().nextSecureHexString(30);
    }
}
