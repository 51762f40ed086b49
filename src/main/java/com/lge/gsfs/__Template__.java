/*
 * An activity that adds nothing of its own and only passes creation on to MXPBaseActivity's
 * onCreate.
 */
package com.lge.gsfs;

import android.os.Bundle;

import com.solvador.command.MXPBaseActivity;

public class __Template__ extends MXPBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
