package app.actions;

// Types of Actions that can be performed in the app
public enum ActionType {
    /**
     * These values reach listeners through onActionEvent and onActionEventIndexed in EventAdapter.
     */
    ACTION_EXPLORE,
    ACTION_ADD,
    ACTION_SUBMIT,
    ACTION_CANCEL,
    ACTION_UPDATE,
    ACTION_SHARE,
    ACTION_DELETE,
}
