/*
 * Declares an empty activity that adds nothing to AppCompatActivity.
 */
package com.ixvetec.forum.activity.Chat;

import android.support.v7.app.AppCompatActivity;

public class ChatActivity extends AppCompatActivity {
}
