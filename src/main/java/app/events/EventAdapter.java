package app.events;

import app.actions.ActionType;

// Event Listener Callbacks
public abstract class EventAdapter {
    /**
     * Every callback is an empty default, so subclasses override only the ones they need.
     */
    public void onEvent(Object data) {
    }

    // Event Listener Callbacks
    public void onActionEvent(Object object, ActionType actionType) {
    }

    // Event Listener Callbacks
    public void onActionEventIndexed(Object object, ActionType actionType, int index) {
    }

    // Event Listener Callbacks for events
    public void onNamedEvent(Object data, String message) {
    }

    // Event Listener Callbacks for a result and its raw text
    public void onResult(Object data, String body) {
    }
}
