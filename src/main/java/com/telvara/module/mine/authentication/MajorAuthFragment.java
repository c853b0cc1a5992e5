/*
 * Collects the user's major in the authentication chain. The host activity's right-hand title
 * button becomes the next button. On a non-empty entry it retargets the incoming Action to
 * BindZFBFragment, adds the major and any existing profile, and starts GenericActivity with it.
 * The field is prefilled from a passed AuthenticationProfile, and the screen closes itself when
 * FinishMajorAuthEvent arrives after the final submit.
 */
package com.telvara.module.mine.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.PersonalInfoBody;
import com.telvara.manager.event.FinishMajorAuthEvent;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 认证专业
 */
public class MajorAuthFragment extends BaseFragment {
    /**
     * Action key for the major, read by StudentIDFragment when it builds the update request.
     */
    public final static String MAJOR = "Major";
    private EditText edMajor;
    private PersonalInfoBody.AuthenticationProfile authProfile;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // tvRight belongs to the host activity's layout, so it is looked up here rather than in
        // onCreateView. onCreateView has already run by this point, so edMajor is set when the
        // listener fires.
        TextView tvRight = (TextView) getActivity().findViewById(R.id.tvRight);
        tvRight.setText("下一步");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.closeSoftInputFromWindow(getActivity(), edMajor);
                String major = edMajor.getText().toString();
                if (TextUtils.isEmpty(major)) {
                    Toast.makeText(getActivity(), "请输入专业", Toast.LENGTH_SHORT).show();
                    return;
                }
                Action action = (Action) getSerializable();
                action.type = BindZFBFragment.class.getSimpleName();
                if (authProfile != null) {
                    action.put("AuthenticationProfile", authProfile);
                }
                action.put(MAJOR, major);
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                intent.putExtra("android.intent.extra.TITLE_NAME", "绑定");
                intent.putExtra("android.intent.extra.ACTION", action);
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView so each view lifetime subscribes exactly once.
        EventBus.getDefault().register(this);
        Action action = (Action) getSerializable();
        authProfile = (PersonalInfoBody.AuthenticationProfile) action.get("AuthenticationProfile");
        final View view = inflater.inflate(R.layout.fragment_major_auth, null);
        edMajor = (EditText) view.findViewById(R.id.edMajor);
        View ivCancel = view.findViewById(R.id.ivCancel);
        // The cancel icon only hides the rlTip banner; the input stays usable.
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.rlTip).setVisibility(View.GONE);
            }
        });
        // When editing, the current major is shown, so the user can keep it by pressing next.
        if(authProfile != null){
            edMajor.setText(authProfile.major);
        }
        return view;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishMajorAuthEvent event) {
        finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
