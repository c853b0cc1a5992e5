/*
 * Shows a rating-and-comment form for either an organization (type "1") or a course (any other
 * type), filled from a HaveFilledComment fetched in doBackgroundLoad. When either comment status
 * is 1 the saved ratings, text and picture URIs are shown read-only with re-edit and share
 * buttons; otherwise the form opens empty with a picture grid that ends in an "add" placeholder.
 * Saving needs three non-zero ratings, at least 15 characters and one picture; submitComment then
 * uploads each local picture, joins the returned URLs with commas, submits them with the ratings
 * and opens a share dialog that finishes the screen when dismissed. Local picture files are
 * deleted when a picture is removed and again in onDestroy.
 */
package com.telvara.module.study;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilio.net.HttpManager;
import com.quavilio.ui.adapterview.AdapterItem;
import com.quavilio.ui.adapterview.ItemAdapter;
import com.quavilio.util.AsyncWeakTask;
import com.quavilio.util.Tools;
import com.telvara.R;
import com.telvara.item.CommentPictureItem;
import com.telvara.manager.DataManager;
import com.telvara.manager.FileManager;
import com.telvara.manager.entity.Action;
import com.telvara.manager.entity.CommentPicture;
import com.telvara.manager.entity.HaveFilledComment;
import com.telvara.manager.entity.Share;
import com.telvara.manager.entity.SubmitComment;
import com.telvara.module.BaseLoadFragment;
import com.telvara.util.BitmapUtil;
import com.telvara.util.ChoicePhotoDialog;
import com.telvara.util.LoadingDialogUtil;
import com.telvara.util.MyGridView;
import com.telvara.util.ShareDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives picture-grid callbacks (add and delete) as CommentPictureItem.OnPictureActionListener
 * and picked photo paths as ChoicePhotoDialog.OnPhotoListener.
 */
public class EditOrgAndCourseCommentFragment extends BaseLoadFragment implements CommentPictureItem.OnPictureActionListener, ChoicePhotoDialog.OnPhotoListener {
    /**
     * Keys into the Action argument; doBackgroundLoad uses the same strings as literals, so these
     * values and those literals must change together.
     */
    public static final String TYPE_KEY = "_type";
    public static final String ORG_ID_KEY = "org_id";
    public static final String COURSE_ID_KEY = "course_id";
    public static final String ITEM_ID_KEY = "item_id";

    private RatingBar envRatingBar;
    private RatingBar serviceRatingBar;
    private RatingBar effectRatingBar;
    private EditText contentEdit;
    private ItemAdapter pictureAdapter;
    private TextView countView;
    private TextView pictureTipView;
    private Button saveShareButton;
    private Button reEditButton;
    private Button shareButton;
    private ChoicePhotoDialog imagePicker;
    /**
     * Comment record from the background load; it supplies the read-only values, the comment id
     * for submitting and the share texts for the share button.
     */
    private HaveFilledComment filledComment;
    /**
     * Kept in a field because submitComment's background task sends it along with every submit.
     */
    private String itemId;

    @Override
    protected View onCreateViewCompletely(final Serializable data, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Type "1" drives every organization/course choice below: labels, header source, rating
        // fields, comment id and share texts.
        final Action action = (Action) getSerializable();
        final String type = action.getString(TYPE_KEY);
        itemId = action.getString(ITEM_ID_KEY);

        View view = inflater.inflate(R.layout.fragment_edit_org_and_course_comment, null);
        SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.ivIcon);
        filledComment = (HaveFilledComment) data;

        TextView name = (TextView) view.findViewById(R.id.tvName);
        contentEdit = (EditText) view.findViewById(R.id.etContent);
        countView = (TextView) view.findViewById(R.id.tvCount);
        pictureTipView = (TextView) view.findViewById(R.id.tvPictureTip);
        envRatingBar = (RatingBar) view.findViewById(R.id.rbEnvironment);
        serviceRatingBar = (RatingBar) view.findViewById(R.id.rbService);
        effectRatingBar = (RatingBar) view.findViewById(R.id.rbEffect);

        TextView envTextView = (TextView) view.findViewById(R.id.tvEnvironment);
        TextView serviceTextView = (TextView) view.findViewById(R.id.tvService);
        TextView effectTextView = (TextView) view.findViewById(R.id.tvEffect);

        // The organization header comes from the nested org_info, while the course header reads
        // cover and name directly from the comment record.
        if ("1".equals(type)) {
            envTextView.setText("");
            serviceTextView.setText("");
            effectTextView.setText("");

            HaveFilledComment.OrganizationInfo info = filledComment.org_info;

            Tools.setImage(icon, info.org_logo);
            name.setText(info.org_branch_school);
            contentEdit.setHint("您的评价至关重要，会影响更多同学的选择哦！");

        } else {
            envTextView.setText("");
            serviceTextView.setText("");
            effectTextView.setText("");

            Tools.setImage(icon, filledComment.cover);
            name.setText(filledComment.name);
            contentEdit.setHint("您的评价至关重要，会影响更多同学的选择哦！");
        }
        MyGridView pictureGridView = (MyGridView) view.findViewById(R.id.gv);

        pictureAdapter = new ItemAdapter(getActivity());
        pictureGridView.setAdapter(pictureAdapter);

        saveShareButton = (Button) view.findViewById(R.id.btnSaveShare);
        reEditButton = (Button) view.findViewById(R.id.btnReEdit);
        shareButton = (Button) view.findViewById(R.id.btnShare);

        // Either status equal to 1 is enough for read-only mode, whichever type is being shown.
        if (filledComment.course_comment_status == 1 || filledComment.org_comment_status == 1) {
            disableEditing();

            // The same three bars show different fields per type: for an organization they are
            // grade_env, grade_teacher and grade_course; for a course they are course_plan,
            // learning_effect and learning_atmosphere, in that bar order.
            if ("1".equals(type)) {
                envRatingBar.setRating(filledComment.grade_env);
                serviceRatingBar.setRating(filledComment.grade_teacher);
                effectRatingBar.setRating(filledComment.grade_course);

            } else {
                envRatingBar.setRating(filledComment.course_plan);
                serviceRatingBar.setRating(filledComment.learning_effect);
                effectRatingBar.setRating(filledComment.learning_atmosphere);
            }
            String content = "";

            if (!TextUtils.isEmpty(filledComment.org_comment_content)) {
                content = filledComment.org_comment_content;
            }

            // Runs after the organization check, so when both texts are non-empty the course
            // comment text is the one shown.
            if (!TextUtils.isEmpty(filledComment.course_comment_content)) {
                content = filledComment.course_comment_content;
            }

            contentEdit.setText(content);
            List<AdapterItem> pictures = new ArrayList<>();

            // The organization image list wins when both are set; it is split on commas, so
            // "a.jpg,b.jpg" becomes two grid items, and a value with no comma becomes one item.
            if (!TextUtils.isEmpty(filledComment.org_img_list) || !TextUtils.isEmpty(filledComment.course_img_list)) {
                String value;

                if (!TextUtils.isEmpty(filledComment.org_img_list)) {
                    value = filledComment.org_img_list;

                } else {
                    value = filledComment.course_img_list;
                }
                if (value.contains(",")) {
                    String[] split = value.split(",");

                    for (String uri : split) {
                        CommentPicture commentPicture = new CommentPicture();
                        commentPicture.uri = uri;
                        // Read-only items get a null listener and only a uri, with no filePath, so
                        // onDestroy never deletes anything for them.
                        CommentPictureItem pictureItem = new CommentPictureItem(commentPicture, null);
                        pictures.add(pictureItem);
                    }
                } else {
                    CommentPicture commentPicture = new CommentPicture();
                    commentPicture.uri = value;
                    CommentPictureItem pictureItem = new CommentPictureItem(commentPicture, null);
                    pictures.add(pictureItem);
                }
            }
            pictureAdapter.addAll(pictures);
        } else {
            // Editable mode resets every input and leaves the grid holding only the add
            // placeholder.
            enableEditing();
        }
        saveShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString();
                float envRating = envRatingBar.getRating();
                float serviceRating = serviceRatingBar.getRating();
                float effectRating = effectRatingBar.getRating();

                // Checks run in order: all three ratings must be non-zero, then the text must
                // reach 15 characters, then at least one picture must be present; each failure
                // shows its own toast and nothing is sent.
                if (envRating != 0 && serviceRating != 0 && effectRating != 0) {
                    if (TextUtils.isEmpty(content) || content.length() < 15) {
                        Toast.makeText(getActivity(), "评价最少15个字哦！", Toast.LENGTH_SHORT).show();

                    } else {
                        List<String> paths = new ArrayList<>();
                        int count = pictureAdapter.getCount();

                        // Collects the local file path of every real picture and skips the add
                        // placeholder; with two photos and a trailing placeholder, paths has two
                        // entries.
                        for (int i = 0; i < count; i++) {
                            AdapterItem item = pictureAdapter.getAdapterItem(i);
                            CommentPicture picture = (CommentPicture) item.getData();

                            if (!picture.isAdd) {
                                paths.add(picture.filePath);
                            }
                        }
                        if (paths.isEmpty()) {
                            Toast.makeText(getActivity(), "最少上传一张图片哦！", Toast.LENGTH_SHORT).show();

                        } else {
                            // Organization comments send org_comment_id and course comments send
                            // course_comment_id as the id for submitComment.
                            String id = "1".equals(type) ? filledComment.org_comment_id :
                                    filledComment.course_comment_id;
                            submitComment(type, envRating, serviceRating, effectRating,
                                    content, paths, action.getString(COURSE_ID_KEY),
                                    action.getString(ORG_ID_KEY), id);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "只有做完评价才能提交哦！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        reEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewriteDialog();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the share from the already loaded record, unlike the post-submit share,
                // which uses the submit response.
                Share share = new Share();

                if ("1".equals(type)) {
                    share.title = filledComment.org_share_title;
                    share.content = filledComment.org_share_content;
                    share.shareUrl = filledComment.org_share_url;

                } else {
                    share.title = filledComment.course_share_title;
                    share.content = filledComment.course_share_content;
                    share.shareUrl = filledComment.share_course_comment_url;
                }
                share.from = 6;
                ShareDialog shareDialog = new ShareDialog(getActivity(), share);
                shareDialog.show();
                // Closing the share dialog by any route finishes the screen.
                shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
            }
        });
        return view;
    }

    @Override
    protected Serializable doBackgroundLoad(Serializable data) throws Exception {
        // Loads the comment record using the four Action values; onCreateViewCompletely casts its
        // data argument to HaveFilledComment.
        Action action = (Action) getSerializable();
        return DataManager.getFilledComment(action.getString("_type"), action.getString("org_id"),
                action.getString("course_id"), action.getString("item_id"));
    }

    @Override
    protected void onResultIsNull(LinearLayout layout) {
    }

    /**
     * Read-only layout: inputs are disabled, the counter, picture tip and save button are hidden,
     * and re-edit and share are shown.
     */
    private void disableEditing() {
        envRatingBar.setEnabled(false);
        serviceRatingBar.setEnabled(false);
        effectRatingBar.setEnabled(false);
        contentEdit.setEnabled(false);
        countView.setVisibility(View.GONE);
        pictureTipView.setVisibility(View.GONE);
        saveShareButton.setVisibility(View.GONE);
        reEditButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
    }

    /**
     * Editable layout: clears ratings, text and grid, then seeds the grid with one add
     * placeholder, which onPhoto fills in and onPictureDeleted restores.
     */
    private void enableEditing() {
        envRatingBar.setEnabled(true);
        serviceRatingBar.setEnabled(true);
        effectRatingBar.setEnabled(true);
        contentEdit.setEnabled(true);
        envRatingBar.setRating(0);
        serviceRatingBar.setRating(0);
        effectRatingBar.setRating(0);
        contentEdit.setText("");
        countView.setVisibility(View.VISIBLE);
        pictureTipView.setVisibility(View.VISIBLE);
        saveShareButton.setVisibility(View.VISIBLE);
        reEditButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);

        // Removes from index 0 until empty, so every item goes, including pictures loaded for a
        // read-only comment.
        while (pictureAdapter.getCount() > 0) {
            pictureAdapter.removeAt(0);
        }
        CommentPicture commentPicture = new CommentPicture();
        commentPicture.isAdd = true;
        // This item gets the fragment as its listener, so tapping it reaches showImagePicker.
        CommentPictureItem pictureItem = new CommentPictureItem(commentPicture, this);
        pictureAdapter.add(pictureItem);

        // Counts the characters still missing from the 15-character minimum that the save button
        // enforces.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.toString().length();

                // For example, 9 characters shows "6"; at 15 or more the counter is hidden.
                if (length < 15) {
                    countView.setVisibility(View.VISIBLE);
                    countView.setText("" + (15 - length) + "");
                } else {
                    countView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Asks for confirmation before discarding the shown comment; only the "know" button switches
     * the form back to editable.
     */
    private void showRewriteDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.generic_dialog);
        dialog.setContentView(R.layout.dialog_rewrite_comment_sure);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The dialog width comes from a dimension resource; the height stays as the window gives
        // it.
        attributes.width = getResources().getDimensionPixelSize(R.dimen.dialog_home_check_in_width);
        window.setAttributes(attributes);
        dialog.show();

        Button knowButton = (Button) dialog.findViewById(R.id.btnKnow);
        Button goButton = (Button) dialog.findViewById(R.id.btnGo);

// -------------------------------------------- Color --------------------------------------------

        GradientDrawable drawable_know = (GradientDrawable) knowButton.getBackground();
        // The casts need both button backgrounds in the dialog layout to be GradientDrawable
        // shapes, or a ClassCastException is thrown when the dialog opens.
        drawable_know.setColor(Color.parseColor("#999999"));
        GradientDrawable drawable_go = (GradientDrawable) goButton.getBackground();
        drawable_go.setColor(Color.parseColor("#333333"));

        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // enableEditing clears the ratings, text and pictures, so the user starts a new
                // comment rather than editing the old one.
                enableEditing();
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Creates the picker here as well as in showImagePicker, so a result can always be
        // forwarded; the picker then reports the chosen file through onPhoto.
        if (imagePicker == null) {
            imagePicker = new ChoicePhotoDialog(getActivity(), this);
            imagePicker.setOnPhotoListener(this);
        }
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Puts the new file into the first add placeholder; the placeholder becomes a real picture
     * marked isEdit, and a new placeholder is appended only if the grid held fewer than 6 items.
     */
    @Override
    public void onPhoto(String filePath) {
        if (pictureAdapter != null) {
            int count = pictureAdapter.getCount();

            for (int i = 0; i < count; i++) {
                AdapterItem item = pictureAdapter.getAdapterItem(i);
                CommentPicture commentPicture = (CommentPicture) item.getData();

                if (commentPicture.isAdd) {
                    commentPicture.filePath = filePath;
                    commentPicture.isAdd = false;
                    commentPicture.isEdit = true;

                    // count is the size before any add: with 3 pictures plus a placeholder (count
                    // 4) a new placeholder is added, while with 5 pictures plus a placeholder
                    // (count 6) none is added, which caps the grid at 6 pictures.
                    if (count < 6) {
                        CommentPicture newAdd = new CommentPicture();
                        newAdd.isAdd = true;
                        CommentPictureItem pictureItem = new CommentPictureItem(newAdd, this);
                        pictureAdapter.add(pictureItem);

                    } else {
                        // No item was added in this branch, so the grid must be told that the
                        // filled placeholder changed.
                        pictureAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Shows a loading dialog, then uploads and submits on a background AsyncWeakTask tied to the
     * activity; the task's result and failure callbacks both close that dialog.
     */
    private void submitComment(final String type, final float envRating, final float serviceRating, final float effectRating, final String content, final List<String> imagePaths, final String courseId, final String orgId, final String commentId) {
        final Dialog dialog = LoadingDialogUtil.createLoadingDialog(getActivity(), "");
        dialog.show();

        new AsyncWeakTask<List<String>, Object, SubmitComment>(getActivity()) {

            @Override
            protected SubmitComment doInBackgroundImpl(List<String>... params) throws Exception {
                return uploadAndSubmit(params);
            }

            // Uploads each path in turn and then submits the comment, so any upload or submit
            // exception ends the whole task.
            protected SubmitComment uploadAndSubmit(Object... params) throws Exception {
                @SuppressWarnings("unchecked")
                List<String> paths = (List<String>) params[0];
                StringBuilder builder = new StringBuilder();

                for (int i = 0, count = paths.size(); i < count; i++) {
                    String path = paths.get(i);
                    File file;
                    File origin = new File(path);

                    // Files that BitmapUtil reports as too large are replaced by a
                    // force-compressed copy; smaller files are uploaded as they are.
                    if (BitmapUtil.isBitmapLargerThan(path) > 0) {
                        file = BitmapUtil.getPhotoFileListForceCompress(path);

                    } else {
                        file = origin;
                    }
                    String imgUrl = HttpManager.getInstance().uploadFile("http://client.api.study-service.example/upload", file);

                    // An empty URL is skipped and adds nothing; each URL that is added gets a
                    // comma after it unless it came from the last path.
                    if (!TextUtils.isEmpty(imgUrl)) {
                        builder.append(imgUrl);

                        if (i < count - 1) {
                            builder.append(",");
                        }
                    }
                }
                // If no upload returned a URL, the task throws instead of submitting a comment
                // without pictures.
                if (builder.length() <= 0) {
                    throw new NullPointerException();
                }
                // The submit response's data supplies the share texts that onPostExecute uses.
                return DataManager.submitComment(type, envRating, serviceRating,
                        effectRating, content, builder.toString(), courseId, orgId, commentId,
                        itemId).data;
            }

            @Override
            protected void onPostExecute(Object[] params, SubmitComment data) {
                super.onPostExecute(params, data);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText((Context) params[0], "保存成功赶快分享给好友，让他们吐槽一下吧",
                        Toast.LENGTH_SHORT).show();
                Share share = new Share();

                // Picks the organization or course share fields from the submit response by the
                // same type rule as the share button.
                if ("1".equals(type)) {
                    share.title = data.org_share_title;
                    share.content = data.org_share_content;
                    share.shareUrl = data.org_share_url;

                } else {
                    share.title = data.course_share_title;
                    share.content = data.course_share_content;
                    share.shareUrl = data.share_course_comment_url;
                }
                share.from = 6;
                ShareDialog shareDialog = new ShareDialog(EditOrgAndCourseCommentFragment.this.getActivity(), share);
                shareDialog.show();
                shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Dismissing the post-save share dialog finishes the screen, the same as
                        // the share button does.
                        EditOrgAndCourseCommentFragment.this.finish();
                    }
                });
            }

            @Override
            protected void onException(Object[] params, Exception e) {
                super.onException(params, e);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText((Context) params[0], "", Toast.LENGTH_SHORT)
                        .show();
            }
        }.execute(imagePaths);
    }

    /**
     * Deletes the local files behind the grid's pictures when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // No pictures when the screen is left before its content was shown.
        int count = pictureAdapter != null ? pictureAdapter.getCount() : 0;

        for (int i = 0; i < count; i++) {
            AdapterItem item = pictureAdapter.getAdapterItem(i);
            CommentPicture picture = (CommentPicture) item.getData();

            // Skips the placeholder and items with no filePath, such as URI-only pictures from a
            // saved comment.
            if (!picture.isAdd && !TextUtils.isEmpty(picture.filePath)) {
                FileManager.deleteFile(picture.filePath);
            }
        }
    }

    /**
     * Called when the grid's add placeholder is used; creates the picker on first use and shows
     * it.
     */
    @Override
    public void showImagePicker() {
        if (imagePicker == null) {
            imagePicker = new ChoicePhotoDialog(getActivity(), this);
            imagePicker.setOnPhotoListener(this);
        }
        imagePicker.show();
    }

    /**
     * Deletes the picture's local file, removes the item and then makes sure an add placeholder is
     * still offered.
     */
    @Override
    public void onPictureDeleted(AdapterItem adapterItem) {
        if (pictureAdapter != null) {
            int count = pictureAdapter.getCount();
            boolean needAddAdd = true;

            // A new placeholder is needed unless there is more than one item and the last is
            // already a placeholder; for example, a full grid of 6 pictures has no placeholder, so
            // removing one appends a new one.
            if (count > 1) {
                AdapterItem last = pictureAdapter.getAdapterItem(count - 1);

                if (((CommentPicture) last.getData()).isAdd) {
                    needAddAdd = false;
                }
            }
            CommentPicture picture = (CommentPicture) adapterItem.getData();

            if (!TextUtils.isEmpty(picture.filePath)) {
                FileManager.deleteFile(picture.filePath);
            }
            pictureAdapter.remove(adapterItem);

            if (needAddAdd) {
                CommentPicture newAdd = new CommentPicture();
                newAdd.isAdd = true;
                CommentPictureItem pictureItem = new CommentPictureItem(newAdd, this);
                pictureAdapter.add(pictureItem);
            }
        }
    }
}
