package va;

import android.content.Intent;

/**
 * What the landscape organizer ends with: code 10 when a landscape was chosen (landscapeId set),
 * 11 when it was left without choosing.
 */
public class LandscapeResult {
    public final int resultCode;
    public final String landscapeId;

    public LandscapeResult(int resultCode, String landscapeId) {
        this.resultCode = resultCode;
        this.landscapeId = landscapeId;
    }

    /**
     * Only the landscape id goes into the intent; the result code does not.
     */
    public void putInto(Intent intent) {
        // Code 11 puts no extra, so readers find no landscapeId.
        if (landscapeId != null) {
            intent.putExtra("landscapeId", landscapeId);
        }
    }
}
