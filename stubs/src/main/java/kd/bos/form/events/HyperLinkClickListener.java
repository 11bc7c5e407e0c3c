// Stand-in for the host platform's interface: hears hyperlink clicks in a grid.
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent e);
}
