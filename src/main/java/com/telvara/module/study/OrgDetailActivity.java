/*
 * Hosts the organization detail screen. It reads the organization id from the launching intent and
 * passes it to an OrgDetailFragment placed in the content container. The apply button opens
 * ApplyActivity with that same id.
 */
package com.telvara.module.study;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvara.BaseActivity;
import com.telvara.R;

public class OrgDetailActivity extends BaseActivity {
    public static final String ORG_ID = "orgId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_detail);
        TextView tvApply = (TextView) findViewById(R.id.tvApply);
        tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrgDetailActivity.this, ApplyActivity.class);
                // The literal key equals ORG_ID, so ApplyActivity receives the id under the same
                // name this activity read it from.
                intent.putExtra("orgId", getIntent().getStringExtra(ORG_ID));
                startActivity(intent);
            }
        });
        OrgDetailFragment orgDetailFragment = new OrgDetailFragment();
        String orgId = getIntent().getStringExtra(OrgDetailActivity.ORG_ID);
        orgDetailFragment.setSerializable(orgId);
        getSupportFragmentManager().beginTransaction().add(R.id.content, orgDetailFragment, OrgDetailFragment.class.getSimpleName()).commit();
    }
}
