/*
 * Wraps native Dropbox calls in PlayFiDropboxSDKJNI. Most calls pass a fresh DropboxException as
 * an out-parameter. A non-null error enum on it after the call means the native side failed, and
 * that same exception object is then thrown to the caller.
 */
package com.solrovia.playfi.sdk.dropbox;

import android.content.Context;

class PlayFiDropboxWrapper {
    protected String getAuthorizeUrl(Context context) {
        DropboxException exception = new DropboxException();
        String result = PlayFiDropboxSDKJNI.getAuthorizeUrl(context, exception);
        if (exception.getErrorEnum() != null){
            throw rethrow(exception);
        }
        return result;
    }

    public String getMediaUrl(String path) {
        DropboxException exception = new DropboxException();
        String result = PlayFiDropboxSDKJNI.getMediaUrl(path, exception);
        if (exception.getErrorEnum() != null){
            throw rethrow(exception);
        }
        return result;
    }

    public int authorizeCallback(String callbackUrl) {
        DropboxException exception = new DropboxException();
        int result = PlayFiDropboxSDKJNI.authorizeCallback(callbackUrl, exception);
        if (exception.getErrorEnum() != null){
            throw rethrow(exception);
        }
        return result;
    }

    /**
     * setRoot and logout pass no exception holder, so they report no errors.
     */
    public void setRoot(String root) {
        PlayFiDropboxSDKJNI.setRoot(root);
    }

    public Metadata getMetadata(String path) {
        DropboxException exception = new DropboxException();
        Metadata result = PlayFiDropboxSDKJNI.getMetadata(path, exception);
        if (exception.getErrorEnum()!=null){
            System.out.println("===================== EXCEPTION = " + exception.getErrorEnum());
            throw rethrow(exception);
        }
        return result;
    }

    public void logout(){
        PlayFiDropboxSDKJNI.logout();
    }

    // Throws the given exception without requiring a throws clause on the caller.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable, checked or not, leaves here
        // unchanged. The RuntimeException return type lets callers write throw rethrow(...), so
        // the compiler sees that branch end.
        throw (T) thrown;
    }
}
