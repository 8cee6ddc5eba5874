package com.solmera.nuoya.bean;

import java.util.Map;

/**
 * The answer of PayTask.payV2; resultStatus "9000" is a finished payment.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
