package com.milefen.gaming.toolbox;

/**
 * A toolbox reply whose code is not success.
 */
public class RedEnvelopeException extends Exception {
    private final ApiResult result;

    public RedEnvelopeException(ApiResult result) {
        super(result.toString());
        this.result = result;
    }

    public ApiResult getResult() {
        return result;
    }
}
