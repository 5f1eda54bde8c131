/*
 * Lets the user pick a save folder by browsing directories in a chain of dialogs. A click starts
 * from the persisted path, falling back to the manager's save location, and climbs to the nearest
 * folder that exists. showFolders then lists ".." and the sorted subfolders of currentDir. Tapping
 * an item moves currentDir and opens a new dialog, while "Select" persists the path then shown.
 * currentDir is the only state shared by onClick, showFolders and the dialog callbacks.
 */
package screen.capture.easy.screenshot.util;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A preference whose click opens a folder browser; "Select" persists the folder's path under the key.
 */
public class FilePickerPreference extends Preference {
    /**
     * Folder shown by the open dialog; every item tap replaces it before the next dialog is built.
     */
    private File currentDir;

    public FilePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        // With nothing persisted under this key, the start is the same default folder the rest of
        // the app saves to.
        currentDir = new File(getPersistedString(new SharedPreferencesManager(getContext()).getSaveLocation()));
        // The save folder may not be created yet: start at its nearest existing parent.
        while (!currentDir.isDirectory() && currentDir.getParentFile() != null) {
            currentDir = currentDir.getParentFile();
        }
        showFolders();
    }

    private void showFolders() {
        List<String> names = new ArrayList<>();
        // At the root getParentFile is null, so the list holds only subfolders.
        if (currentDir.getParentFile() != null) names.add("..");
        // listFiles gives null for an unreadable folder; the dialog then offers only "..".
        File[] dirs = currentDir.listFiles(File::isDirectory);
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs) names.add(dir.getName());
        }
        // The lambda indexes this fixed array with which, so the order must match what the dialog
        // shows.
        final String[] items = names.toArray(new String[0]);
        new AlertDialog.Builder(getContext())
                .setTitle(currentDir.getPath())
                .setItems(items, (dialog, which) -> {
                    currentDir = "..".equals(items[which]) ? currentDir.getParentFile() : new File(currentDir, items[which]);
                    showFolders();
                })
                .setPositiveButton("Select", (dialog, which) -> persistString(currentDir.getPath()))
                .show();
    }
}
