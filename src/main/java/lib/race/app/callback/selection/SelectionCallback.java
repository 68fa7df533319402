/*
 * A single-method callback that receives the RankedItem that was selected.
 */
package lib.race.app.callback.selection;

import app.model.RankedItem;

public interface SelectionCallback {
    void onSelected(RankedItem item);
}
