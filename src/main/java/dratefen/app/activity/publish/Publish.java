/*
 * Screen for writing either an article or a comment on an article, chosen by the "flag" intent
 * extra, and posting it to a server. Text comes back from a preferences draft on create and is
 * stored again in onPause, while autoSaveTask writes it every 15 seconds while it is scheduled.
 * The send button checks length and connectivity, then submitContent posts buildParams from a
 * worker thread and reports through resultHandler, which shows the message, restores the send
 * button and closes the screen. Gallery and camera buttons launch pickers, and onActivityResult
 * keeps the returned URI string in imagePath.
 */
package dratefen.app.activity.publish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import dratefen.app.utils.CommonUtil;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import dratefen.app.DratefenApp;
import dratefen.app.R;
import dratefen.app.activity.base.SecDefaultActivity;
import dratefen.app.exception.DratefenException;
import dratefen.app.model.Article;
import dratefen.app.model.UserInfo;
import dratefen.app.utils.HttpClientUtil;
import dratefen.app.utils.PreferenceHelper;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Publish extends SecDefaultActivity implements View.OnClickListener {
    /**
     * These three come from intent extras in onCreate; flag equal to "article" switches titles,
     * draft handling, length limits and the allow_comment parameter.
     */
    private String articleId;
    private String replyId;
    private String flag;

    /**
     * Only sent to the server when isArticle() is true.
     */
    private Boolean allowComment = true;
    private Boolean anonymous = false;

    EditText commentInput;
    private UserInfo currentUser;


    Handler autoSaveHandler = new Handler();

    LinearLayout rightButtonLayout;

    ProgressBar sendingBar;

    /**
     * Empty means no image chosen; any other value makes the send button skip the minimum-length
     * check.
     */
    String imagePath = "";

    private ImageView addImageView;
    private ImageButton albumButton;
    private ImageButton cameraButton;
    /**
     * Writes the draft only when the text is non-empty and differs from the stored one, so an
     * unchanged input produces no toast on each tick.
     */
    private Runnable autoSaveTask = new Runnable() {
        @Override
        public void run() {
            String newDraft = commentInput.getText().toString();
            String oldDraft = PreferenceHelper.getString(draftKey);
            if (!newDraft.equals("") && !newDraft.equals(oldDraft)) {
                PreferenceHelper.putString(draftKey, newDraft);
                Toast.makeText(DratefenApp.appContext, "内容已自动缓存", Toast.LENGTH_SHORT).show();
            }
            // Re-posting itself keeps the task running every 15 seconds until onPause removes it.
            autoSaveHandler.postDelayed(this, 1000 * 15);
        }
    };


    /**
     * Runs on the UI thread for messages from the worker in submitContent; what 0 means success
     * and anything else failure, and both paths close the screen.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            Toast.makeText(DratefenApp.appContext, message, Toast.LENGTH_LONG).show();
            sendingBar.setVisibility(View.GONE);
            rightButtonLayout.setVisibility(View.VISIBLE);
            // Clearing matters because finish leads to onPause, which would otherwise store the
            // sent text again as a draft.
            if (msg.what == 0) {
                commentInput.setText("");
            }
            finish();

        }
    };


    /**
     * Builds the form body from the input and the current user; with no reply_id extra the key
     * gets 0, so a top-level comment on article 42 sends reply_id 0 and aid "42".
     */
    public HashMap<String, Object> buildParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("content", commentInput.getText().toString().trim());
        params.put("anonymous", anonymous);
        params.put("username", currentUser.userName);
        params.put("icon", currentUser.userIcon);
        params.put("email", currentUser.email);
        if (replyId != null) {
            params.put("reply_id", replyId);
        } else {
            params.put("reply_id", 0);
        }
        params.put("identify_id", currentUser.userId);
        params.put("aid", articleId);
        if (isArticle()) {
            params.put("allow_comment", allowComment);
        }
        return params;
    }

    /**
     * Default key used for articles; onCreate replaces it for comments with one per article, e.g.
     * "draftCommentContent_42".
     */
    String draftKey = "draftContent";

    final boolean isArticle() {
        return "article".equals(flag);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out_down);
    }

    /**
     * Stops the autosave loop and performs the same save rule without a toast, which is how drafts
     * survive every call to finish.
     */
    @Override
    protected void onPause() {
        autoSaveHandler.removeCallbacks(autoSaveTask);
        String newDraft = commentInput.getText().toString();
        String oldDraft = PreferenceHelper.getString(draftKey);
        if (!newDraft.equals("") && !newDraft.equals(oldDraft)) {
            PreferenceHelper.putString(draftKey, newDraft);
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        DratefenApp.getPlaceholderBitmap();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DratefenApp.getPlaceholderBitmap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_content);
        initViews();
        // The extras must be read before isArticle() is used below and before draftKey is chosen.
        flag = getIntent().getStringExtra("flag");
        articleId = getIntent().getStringExtra("article_id");
        replyId = getIntent().getStringExtra("reply_id");
        if (!isArticle()) {
            draftKey = "draftCommentContent_" + articleId;
        }

        currentUser = DratefenApp.userInfo;
        rightButtonLayout = (LinearLayout) findViewById(R.id.rightBtnLayout);
        titleView.setText(getTitleText());
        commentInput = (EditText) findViewById(R.id.content);


        sendingBar = (ProgressBar) findViewById(R.id.topLoading);
        addImageView = (ImageView) findViewById(R.id.addImage);
        addImageView.setOnClickListener(this);

        albumButton = (ImageButton) findViewById(R.id.addImageFromAlbum);
        albumButton.setOnTouchListener(DratefenApp.emptyTouchListener);
        albumButton.setOnClickListener(this);


        cameraButton = (ImageButton) findViewById(R.id.addImageFromCamera);
        cameraButton.setOnTouchListener(DratefenApp.emptyTouchListener);
        cameraButton.setOnClickListener(this);


        // A restored draft is removed from preferences at once, so it lives only in the EditText
        // until autosave or onPause writes it back.
        if (!TextUtils.isEmpty(draftKey)) {
            String draftContent = PreferenceHelper.getString(draftKey);
            if (!TextUtils.isEmpty(draftContent)) {
                commentInput.setText(draftContent);
                commentInput.setSelection(draftContent.length());
                PreferenceHelper.remove(draftKey);
            }
        }

        commentInput.setHint(R.string.comment_hint);

        leftButton.setBackgroundResource(R.drawable.icon_close_large);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only articles with non-blank text get the save/delete/cancel dialog; comments
                // close directly and rely on onPause for their draft.
                if (isArticle() && commentInput.getText().toString().trim().length() > 0) {

                    new AlertDialog.Builder(context).setItems(new String[]{"保存草稿", "删除草稿", "取消"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The delete choice reuses the success code 0, so resultHandler clears
                            // the input and onPause finds nothing to store.
                            Message msg = resultHandler.obtainMessage(0, "草稿已经删除");
                            if (which == 0) {
                                // Stored untrimmed, unlike the trimmed text used for sending.
                                PreferenceHelper.putString(draftKey, commentInput.getText().toString());
                                Toast.makeText(DratefenApp.appContext, "内容以保存为草稿", Toast.LENGTH_LONG).show();
                                finish();
                            } else if (which == 1) {
                                msg.sendToTarget();
                            } else {
                                dialog.dismiss();
                            }

                        }
                    }).show();
                } else {
                    finish();
                }
            }
        });

        rightButton.setBackgroundResource(R.drawable.icon_send);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isArticle()) {
                    Integer.valueOf(R.integer.google_play_services_version);
                }
                String content = commentInput.getText().toString().trim();
                // An article needs at least 5 characters after trimming and a comment 2, so "hi"
                // is accepted as a comment but rejected as an article.
                int least = isArticle() ? 5 : 2;
                // With an image chosen, the length check is bypassed and even empty text is
                // submitted when the network is up.
                if(imagePath.equals("")) {

                if (content.length() < least) {

                    Toast.makeText(DratefenApp.appContext, "Need More Conent!", Toast.LENGTH_LONG).show();
                } else if (CommonUtil.isNetworkConnected()) {
                    submitContent();
                } else {
                    // Nothing is written here; the text becomes a draft through onPause once
                    // finish runs.
                    Toast.makeText(DratefenApp.appContext, "Network Not Available，内容已保存为草稿", Toast.LENGTH_LONG).show();
                    finish();
                }
                }else{
                    if (CommonUtil.isNetworkConnected()) {
                        submitContent();
                    } else {
                        Toast.makeText(DratefenApp.appContext, "Network Not Available，内容已保存为草稿", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }

            }
        });



    }

    boolean imageMenuEnabled = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any successful result carrying data replaces
        // imagePath with its URI string.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                imagePath = data.getData().toString();
            }
        }

  }

    @Override
    public void onClick(View v) {
            switch (v.getId()) {
                case R.id.addImage:
                    new AlertDialog.Builder(this).setTitle("发送图片").
                            setItems(R.array.TakeImageMenu, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Menu choices only act while imageMenuEnabled is true;
                                    // otherwise the dialog closes with no effect.
                                    if (imageMenuEnabled) {
                                        if (which == 0) {
                                            Intent imageIntent = new Intent(Publish.this, Publish_Image.class);
                                            imageIntent.putExtra("picpath", imagePath);
                                            startActivityForResult(imageIntent, 3);
                                        }
                                        if (which == 1) {
                                            // Hides the image preview and both picker buttons and
                                            // clears the bitmap before resetting the flag.
                                            addImageView.setVisibility(View.GONE);
                                            albumButton.setVisibility(View.GONE);
                                            cameraButton.setVisibility(View.GONE);
                                            addImageView.setImageBitmap(null);
                                            DratefenApp.getPlaceholderBitmap();

                                            imageMenuEnabled = false;
                                        } else if (which == 2) {
                                            captureImage();
                                        } else {
                                            pickImage();
                                        }

                                    }
                                }
                            }).show();
                    break;
                case R.id.addImageFromAlbum:
                    pickImage(); //从相册中获取控制方法
                    break;
                case R.id.addImageFromCamera:
                    captureImage();//调取相机拍照的控制方法
                    break;
            }


    }

    /**
     * Asks any app that opens image content for one image, using request code 2.
     */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);// "android.intent.action.GET_CONTENT"
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    private static final int CAMERA_REQUEST = 1;

    /**
     * Creates a folder named after the package under external storage (one level only, via mkdir)
     * and asks the camera app to write sendpic.jpg there.
     */
    public void captureImage() {
        Intent camera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File path = new File(Environment.getExternalStorageDirectory(), getPackageName());
        if (!path.exists()) {
            path.mkdir();
        }
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, "sendpic.jpg")));
        startActivityForResult(camera, CAMERA_REQUEST);
    }

    public void submitContent() {
        // Hiding the send button before the thread starts prevents a second submit while the
        // request runs.
        sendingBar.setVisibility(View.VISIBLE);
        rightButtonLayout.setVisibility(View.GONE);
        Thread thread = new Thread("fcc-Publish") {
            @Override
            public void run() {
                try {
                    // The network call runs on this worker thread; results reach the UI only
                    // through resultHandler messages.
                    JSONObject json = new JSONObject(HttpClientUtil.getInstance().postData(getSendUrl(), buildParams()));
                    // A status of 0 means the post was accepted; any other status is reported with
                    // the server's err_msg.
                    if (json.getInt("status") == 0) {
                        Message msg = resultHandler.obtainMessage(0, getSuccessText());
                        // Copies aid into pid and cid into id and adds the user's icon before
                        // sharing the response app-wide through DratefenApp.postedComment.
                        json.put("pid", json.get("aid"));
                        json.put("id", json.get("cid"));
                        json.put("icon", DratefenApp.userInfo.userIcon);
                        DratefenApp.postedComment = json;
                        // The index and list size are checked so the comment count is only
                        // incremented on an existing entry.
                        if (DratefenApp.funnyBeans != null && DratefenApp.currentIndex >= 0 && DratefenApp.funnyBeans.size() > DratefenApp.currentIndex) {
                            ((Article) DratefenApp.funnyBeans.get(DratefenApp.currentIndex)).comment_count++;
                        }
                        // Returning here skips the failure path below.
                        resultHandler.sendMessage(msg);
                        return;
                    } else {
                        Message msg = resultHandler.obtainMessage(1, json.getString("err_msg"));
                        resultHandler.sendMessage(msg);
                    }
                } catch (DratefenException e) {
                    // Only this branch stores the draft itself; the other failures depend on
                    // onPause after resultHandler calls finish.
                    if (!TextUtils.isEmpty(draftKey)) {
                        PreferenceHelper.putString(draftKey, commentInput.getText().toString().trim());
                    }
                    resultHandler.obtainMessage(1, "发送失败,内容以保存为草稿").sendToTarget();
                } catch (JSONException e) {
                    resultHandler.obtainMessage(1, "发送失败,内容以保存为草稿").sendToTarget();
                    e.printStackTrace();
                } catch (Exception e) {
                    resultHandler.obtainMessage(1, "发送失败,内容以保存为草稿").sendToTarget();
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    public String getSuccessText() {
        // Picks the article or comment success string shown by resultHandler.
        String text = isArticle() ? getResources().getString(R.string.send_succ) : getResources().getString(R.string.comment_send_succ);
        return text;
    }


    @Override
    public String getTitleText() {
        // Title shown in the bar, set from onCreate after flag is known.
        return isArticle() ? "New Article" : "Add Comment";
    }

    public String getSendUrl() {
        // The same endpoint serves articles and comments, keyed by articleId; buildParams supplies
        // allow_comment and reply_id to tell them apart.
        return "https://api.service.example/comment/create/" + articleId;
    }
}
