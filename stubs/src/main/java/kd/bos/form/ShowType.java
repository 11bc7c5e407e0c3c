// Stand-in for the host platform's enum: how a form is shown.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, InContainer, NonModal, Floating, InCurrentForm, NewWindow, ConfirmBox, NewTabPage
}
