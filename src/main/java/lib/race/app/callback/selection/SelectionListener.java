package lib.race.app.callback.selection;

import app.model.RankedItem;

/**
 * A {@link SelectionCallback} whose subclasses may override either form; onSelected hands on to
 * onItemSelected.
 */
public abstract class SelectionListener implements SelectionCallback {

    @Override
    public void onSelected(RankedItem item) {
        onItemSelected(item);
    }

    public void onItemSelected(RankedItem item) {
    }
}
