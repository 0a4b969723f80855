package com.dorvofen.appkit.feedback.alerts;

/**
 * PWAlertDialogMessageTemplate is a simple interface for PW Feedback alert dialogs.
 */
public interface PWAlertDialogMessageTemplate {

    /**
     * Supplies the title, message and button labels that PWAlertBuilder.build() reads.
     */
    public String getTitle();
    public String getMessage();
    public String getPositiveMessage();
    public String getNegativeMessage();
}
