/*
 * Declares an empty activity that adds nothing to AppCompatActivity.
 */
package com.ixvetec.forum.activity.My;

import android.support.v7.app.AppCompatActivity;

public class PersonHomeActivity extends AppCompatActivity {
}
