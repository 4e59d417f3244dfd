/*
 * Builds the launcher screen in code: a ListView of the activity_000_titles array, where a tapped
 * position selects the class name at the same index of activity_000_targets, which is then started
 * by name.
 */
package com.MeltaRen.Update.NextDesignGeneration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start screen: lists the galleries and starts the one chosen.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in code as the only content view; the tests find it as the first child of
        // android.R.id.content.
        ListView list = new ListView(this);
        list.setAdapter(ArrayAdapter.createFromResource(this, R.array.activity_000_titles,
                android.R.layout.simple_list_item_1));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The targets list the gallery classes in the order of the titles.
        String[] classNames = getResources().getStringArray(R.array.activity_000_targets);
        // The two arrays must stay the same length and order; a position past the end of the
        // targets throws ArrayIndexOutOfBoundsException.
        startActivity(new Intent().setClassName(this, classNames[position]));
    }
}
