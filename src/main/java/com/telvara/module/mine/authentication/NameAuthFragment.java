/*
 * Collects a real name and a birthday, then opens UniversityAuthFragment through GenericActivity.
 * Unlike the later steps, it starts a fresh Action instead of extending the incoming one and
 * copies over only the existing profile. The birthday is chosen with a DatePickerDialog and kept
 * in two forms: a slash-separated display string and a zero-padded, dash-separated value for the
 * request. Like the other steps, it registers with EventBus and finishes itself on
 * FinishNameAuthEvent.
 */
package com.telvara.module.mine.authentication;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.PersonalInfoBody;
import com.telvara.manager.event.FinishNameAuthEvent;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;

import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 输入名字，认证大学
 */
public class NameAuthFragment extends BaseFragment {
    /**
     * Action keys for the name and the dash-formatted birthday, both read back by
     * StudentIDFragment.
     */
    public static final String NAME = "name";
    public static final String BIRTHDAY = "birthday";
    private EditText edName;
    /**
     * Birthday in yyyy-MM-dd form. It stays null until a date is picked or a profile supplies one,
     * and the next button checks it.
     */
    private String birthday;
    private PersonalInfoBody.AuthenticationProfile authProfile;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView tvRight = (TextView) getActivity().findViewById(R.id.tvRight);
        tvRight.setText("下一步");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.closeSoftInputFromWindow(getActivity(), edName);
                String name = edName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getActivity(), "姓名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Name and birthday must both be present; each missing value gets its own toast
                // and stops navigation.
                if (TextUtils.isEmpty(birthday)) {
                    Toast.makeText(getActivity(), "请选择出生日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new Action is built here, so entries in the incoming Action other than the
                // profile are not forwarded.
                Action action = new Action();
                action.type = UniversityAuthFragment.class.getSimpleName();
                if (authProfile != null) {
                    action.put("AuthenticationProfile", authProfile);
                }
                action.put(NAME, name);
                action.put(BIRTHDAY, birthday);
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                intent.putExtra("android.intent.extra.TITLE_NAME", "认证大学");
                intent.putExtra("android.intent.extra.ACTION", action);
                startActivity(intent);
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        Action action = (Action) getSerializable();
        authProfile = (PersonalInfoBody.AuthenticationProfile) action.get("AuthenticationProfile");
        View view = inflater.inflate(R.layout.fragment_real_name_auth, null);
        final View rlTip = view.findViewById(R.id.rlTip);
        view.findViewById(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlTip.setVisibility(View.GONE);
            }
        });
        edName = (EditText) view.findViewById(R.id.edName);
        final TextView tvBirthday = (TextView) view.findViewById(R.id.tvBirthday);
        tvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.closeSoftInputFromWindow(getActivity(), edName);
                // The picker opens on today's date from a China-locale calendar, not on a
                // previously chosen birthday.
                Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are 0-based, so March arrives as 2 and becomes 3.
                        int month = monthOfYear + 1;
                        StringBuilder builder = new StringBuilder();
                        builder.append(year).append("/").append(month).append("/").append(dayOfMonth);
                        tvBirthday.setText(builder);
                        // Example: year 2001, month 3, day 5 displays as 2001/3/5 but is stored as
                        // 2001-03-05, because only the stored form pads single digits with a zero.
                        StringBuilder builderBirthday = new StringBuilder(String.valueOf(year)).append("-");
                        if (month < 10) {
                            builderBirthday.append("0");
                        }
                        builderBirthday.append(month).append("-");
                        if (dayOfMonth < 10) {
                            builderBirthday.append("0");
                        }
                        builderBirthday.append(dayOfMonth);
                        birthday = builderBirthday.toString();
                    }
                }, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
        if (authProfile != null) {
            edName.setText(authProfile.real_name);
            // The profile's dashed date is shown with slashes, so 2001-03-05 becomes 2001/03/05
            // and keeps the zero padding that freshly picked dates lack on screen.
            tvBirthday.setText(authProfile.birthday.replace("-", "/"));
            birthday = authProfile.birthday;
        }
        return view;
    }

    /**
     * Posted by StudentIDFragment after a successful submit; closes this screen on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishNameAuthEvent event) {
        finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
