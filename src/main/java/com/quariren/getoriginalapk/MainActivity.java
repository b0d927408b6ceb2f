/*
 * onCreate wires the screen once: it builds the shared AppsManager, fills arr_apk from
 * AppsManager.arr_OrigApps, binds that list to the adapter, then hooks three inputs to it. A tap
 * sends the row position to ActivityViewDetail, a long press starts the row's package through
 * appManager, and each edit of the search box rebuilds arr_apk from AppsManager.searchArrApps.
 */
package com.quariren.getoriginalapk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Launcher screen: lists the installed launchable apps and searches them by name. arr_apk is the
 * shown list, so a row's position is the index ActivityViewDetail reads.
 */
public class MainActivity extends Activity {
    public static ArrayList<APKFile> arr_apk = new ArrayList<APKFile>();
    public static AppsManager appManager;
    ArrayAdapterOfApps adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appManager = new AppsManager(this);
        // Copied into a new list, so the clear() that each search runs empties only this list and
        // never arr_OrigApps.
        arr_apk = new ArrayList<APKFile>(AppsManager.arr_OrigApps);
        adapter = new ArrayAdapterOfApps(this, R.layout.row_app, arr_apk);
        ListView listView = (ListView) findViewById(R.id.listView_apps);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, ActivityViewDetail.class);
                intent.putExtra("Position", position);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                appManager.startApplication(arr_apk.get(position).Package);
                // Returning true consumes the long press, so the same row does not also fire
                // onItemClick.
                return true;
            }
        });

        EditText txtSearch = (EditText) findViewById(R.id.txt_search);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Refilled in place, not reassigned, so the list object the adapter was built with
                // stays the one that changes; notifyDataSetChanged then redraws the rows.
                arr_apk.clear();
                arr_apk.addAll(AppsManager.searchArrApps(s.toString()));
                adapter.notifyDataSetChanged();
            }
        });
    }
}
