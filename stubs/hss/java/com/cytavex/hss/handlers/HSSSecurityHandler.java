// Stand-in for the Cytavex SDK's security handler type, which an application implements and
// hands to HSSAgent.initialize. The SDK only stores it, so the stand-in declares nothing.
package com.cytavex.hss.handlers;

public interface HSSSecurityHandler {
}
