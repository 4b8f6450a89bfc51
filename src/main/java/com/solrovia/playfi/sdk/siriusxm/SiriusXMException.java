package com.solrovia.playfi.sdk.siriusxm;

import com.solrovia.playfi.sdk.siriusxm.models.Message;

/**
 * Implementation of the SiriusXMException class that includes SiriusXm status information
 *
 */
public class SiriusXMException extends RuntimeException
{
    /** message stored in the error receive with the exception */
    private Message[] mMessages;
    /** native SiriusXM error */
    private SiriusXmStatus mSiriusXmErrorEnum;

    /** getErrorEnum
     *
     * @return native SiriusXM error
     */
    public SiriusXmStatus getErrorEnum() {
        return mSiriusXmErrorEnum;
    }

    /** getErrorMessage
     *
     * @return the error message we received via the exception
     */
    public Message getErrorMessage() {
        // Returns the first non-null message whose code is not 100, or null if the array is null,
        // empty, or holds only nulls and code 100. For codes [100, 201, 300], the 201 message is
        // returned.
        Message error_message = null;
        if (mMessages != null && mMessages.length > 0) {
            for (Message message : mMessages) {
                // exclude tuning code 100 while looping through error messages
                if (message != null && message.getCode() != 100 ) {
                    // use the first non tuning code 100 message for the error
                    error_message = message;
                    break;
                }
            }
        }

        return error_message;
    }

    /**
     * Both the messages and the status stay null until the setters are called.
     */
    public SiriusXMException() {
    }

    public SiriusXMException(Exception e) {
        // Only the cause is kept; the status enum stays null.
        super(e);
    }

    public SiriusXMException(SiriusXmStatus reason) {
        mSiriusXmErrorEnum = reason;
    }


    /** Get the messages array contained in the error response
     *
     * @return SiriusXM messages from the error response.
     */
    public Message[] getMessages()
    {
        return mMessages;
    }

    /** Check to see if any of the error messages contain code 700, which means the AOD content is not available currently
     *
     * @return true if one of the messages contains code 700
     */
    public boolean isAODUnavailableError()
    {
        if (mMessages != null) {
            for (Message message : mMessages) {
                // Any matching message counts, wherever it is in the array, even after a message
                // getErrorMessage would return.
                if (message != null && message.getCode() == 700) {
                    return true;
                }
            }
        }

        return false;
    }

    /** setMessages
     *
     * @param messages message array to set
     */
    public void setMessages(Message[] messages) {
        // Stores the given array reference as is; null is allowed and both getters handle it.
        mMessages = messages;
    }

    /** setSiriusXMErrorEnum
     *
     * @param error The error integer explaining the detailed error
     */
    public void setSiriusXMErrorEnum(int error) {
        // Converts the raw native code through SiriusXmStatus.fromCode.
        mSiriusXmErrorEnum = SiriusXmStatus.fromCode(error);
    }

    /** setSiriusXMErrorEnum
     *
     * @param error The error status explaining the detailed error
     */
    public void setSiriusXMErrorEnum(SiriusXmStatus error) {
        mSiriusXmErrorEnum = error;
    }

}
