/*
 * Data holder for one dialog entry; type selects its list.
 */
package app.ui.dialog;

/**
 * An entry of the web view dialog, filed by its type.
 */
public class DialogEntry {
    public int type;
}
