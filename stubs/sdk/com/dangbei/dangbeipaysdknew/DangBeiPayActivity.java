/*
 * Stand-in for the Dangbei pay SDK's pay screen (a billing service, not rebuilt): it reads the
 * order extras, answers unpaid and finishes. Only a test's own call to answerPaid makes it answer
 * paid.
 */
package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DangBeiPayActivity extends Activity {

    private static boolean sAnswerPaid = false;

    /** For tests only. */
    static void answerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent order = getIntent();
        Log.i("DangBeiPayActivity", "order " + order.getStringExtra("order") + " PID:" + order.getStringExtra("PID")
                + " " + order.getStringExtra("Pname") + " " + order.getStringExtra("Pprice")
                + " channel:" + order.getStringExtra("Pchannel") + " paid:" + sAnswerPaid);
        setResult(sAnswerPaid ? RESULT_OK : RESULT_CANCELED,
                new Intent().putExtra("order", order.getStringExtra("order")));
        finish();
    }
}
