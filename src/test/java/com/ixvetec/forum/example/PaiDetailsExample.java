package com.ixvetec.forum.example;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixvetec.forum.R;
import com.ixvetec.forum.activity.Pai.adapter.PaiDetailsAdapter;
import com.ixvetec.forum.entity.pai.PaiDetailsEntity.DataEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;

/** Does the details screen's part for post 112 of the data file and prints the adapter's rows. */
@RunWith(RobolectricTestRunner.class)
public class PaiDetailsExample {

    @Test
    public void show() throws Exception {
        Gson gson = new Gson();
        JsonObject post = null;
        for (JsonElement e : gson.fromJson(new FileReader("stubs/server/forum-data.json"), JsonObject.class)
                .getAsJsonArray("posts")) {
            if (e.getAsJsonObject().get("id").getAsInt() == 112) post = e.getAsJsonObject();
        }
        JsonObject details = new JsonObject();
        details.add("side", post);
        details.add("reward", post.get("reward"));
        details.add("replies", post.get("replies"));
        DataEntity data = gson.fromJson(details, DataEntity.class);

        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        PaiDetailsAdapter adapter = new PaiDetailsAdapter(activity, activity.getSupportFragmentManager(),
                data.getReward(), data.getSide(), data.getReplies(), new Handler());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, type);
            adapter.onBindViewHolder(holder, i);
            View row = holder.itemView;
            String text = type == 4 ? text(row, R.id.tv_reward_info) + text(row, R.id.tv_des)
                    : type == 3 ? text(row, R.id.tv_like)
                    : type == 2 ? "(footer, state " + adapter.getFooterState() + ")"
                    : text(row, R.id.tv_name) + ": " + text(row, R.id.tv_content);
            System.out.println(i + " type " + type + "  " + text);
        }
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }
}
