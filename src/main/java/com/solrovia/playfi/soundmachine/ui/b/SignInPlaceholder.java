/*
 * Empty package-private class with no fields, methods or behavior of its own.
 */
package com.solrovia.playfi.soundmachine.ui.b;

class SignInPlaceholder {
}
