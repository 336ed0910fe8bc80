// Stand-in for the Cytavex SDK's security handler type, which an application implements and
// hands to HSSAgent.initialize; the SDK tells it of security alerts.
package com.cytavex.hss.handlers;

public interface HSSSecurityHandler {
    void onSecurityAlert(String message);
}
