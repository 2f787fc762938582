/*
 * Binds the reward row's five views from its item view by resource id into a RewardViewHolder, and
 * clears those fields again when unbind is called.
 */
package com.ixvetec.forum.activity.Pai.adapter;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvetec.forum.R;

public class PaiDetailsAdapter$RewardViewHolder_ViewBinding<T extends PaiDetailsAdapter.RewardViewHolder>
        implements Unbinder {
    protected T target;

    /**
     * Each lookup throws if the id is missing or the view has a different type; the quoted field
     * text goes into that error message.
     */
    public PaiDetailsAdapter$RewardViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
        target.imvReward = Utils.findRequiredViewAsType(source, R.id.imv_reward, "field 'imvReward'", ImageView.class);
        target.tvRewardInfo = Utils.findRequiredViewAsType(source, R.id.tv_reward_info, "field 'tvRewardInfo'", TextView.class);
        target.imvMoneyNoReward = Utils.findRequiredViewAsType(source, R.id.imv_money_no_reward, "field 'imvMoneyNoReward'",
                ImageView.class);
        target.llRewardFaceContainer = Utils.findRequiredViewAsType(source, R.id.ll_reward_face_container,
                "field 'llRewardFaceContainer'", ViewStub.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call fails here, because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.tvDes = null;
        target.imvReward = null;
        target.tvRewardInfo = null;
        target.imvMoneyNoReward = null;
        target.llRewardFaceContainer = null;
        // Drops the holder reference so the binding keeps nothing alive after unbinding.
        this.target = null;
    }
}
