package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import app.feed.Notice;
import app.ui.adapter.FileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Picks a document (PDF, Word, Excel, PowerPoint or text file) from the device's shared storage.
 * The chosen file's path comes back as the result's data with RESULT_OK. The search box narrows
 * the list by file name.
 */
public class DocBrowserActivity extends BaseActivity {

    static final String[] DOC_EXTENSIONS = {".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt"};
    static final int MAX_DEPTH = 6;

    public Activity activity = this;
    public ArrayList<Notice> allDocs = new ArrayList<Notice>();
    public ArrayList<Notice> filteredDocs = new ArrayList<Notice>();
    public FileListAdapter adapter;
    public ListView fileList;
    public String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_browser);

        Toolbar toolbar = (Toolbar) findViewById(R.id.doc_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);

        ((EditText) findViewById(R.id.doc_search_txt)).setOnEditorActionListener(new DocSearchActionListener(this));
        findViewById(R.id.doc_search_btn).setOnClickListener(new DocBrowserClickListener(this));
        findViewById(R.id.doc_search_clear).setOnClickListener(new DocSearchClearListener(this));

        collectDocuments(Environment.getExternalStorageDirectory(), 0);

        fileList = (ListView) findViewById(R.id.doc_list);
        fileList.setEmptyView(findViewById(android.R.id.empty));
        adapter = new FileListAdapter(this, allDocs);
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(new DocBrowserItemClickListener(this));
    }

    /** Adds the documents under dir, going at most MAX_DEPTH folders down; hidden folders are skipped. */
    void collectDocuments(File dir, int depth) {
        if (dir == null || depth > MAX_DEPTH) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collectDocuments(file, depth + 1);
            } else if (isDocument(file.getName())) {
                // The size is shown in KB, the body carries the path handed back to the caller.
                allDocs.add(new Notice(allDocs.size(), file.getName(), (int) (file.length() / 1024),
                        file.getAbsolutePath(), file.lastModified()));
            }
        }
    }

    static boolean isDocument(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String extension : DOC_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /** Fills filteredDocs with the documents whose name holds the search text and shows them. */
    public void onSearchClick(View view) {
        query = ((EditText) findViewById(R.id.doc_search_txt)).getText().toString().trim();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (query.isEmpty()) {
            return;
        }
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        filteredDocs.clear();
        for (Notice doc : allDocs) {
            if (doc.title.toLowerCase(Locale.getDefault()).contains(lowerQuery)) {
                filteredDocs.add(doc);
            }
        }
        adapter = new FileListAdapter(this, filteredDocs);
        fileList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
