// Stand-in for the host platform's enum: the button a user pressed in a confirm box.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel, OK
}
