/*
 * Requests the users who rewarded a target, by the id and type arguments, as soon as the view is
 * created. One inflated row per rewarder, with avatar and nickname, is added to a vertical
 * container. A non-zero ret or a failed request shows a toast instead and leaves the list empty.
 */
package com.ixvetec.forum.wedgit.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvetec.forum.R;
import com.ixvetec.forum.api.ReplyApi;
import com.ixvetec.forum.callback.ApiCallback;
import com.ixvetec.forum.entity.pai.PaiDetailsEntity;

import java.util.List;

/**
 * Lists the users who rewarded a target. Arguments: id and type of the target.
 */
public class RewardListDialog extends DialogFragment {

    /**
     * Answer shape: when ret is 0, data holds the rewarders; otherwise text is the message shown.
     */
    static class RewardListResult {
        int ret;
        String text;
        List<PaiDetailsEntity.DataEntity.RewardEntity.Rewarder> data;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reward_list, container, false);
        final LinearLayout listLayout = (LinearLayout) view.findViewById(R.id.ll_reward_list);
        // The request starts before the view is returned, and rows are added whenever the answer
        // arrives, into the container captured above.
        new ReplyApi<RewardListResult>().rewardList(getArguments().getInt("id"), getArguments()
                .getInt("type"), new ApiCallback<RewardListResult>() {
            @Override
            public void onResponse(RewardListResult response) {
                if (response.ret != 0) {
                    // The captured inflater supplies the context for the toasts.
                    Toast.makeText(inflater.getContext(), response.text, Toast.LENGTH_SHORT).show();
                    return;
                }
                for (PaiDetailsEntity.DataEntity.RewardEntity.Rewarder rewarder : response.data) {
                    // Inflating with the container as parent but without attaching applies its
                    // layout params to the row, which is then added explicitly below.
                    View row = inflater.inflate(R.layout.item_reward_user, listLayout, false);
                    ((SimpleDraweeView) row.findViewById(R.id.sdv_head)).setImageURI(Uri.parse
                            (rewarder.getAvatar() + ""));
                    ((TextView) row.findViewById(R.id.tv_name)).setText(rewarder.getNickname());
                    listLayout.addView(row);
                }
            }

            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                Toast.makeText(inflater.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
