/*
 * Collects a name and a phone number for an ambassador sign-up and offers a grid of ways to share
 * a link. The save button checks that both fields are non-empty, then submitInfo posts them and
 * closes the screen on success. Grid cells come from SHARE_ITEMS, each entry split into a code and
 * a label. The code picks the icon and the click action: a ShareAction with a web link, or a
 * FaceToFaceDialog for the share URL. tvLink opens GenericActivity with an Action naming
 * ExtensionAmbassadorFragment.
 */
package com.telvara.module.mine.task;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.net.HttpCallback;
import com.quavilio.net.HttpClient;
import com.telvara.R;
import com.telvara.manager.entity.Action;
import com.telvara.module.BaseFragment;
import com.telvara.module.GenericActivity;
import com.telvara.module.mine.ExtensionAmbassadorFragment;
import com.telvara.util.DialogHelper;
import com.telvara.util.FaceToFaceDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class FillAmbassadorInfoFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_fill_ambassador_info, null);
        final EditText etName = (EditText) view.findViewById(R.id.etName);
        final EditText etPhone = (EditText) view.findViewById(R.id.etPhone);
        Button btnSave = (Button) view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name is checked before phone; TextUtils.isEmpty only rejects zero length, so
                // whitespace-only input passes.
                String name = etName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    return;
                }
                String phone = etPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitInfo(name, phone);
            }
        });

        // ShareUrl is read once from the fragment's Action and captured by every grid cell's media
        // and by the dialog.
        Action action = (Action) getAction();
        final String shareUrl = action.getString("ShareUrl");

        GridView gv = (GridView) view.findViewById(R.id.gv);
        gv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return SHARE_ITEMS.length;
            }

            @Override
            public Object getItem(int i) {
                // Item and id are both just the position.
                return i;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // The recycled view argument is ignored, so every call inflates a new cell and
                // builds a new UMWeb.
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_share, null);
                ImageView ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
                TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
                String itemStr = SHARE_ITEMS[i];
                // An entry is split on "#": index 0 is the platform code and index 1 is the label.
                final String[] item = itemStr.split("#");
                final String platform = item[0];
                // Only codes 1 to 5 set an icon; any other code keeps whatever the item layout
                // provides.
                if ("1".equals(platform)) {
                    ivIcon.setImageResource(R.drawable.ic_weixin);
                } else if ("2".equals(platform)) {
                    ivIcon.setImageResource(R.drawable.ic_qq);
                } else if ("3".equals(platform)) {
                    ivIcon.setImageResource(R.drawable.ic_qrcode);
                } else if ("4".equals(platform)) {
                    ivIcon.setImageResource(R.drawable.ic_pengyouquan);
                } else if ("5".equals(platform)) {
                    ivIcon.setImageResource(R.drawable.ic_qqzone);
                }
                tvName.setText(item[1]);

                // All ShareAction targets share the same link media: the share URL, a fixed
                // description and title, and the launcher icon as thumbnail.
                final UMWeb wxmedia = new UMWeb(shareUrl);
                wxmedia.setDescription("赶快成为乐学的推广大使吧");//描述
                //缩略图
                wxmedia.setThumb(new UMImage(getActivity(), R.mipmap.ic_launcher));
                //标题
                wxmedia.setTitle("一大波福利等着你");
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Codes 1, 2, 4, 5 and 6 each map to one SHARE_MEDIA target with the same
                        // media and listener; code 3 shows the URL in a FaceToFaceDialog; any
                        // other code does nothing on click.
                        if ("1".equals(platform)) {
                            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                                    .withMedia(wxmedia)
                                    .setCallback(shareListener).share();
                        } else if ("2".equals(platform)) {
                            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ)
                                    .withMedia(wxmedia)
                                    .setCallback(shareListener).share();
                        } else if ("3".equals(platform)) {
                            new FaceToFaceDialog(getActivity(), shareUrl, false).show();
                        } else if ("4".equals(platform)) {
                            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .withMedia(wxmedia)
                                    .setCallback(shareListener).share();
                        } else if ("5".equals(platform)) {
                            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QZONE)
                                    .withMedia(wxmedia)
                                    .setCallback(shareListener).share();
                        } else if ("6".equals(platform)) {
                            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.SINA)
                                    .withMedia(wxmedia)
                                    .setCallback(shareListener).share();
                        }
                    }
                });

                return itemView;
            }
        });

        TextView tvLink = (TextView) view.findViewById(R.id.tvLink);
        tvLink.setText(Html.fromHtml(""));
        tvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new Action's type is the simple class name of ExtensionAmbassadorFragment,
                // passed together with a title extra.
                Intent intent = new Intent(getActivity(), GenericActivity.class);
                Action action = new Action();
                action.type = ExtensionAmbassadorFragment.class.getSimpleName();
                intent.putExtra("android.intent.extra.ACTION", action);
                intent.putExtra("android.intent.extra.TITLE_NAME", "乐学推广大使");
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Shows a loading dialog and posts the name and phone under the keys name and mobile.
     */
    private void submitInfo(String name, String phone) {
        final Dialog dialog = DialogHelper.createLoadingDialog(getActivity(), "");
        dialog.show();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("name", name);
        map.put("mobile", phone);
        HttpClient.getInstance().request("https://client.api.example/v1.8/user/to_marketing_ambassador", map, null, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                // Both callbacks dismiss the dialog first.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) throws Exception {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                JSONObject resJo = new JSONObject(response);
                int statusCode = resJo.getInt("status_code");
                // A zero status_code closes the screen; any other code shows the server's message,
                // and getString throws if that key is absent.
                if (statusCode == 0) {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    String message = resJo.getString("message");
                    if (TextUtils.isEmpty(message)) {
                        message = "";
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Array order is grid order, and each entry is split on "#" in getView, which reads both index
     * 0 and index 1.
     */
    private static final String[] SHARE_ITEMS = {
            "", "",
            "", "",
            ""
    };

    /**
     * Passed to every ShareAction; every callback is empty, so share start, success, error or
     * cancel give the user no feedback.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

}
