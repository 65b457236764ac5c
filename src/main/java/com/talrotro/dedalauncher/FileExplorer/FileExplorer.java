package com.talrotro.dedalauncher.FileExplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotro.dedalauncher.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user pick a file, starting in the START_PATH extra's folder. Entries are sorted by name,
 * or newest first when ORDER_BY_LAST_MODIFY is true, after an entry to the parent folder. A folder
 * opens on tap; a file ends the activity with RESULT_OK and its absolute path in "RESULT_PATH".
 */
public class FileExplorer extends Activity {

    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private boolean orderByLastModify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_explorer);
        pathView = (TextView) findViewById(R.id.path);
        ListView list = (ListView) findViewById(R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        orderByLastModify = getIntent().getBooleanExtra("ORDER_BY_LAST_MODIFY", false);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    showFolder(file);
                } else {
                    Intent result = new Intent();
                    result.putExtra("RESULT_PATH", file.getAbsolutePath());
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });

        String startPath = getIntent().getStringExtra("START_PATH");
        showFolder(new File(startPath != null ? startPath : "/"));
    }

    /**
     * A folder that is missing or can't be read lists nothing but the way up.
     */
    private void showFolder(File folder) {
        pathView.setText(folder.getAbsolutePath());
        files.clear();
        adapter.clear();

        File[] content = folder.listFiles();
        List<File> sorted = new ArrayList<>();
        if (content != null) {
            sorted.addAll(Arrays.asList(content));
        }
        Collections.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                if (orderByLastModify) {
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });

        File parent = folder.getAbsoluteFile().getParentFile();
        if (parent != null) {
            files.add(parent);
            adapter.add("..");
        }
        for (File file : sorted) {
            files.add(file);
            adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
    }
}
