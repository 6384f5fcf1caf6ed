/*
 * Offers two ways forward from one screen. One text view opens DeviceSettingActivity with an
 * "editflag" extra of false and request code Constant.TYPE_ADD. The other opens
 * RegisterViaImeiActivity. In both cases this screen finishes itself, so it is not left on the
 * back stack. The "Klicka här!" label is drawn underlined by a span set in onCreate.
 */
package com.fenmenix.alkolarm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenmenix.alkolarm.R;
import com.fenmenix.alkolarm.activity.sub.DeviceSettingActivity;
import com.fenmenix.alkolarm.constant.Constant;

public class ChoosePageActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView txtAvancerad, txtSnabb, txtTillbaka, txtKlicka;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_page);
        mContext = this;
        txtAvancerad = (TextView) findViewById(R.id.txt_avancerad);
        txtSnabb = (TextView) findViewById(R.id.txt_snabb);
        txtTillbaka = (TextView) findViewById(R.id.txt_tillbaka_till);
        txtKlicka = (TextView) findViewById(R.id.txt_klicka_har);
        String text = new String("Klicka här!");
        SpannableString spannable = new SpannableString(text);
        // The span runs from 0 to text.length(), so it underlines every character of the label,
        // all 11 of them here.
        spannable.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        txtKlicka.setText(spannable);


        // onClick tells these two views apart by their ids, so any view given this listener needs
        // a matching case there.
        txtAvancerad.setOnClickListener(this);
        txtSnabb.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.txt_avancerad:
                Intent intent = new Intent(mContext, DeviceSettingActivity.class);
                intent.putExtra("editflag", false);
                startActivityForResult(intent, Constant.TYPE_ADD);
                // finish() comes right after the next screen is started, so pressing back there
                // does not return here.
                finish();
                break;
            case R.id.txt_snabb:
                startActivity(new Intent(this, RegisterViaImeiActivity.class));
                finish();


                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i("Back", "select page");


    }
}
