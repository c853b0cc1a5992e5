/*
 * Stand-in for the Meiqia chat SDK (com.meiqia.meiqiasdk): a plain screen in place of the chat.
 */
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class MQConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("Meiqia chat is not part of this build.");
        setContentView(textView);
    }
}
