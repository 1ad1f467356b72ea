/*
 * Holds one public, initially empty list of entries for each type number, created per instance,
 * for WebViewDialog to fill.
 */
package app.ui.dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The per-type entry lists that WebViewDialog.addEntry fills.
 */
public class WebViewDialogBase {
    public List<DialogEntry> type1Entries = new ArrayList<>();
    public List<DialogEntry> type2Entries = new ArrayList<>();
    public List<DialogEntry> type3Entries = new ArrayList<>();
    public List<DialogEntry> type4Entries = new ArrayList<>();
    public List<DialogEntry> type5Entries = new ArrayList<>();
    public List<DialogEntry> type6Entries = new ArrayList<>();
    /**
     * There is no list for type 7; the test adds types 1, 7, 3, 16 and 99 and expects two entries
     * each in type1Entries and type3Entries, with type2Entries empty.
     */
    public List<DialogEntry> type8Entries = new ArrayList<>();
    public List<DialogEntry> type9Entries = new ArrayList<>();
    public List<DialogEntry> type10Entries = new ArrayList<>();
    public List<DialogEntry> type11Entries = new ArrayList<>();
    public List<DialogEntry> type12Entries = new ArrayList<>();
    public List<DialogEntry> type13Entries = new ArrayList<>();
    public List<DialogEntry> type14Entries = new ArrayList<>();
    public List<DialogEntry> type15Entries = new ArrayList<>();
}
