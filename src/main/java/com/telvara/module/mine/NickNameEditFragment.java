/*
 * Lets the user type a new nickname and save it with the host activity's right-hand title button.
 * After creation the button is found in the activity, relabelled and shown. Tapping it with
 * non-empty text posts a SaveNickNameEvent and closes the screen; empty text only shows a toast.
 */
package com.telvara.module.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvara.R;
import com.telvara.manager.event.SaveNickNameEvent;
import com.telvara.module.BaseFragment;

import org.greenrobot.eventbus.EventBus;

public class NickNameEditFragment extends BaseFragment {

    private EditText dtName;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // tvRight is in the activity's layout, not this fragment's view, so it is looked up from
        // getActivity().
        TextView tvRight = (TextView) getActivity().findViewById(R.id.tvRight);
        tvRight.setText("保存");
        // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size without scaling
        // it a second time.
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_thirteen));
        tvRight.setVisibility(View.VISIBLE);

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is refused; a name of spaces alone is posted as is.
                String name = dtName.getText().toString();
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(getActivity(), "昵称不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    SaveNickNameEvent event = new SaveNickNameEvent();
                    event.nickName = name;
                    // The event is posted before finish, so subscribers get the name while this
                    // screen is still open.
                    EventBus.getDefault().post(event);
                    finish();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nickname_edit, null);
        // dtName is set here, before onActivityCreated attaches the click listener that reads it.
        dtName = (EditText) view.findViewById(R.id.dtName);
        return view;
    }
}
