/*
 * Shows the titles from launcher_titles in a plain ListView and starts the class at the same index
 * of launcher_classes when a row is tapped. The two arrays are kept in step only by their order.
 */
package net.mivorio.dev812742.app940733;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists every screen by its title and starts the one tapped.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.launcher_titles)));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A title at index i starts launcher_classes[i], so both arrays must have the same length
        // and order, or a tap starts the wrong screen or throws.
        String className = getResources().getStringArray(R.array.launcher_classes)[position];
        // The class name is resolved within this app's package and must be the full name of an
        // activity declared in the manifest.
        startActivity(new Intent().setClassName(this, className));
    }
}
