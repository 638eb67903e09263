/*
 * Wraps a single scan-attempt count read from the scan_attempts key.
 */
package go.socialchains.app.modal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScanAttemptsResult {

    @Expose
    @SerializedName("scan_attempts")
    private Integer scanAttempts;

    public Integer getScanAttempts() {
        return scanAttempts;
    }

    public void setScanAttempts(Integer scanAttempts) {
        this.scanAttempts = scanAttempts;
    }



}
