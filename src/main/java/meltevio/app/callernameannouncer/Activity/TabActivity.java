package meltevio.app.callernameannouncer.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import meltevio.app.callernameannouncer.R;
import meltevio.app.callernameannouncer.adapter.RecyclerAdapter;
import meltevio.app.callernameannouncer.util.SharedState;

/**
 * The app library opened by the gift icon: lists SharedState.items as rated cards, and a tap on a
 * card opens its store link.
 */
public class TabActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerAdapter(this, SharedState.items, "1"));
    }
}
