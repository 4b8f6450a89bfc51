/*
 * Declares an empty package-private class that holds no state or behavior.
 */
package com.solrovia.playfi.pandora.ui.account;

class AccountStub {
}
