// Stand-in for the outside widget library org.miscwidgets, which no registry serves; written
// from the app's calls, with only the members the app calls.
package org.miscwidgets.widget;

/** Told when a Panel has closed or opened (after its animation, if any). */
public interface e {
    /** onPanelClosed */
    void a(Panel panel);

    /** onPanelOpened */
    void b(Panel panel);
}
