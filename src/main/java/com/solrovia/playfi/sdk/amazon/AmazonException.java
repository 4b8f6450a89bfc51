/*
 * A checked exception that carries an AmazonErrorEnum, set either directly or from an integer
 * error code.
 */
package com.solrovia.playfi.sdk.amazon;

public class AmazonException extends Exception {
    private static final long serialVersionUID = -4987578380075720795L;
    private AmazonErrorEnum mAmazonErrorEnum;

    public AmazonErrorEnum getErrorEnum() {
        return mAmazonErrorEnum;
    }

    public void setErrorEnum(AmazonErrorEnum amazonErrorEnum)
    {
        mAmazonErrorEnum = amazonErrorEnum;
    }

    /**
     * Maps the code through AmazonErrorEnum.fromCode and prints both the code and the resulting
     * value to standard output.
     */
    public void setErrorEnum(int code) {
        mAmazonErrorEnum = AmazonErrorEnum.fromCode(code);
        System.out.println("AMAZON  setErrorEnum " + code + " mAmazonErrorEnum = " + mAmazonErrorEnum);
    }

}
