// Stand-in for the host's print spooler behind android.print.PrintManager, which Robolectric lacks: it keeps each
// job it is handed, its name and its PrintDocumentAdapter, in the order given. Registered for the start runner and
// every test in robolectric.properties.
package com.ixrolia.reader.smartoffice.host;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(PrintManager.class)
public class PrintSpooler {
    public static final List<String> names = new ArrayList<>();
    public static final List<PrintDocumentAdapter> jobs = new ArrayList<>();

    @Implementation
    protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
        names.add(name);
        jobs.add(adapter);
        return null;
    }
}
