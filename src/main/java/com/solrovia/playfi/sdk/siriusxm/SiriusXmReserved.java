/*
 * An empty package-private class with no members or behavior.
 */
package com.solrovia.playfi.sdk.siriusxm;

class SiriusXmReserved {
}
