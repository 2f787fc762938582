/*
 * Declares an empty activity that adds nothing to AppCompatActivity.
 */
package com.ixvetec.forum.activity.Pai;

import android.support.v7.app.AppCompatActivity;

public class TempVideoActivity extends AppCompatActivity {
}
