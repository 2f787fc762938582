/*
 * Inflates a horizontal row of one text and two icons, and setLevel fills them from plain values.
 * The text joins the level number and name, the first icon picks a drawable by gender code, and a
 * flag toggles the second.
 */
package com.ixvetec.forum.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetec.forum.R;

/**
 * A user's level ("Lv3 name"), gender mark (none for 0 = secret) and meet badge.
 */
public class UserLevelLayout extends LinearLayout {

    private TextView levelView;
    private ImageView genderView;
    private ImageView meetView;

    public UserLevelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.layout_user_level, this, true);
        levelView = (TextView) findViewById(R.id.tv_user_level);
        genderView = (ImageView) findViewById(R.id.imv_user_gender);
        meetView = (ImageView) findViewById(R.id.imv_user_meet);
    }

    /**
     * @param gender     1 male, 2 female, anything else hides the mark
     * @param isJoinMeet 1 shows the meet badge
     */
    public void setLevel(int lv, String name, int gender, int isJoinMeet) {
        // With lv 3 and a null name this gives "Lv3 ", keeping the trailing space.
        levelView.setText("Lv" + lv + " " + (name == null ? "" : name));
        // Any other code, such as 0, hides the icon, so a later call clears a mark that was shown
        // before.
        if (gender == 1 || gender == 2) {
            genderView.setImageResource(gender == 1 ? R.mipmap.icon_gender_male : R.mipmap.icon_gender_female);
            genderView.setVisibility(View.VISIBLE);
        } else {
            genderView.setVisibility(View.GONE);
        }
        // Any value but 1, including the 0 that RewardDialog passes, hides the badge.
        meetView.setVisibility(isJoinMeet == 1 ? View.VISIBLE : View.GONE);
    }
}
