/*
 * Lets the user send a fixed amount of gold to a post's author. onCreateView fills a header from
 * the fragment arguments and adds one button per gold step, and a tap calls reward, which sends
 * the request through ReplyApi. The rewarding flag is shared between the taps and the request
 * callbacks, so only one request is out at a time. Results go to an optional RewardCallback: a
 * message before sending, the new reply on success, and the server text or a network message on
 * failure.
 */
package com.ixvetec.forum.wedgit.dialog;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvetec.forum.R;
import com.ixvetec.forum.api.ReplyApi;
import com.ixvetec.forum.callback.ApiCallback;
import com.ixvetec.forum.entity.pai.PaiDetailsEntity;
import com.ixvetec.forum.wedgit.UserLevelLayout;
import com.squareup.okhttp.Request;

/**
 * Rewards a post's author with gold. Arguments: username, faceUrl, desc, level, levelName, gender,
 * touId, targetTid, goldStep (one button per step), openGold (1 shows the steps), default_reply
 * (sent as the reward's reply text).
 */
public class RewardDialog extends DialogFragment {

    /**
     * May stay null; every use checks it first, so a reward still goes through with no listener.
     */
    private RewardCallback rewardCallback;
    /**
     * True from a tap until onAfter, so taps made in between are dropped.
     */
    private boolean rewarding = false;

    /**
     * The reward answer: data is the reply the server added for the reward.
     */
    static class RewardResult {
        /**
         * Zero means success; any other value makes text the message that is toasted.
         */
        int ret;
        String text;
        PaiDetailsEntity.DataEntity.RepliesEntity data;
    }

    public interface RewardCallback {
        /**
         * gold is the step value that was tapped, widened to float.
         */
        void onRewarded(PaiDetailsEntity.DataEntity.RepliesEntity reply, float gold);

        void onRewardProgress(int total, float gold, String message);

        void onRewardFailed(String message);

        /**
         * Receives the "sending" text from onBefore, before the request goes out.
         */
        void onRewardMessage(String message);
    }

    public void setRewardCallback(RewardCallback rewardCallback) {
        this.rewardCallback = rewardCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        View view = inflater.inflate(R.layout.dialog_reward, container, false);
        ((SimpleDraweeView) view.findViewById(R.id.sdv_reward_face)).setImageURI(Uri.parse(args
                .getString("faceUrl") + ""));
        ((TextView) view.findViewById(R.id.tv_reward_name)).setText(args.getString("username"));
        ((TextView) view.findViewById(R.id.tv_reward_desc)).setText(args.getString("desc"));
        ((UserLevelLayout) view.findViewById(R.id.user_level)).setLevel(args.getInt("level"),
                args.getString("levelName"), args.getInt("gender"), 0);
        LinearLayout stepLayout = (LinearLayout) view.findViewById(R.id.ll_reward_steps);
        // The step buttons are still built when openGold is not 1; only their container is hidden.
        stepLayout.setVisibility(args.getInt("openGold") == 1 ? View.VISIBLE : View.GONE);
        // A missing goldStep array leaves the step row empty, because the null check sits in the
        // loop condition.
        int[] steps = args.getIntArray("goldStep");
        for (int i = 0; steps != null && i < steps.length; i++) {
            // Copied to a final local so that each listener keeps its own step; steps {10, 50}
            // give one button sending 10 and one sending 50.
            final int gold = steps[i];
            Button button = new Button(getContext());
            button.setText(gold + "金币");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same args Bundle is read again when tapped, for the target and recipient
                    // ids.
                    reward(args, gold);
                }
            });
            stepLayout.addView(button);
        }
        return view;
    }

    /**
     * Ignored while a reward is being sent. A failure is toasted here and passed on.
     */
    private void reward(Bundle args, final int gold) {
        if (rewarding) {
            return;
        }
        rewarding = true;
        // The application context outlives the fragment, so the failure toast can still be shown
        // after the dialog has gone.
        final Context context = getContext().getApplicationContext();
        // Sends targetTid, touId, the tapped gold and default_reply as the reward's reply text.
        new ReplyApi<RewardResult>().reward(args.getInt("targetTid"), args.getInt("touId"), gold,
                args.getString("default_reply"), new ApiCallback<RewardResult>() {
                    @Override
                    public void onBefore(Request request) {
                        if (rewardCallback != null)
                            rewardCallback.onRewardMessage("正在打赏" + gold + "金币");
                    }

                    @Override
                    public void onResponse(RewardResult response) {
                        if (response.ret == 0) {
                            if (rewardCallback != null)
                                rewardCallback.onRewarded(response.data, gold);
                            // dismissAllowingStateLoss lets the dialog close even when the answer
                            // arrives after the host has saved its state, where a plain dismiss
                            // would throw.
                            dismissAllowingStateLoss();
                        } else {
                            failed(context, response.text);
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        failed(context, "打赏失败，请检查网络");
                    }

                    @Override
                    public void onAfter() {
                        // Clearing the flag here, once the request has finished, lets the next tap
                        // send again.
                        rewarding = false;
                    }
                });
    }

    /**
     * The server's failure text and the network message both reach the user and the callback
     * through here.
     */
    private void failed(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        if (rewardCallback != null)
            rewardCallback.onRewardFailed(message);
    }
}
