/*
 * Lets a user pick an account identity: new student, returning student or teacher. The new-student
 * path first asks for confirmation in a dialog. registerTask then posts user_type 1, reloads the
 * personal info, saves it and opens MainActivity. The returning-student path hosts
 * OldStudentChoiceCourseFragment inside GenericActivity, and the teacher path opens
 * TeacherRegisterActivity. The activity is on the EventBus from onCreate to onDestroy and finishes
 * itself when a CloseActivityEvent arrives, which lets the returning-student flow close it after
 * that flow's own submission succeeds.
 */
package com.telvara.module.identity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.http.HttpClient;
import com.quavilio.task.BaseTask;
import com.telvara.BaseActivity;
import com.telvara.MainActivity;
import com.telvara.R;
import com.telvara.manager.DataManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.PersonalInfoBody;
import com.telvara.manager.entity.Response;
import com.telvara.manager.event.CloseActivityEvent;
import com.telvara.module.GenericActivity;
import com.telvara.util.ArgumentUtils;
import com.telvara.util.DialogHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IdentityChoiceActivity extends BaseActivity {

	/**
	 * Kept so onDestroy can cancel a submission still in flight; null before the first submit and
	 * after destruction.
	 */
	private BaseTask<String, String, PersonalInfoBody> registerTask;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be registered before any CloseActivityEvent is posted. The unregister in onDestroy
		// balances it; without it the bus would keep a reference to the finished activity.
		EventBus.getDefault().register(this);

		setContentView(R.layout.activity_identity_choice);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		findViewById(R.id.rlNew).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNewStudentDialog(IdentityChoiceActivity.this);
			}

		});

		findViewById(R.id.rlOld).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IdentityChoiceActivity.this, GenericActivity.class);
				Action action = new Action();
				// The Action names the fragment GenericActivity should host by its simple class
				// name; no type value is put, unlike the chooser Actions.
				action.type = OldStudentChoiceCourseFragment.class.getSimpleName();
				intent.putExtra("android.intent.extra.ACTION", action);
				intent.putExtra("android.intent.extra.TITLE_NAME", "");
				startActivity(intent);
			}

		});

		findViewById(R.id.rlTeacher).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IdentityChoiceActivity.this, TeacherRegisterActivity.class);
				startActivity(intent);
			}

		});
	}

	private void showNewStudentDialog(Context context) {
		final Dialog dialog = new Dialog(context, R.style.generic_dialog);
		dialog.setContentView(R.layout.dialog_home_check_in);

		Window win = dialog.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		// Only the width is overridden, from a dimension resource; everything else keeps the
		// generic_dialog style's values.
		params.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_home_check_in_width);
		win.setAttributes(params);
		dialog.show();

		ImageView ivIcon = (ImageView) dialog.findViewById(R.id.ivIcon);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		TextView tvDes = (TextView) dialog.findViewById(R.id.tvDes);
		Button btnKnow = (Button) dialog.findViewById(R.id.btnKnow);
		Button btnGo = (Button) dialog.findViewById(R.id.btnGo);
		Button btnIKnow = (Button) dialog.findViewById(R.id.btnIKnow);
		ivIcon.setImageResource(R.drawable.check_in_cat_three);
		// The shared check-in layout has three buttons; this dialog hides the single-button
		// variant and shows the two-choice pair.
		btnIKnow.setVisibility(View.GONE);
		btnKnow.setVisibility(View.VISIBLE);
		btnGo.setVisibility(View.VISIBLE);
		tvTitle.setText("您已选择成为新学员");
		tvDes.setVisibility(View.GONE);
		btnKnow.setText("");
		btnGo.setText("");

		btnKnow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		btnGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The confirmation is dismissed before the task starts, so only the task's loading
				// dialog stays on screen during the request.
				dialog.dismiss();
				submitUserType();
			}
		});
	}

	private void submitUserType() {
		// Each call replaces registerTask, so onDestroy cancels only the most recent task.
		registerTask = new BaseTask<String, String, PersonalInfoBody>(this) {

			Dialog dialog;

			@Override
			protected void onTaskStart(Object[] params) {
				super.onTaskStart(params);
				// The loading dialog stays up until onTaskSuccess or onTaskError dismisses it.
				dialog = DialogHelper.createLoadingDialog((Context) params[0], "");
				dialog.show();
			}

			@Override
			protected PersonalInfoBody runTask(String... string) throws Exception {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("user_type", "1");
				// LinkedHashMap keeps the form fields in insertion order; user_type 1 is the
				// new-account value.
				String result = HttpClient.getInstance().post("https://client.api.school.example/v1.7/user/user_type", params, null);
				Type type = new TypeToken<Response>() {
				}.getType();
				Response response = new Gson().fromJson(result, type);
				// A non-zero status_code, or a null profile after a zero status, is thrown as an
				// exception, so runTask never returns null.
				if (response.status_code == 0) {
					PersonalInfoBody info = DataManager.getPersonalInfo();
					if (info != null) {
						// The refreshed profile is stored through ArgumentUtils before it is
						// returned to onTaskSuccess.
						ArgumentUtils.savePersonalInfo(info);
						return info;
					} else {
						throw new NullPointerException();
					}
				} else {
					throw new NullPointerException();
				}
			}

			@Override
			protected void onTaskSuccess(Object[] params, PersonalInfoBody result) {
				super.onTaskSuccess(params, result);
				dialog.dismiss();
				Context context = (Context) params[0];
				// runTask only returns a non-null profile. The activity is finished whether or not
				// MainActivity is started.
				if (result != null) {
					Intent intent = new Intent(IdentityChoiceActivity.this, MainActivity.class);
					context.startActivity(intent);
				}
				((Activity) context).finish();
			}

			@Override
			protected void onTaskError(Object[] params, Exception exce) {
				super.onTaskError(params, exce);
				dialog.dismiss();
				Context context = (Context) params[0];
				Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
			}

		};
		registerTask.execute();
	}

	/**
	 * Posted by OldStudentChoiceCourseFragment after its submission succeeds; the MAIN thread mode
	 * makes finish() run on the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCloseEvent(CloseActivityEvent event) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);

		// Cancels any submission still running and drops the reference, so a repeated onDestroy
		// does nothing more.
		if (registerTask != null) {
			registerTask.cancel(true);
			registerTask = null;
		}
	}

}
